/*
 * Renders one TradeableItem as a card built from a caller-chosen layout. The constructor stores
 * the item, layout and observer, init inflates the layout into this LinearLayout and binds its
 * widgets, and refreshFields fills text, cover and buttons from the item. Cover images come from
 * the CacheManager singleton with this view passed as its SyncObserver, so onSyncComplete can set
 * the image once the cache has it. Buy and read taps go to the ItemObserver, and a tap on a small
 * cover opens a full-screen popup holding a second ItemView with the big layout. refreshFields
 * runs again after setItem and after archiving, so it resets every visibility each time.
 */
package ar.com.seldato.pelmerix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import ar.com.seldato.pelmerix.analytics.GoogleAnalyticsEngine;
import ar.com.seldato.pelmerix.data.CacheManager;
import ar.com.seldato.pelmerix.data.ItemObserver;
import ar.com.seldato.pelmerix.data.SyncObserver;
import ar.com.seldato.pelmerix.model.AvailableProduct;
import ar.com.seldato.pelmerix.model.TradeableItem;
import ar.com.seldato.pelmerix.util.AlertDialogUtil;

public class ItemView extends LinearLayout implements View.OnClickListener, View.OnTouchListener, SyncObserver{
	
	//Layout elements
	protected ImageView imgThumb;
	/**
	 * imgThumb, this field, txtIssueDescription and btnBuy are used without null checks, so every
	 * layout passed in must contain them; txtIssuePrice and btnArchivar may be absent, and each of
	 * their uses is null-checked.
	 */
	protected TextView txtIssueType;
	protected TextView txtIssuePrice;
	protected TextView txtIssueDescription;
	protected Button btnBuy;
	protected Button btnArchivar;
	
	//Object to render	
	protected TradeableItem item;
	
	//Flag: needs an extra screen to render the cover
	protected boolean showCoverPopup;
	
	//Context attribute
	private Context mContext;
	
	/**
	 * Raw screen coordinates recorded on ACTION_DOWN; onTouch subtracts them on ACTION_UP to tell
	 * a tap from a drag.
	 */
	private float initialX=0;
	private float initialY=0;
	private float deltaX=0;
	private float deltaY=0;
	/**
	 * Layout that init inflates, so it must be set before init runs.
	 */
	private int layoutResource;
	/**
	 * Set by onClick before processBuyClick and cleared by it after the observer call, so a repeat
	 * buy click during that call is ignored.
	 */
	private boolean clicked = false;
	/**
	 * Only the latest loading dialog is kept; dismissDialog closes it and clears the reference,
	 * and does nothing when none is stored.
	 */
	private ProgressDialog dialog;
	private boolean landMode = false;

	/**
	 * Receives purchase and read requests; the cover popup's ItemView is given the same observer.
	 */
	private ItemObserver itemObserver;
	
	/**
	 * Optional spinner, shown while the cover is not yet in the cache.
	 */
	private ProgressBar imageSpinner;
	
	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);		
	}
	
	/**
	 * All fields are assigned before init because init inflates layoutResource and refreshFields
	 * reads item and mContext.
	 */
	public ItemView(Context mContext, TradeableItem mItem, int layoutId, boolean smallCover, ItemObserver itemObserver) {
		super(mContext);
		this.item = mItem;
		this.layoutResource = layoutId;
		this.showCoverPopup = smallCover;
		this.itemObserver = itemObserver;
		this.mContext = mContext;
		this.landMode = mContext.getResources().getBoolean(R.bool.coreLandscape);
		this.init(mContext);
	}

	private void init(Context context) {
		   LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   // With no inflater nothing is inflated, the widgets stay null and refreshFields is not
		   // called.
		   if(inflater!=null){
			   
		   /** Inflate the given layout resource into this view **/
			   View rootView = inflater.inflate(layoutResource, this);
			   imgThumb = (ImageView)rootView.findViewById(R.id.imgCover);
			   
			   txtIssueType = (TextView)rootView.findViewById(R.id.txtIssueType);
			   txtIssuePrice = (TextView)rootView.findViewById(R.id.txtIssuePrice);
			   txtIssueDescription = (TextView)rootView.findViewById(R.id.txtIssueDescription);
			   btnBuy = (Button)rootView.findViewById(R.id.btnIssueBuy);
			   btnArchivar = (Button)rootView.findViewById(R.id.btnArchivar);
			   
			   imageSpinner = (ProgressBar) rootView.findViewById(R.id.progressBar);
			   
			   	this.refreshFields();
		   }
	}
	
	/**
	 * Each call resets text, cover and every visibility, so it can run again for a new or changed
	 * item.
	 */
	private void refreshFields(){
		this.txtIssueDescription.setText(this.item.getDescription());
		if(txtIssuePrice!=null)
			this.txtIssuePrice.setText("U$S " + this.item.getPrice());
		this.txtIssueType.setText(this.item.getCategory());
		// Clears any previous cover so that a reused view shows the no_cover placeholder until an
		// image is found.
		imgThumb.setBackgroundDrawable(null);
		imgThumb.setBackgroundResource(R.drawable.no_cover);
		//Procesamiento de imagen de portada
		if(imageSpinner!=null)
			imageSpinner.setVisibility(View.VISIBLE);
		
		String imgURL = item.getImageCoverThumbURL();
		//If image is already saved will come on this call
		Drawable image = CacheManager.getInstance(mContext).getImage(imgURL, this);
		// On a cache miss the spinner stays visible, and only onSyncComplete sets the image later.
		if(image!=null){
			//Set image
			imgThumb.setBackgroundDrawable(image);
			if(imageSpinner!=null)
				imageSpinner.setVisibility(View.GONE);
			//Check if other image needs to be shown
			if(!showCoverPopup){
				// Big views (no popup) try the full-size cover, but only after the thumbnail was
				// found; if the full cover is not cached yet, the thumbnail stays.
				imgURL = item.getImageCoverURL();
				image = CacheManager.getInstance(mContext).getImage(imgURL, this);
				if(image!=null){
					if(imageSpinner!=null)
						imageSpinner.setVisibility(View.GONE);
					imgThumb.setBackgroundDrawable(null);
					imgThumb.setBackgroundDrawable(image);
				}
			}
		}
		
		// Reset first because an earlier call may have hidden the button for a subscription.
		btnBuy.setVisibility(View.VISIBLE);
		if(item.isPurchased()){
			//Check for subscription
			if(this.txtIssuePrice!=null){
				this.txtIssuePrice.setVisibility(View.GONE);
			}
			// A purchased subscription has nothing to read, so the button is hidden and the
			// description replaced.
			if(item.isSuscription()){
				this.btnBuy.setVisibility(View.GONE);
				this.txtIssueDescription.setText("Adquirida");
			}else{
				this.btnBuy.setBackgroundResource(R.drawable.btn_descargar);
				this.btnBuy.setText(getResources().getString(R.string.leer));
				
				//0: not downloaded
				if(item.getDownloadStatus()==0){
					// The archive button shows only when the download status is not 0, since
					// archiving calls deleteIssue on the local copy.
					if(this.btnArchivar!=null)
						this.btnArchivar.setVisibility(View.GONE);
				}
				else{
					if(this.btnArchivar!=null)
						this.btnArchivar.setVisibility(View.VISIBLE);
				}
			}
		}else{
			if(this.txtIssuePrice!=null){
				this.txtIssuePrice.setVisibility(View.VISIBLE);
			}
			if(this.btnArchivar!=null)
				this.btnArchivar.setVisibility(View.GONE);
			btnBuy.setText("Comprar");
			btnBuy.setBackgroundResource(R.drawable.btn_comprar);
		}
		// setOnClickListener replaces any earlier listener, so repeated calls leave one.
		btnBuy.setOnClickListener(this);
		// Only small views open the popup; the popup's own view is built with showCoverPopup
		// false, so its cover is not clickable.
		if(showCoverPopup)
			imgThumb.setOnClickListener(this);
		
		// ARCHIVAR POPUP
		
		final DialogInterface.OnClickListener archivarListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoadingDialog("Archivando...");
				// The cast requires item to be an AvailableProduct, or a ClassCastException is
				// thrown; refreshFields then re-reads the download status to update the buttons.
				CacheManager.getInstance(mContext).deleteIssue((AvailableProduct)item);
				refreshFields();
				dismissDialog();
			}
		};
		
		if(this.btnArchivar!=null)
			btnArchivar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Archiving runs only from the dialog's positive button; the negative button
					// does nothing.
					AlertDialogUtil.createCustomYesNoDialog(mContext, "Archivar", "La siguiente acción borrará la revista de su dispositivo. La misma seguirá disponible para descarga. ¿Está seguro que desea archivarla?", "Archivar", "Cancelar", archivarListener, AlertDialogUtil.getNoActionOnClickListener()).show();
				}
			});
		
	};
	
	
	public TradeableItem getItem(){
		return this.item;
	}
	
	/**
	 * Replaces the rendered item and redraws all fields in place.
	 */
	public void setItem(TradeableItem newItem){
		this.item = newItem;
		this.refreshFields();
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by widget id, so one listener serves both the buy button and the cover image
		// registered in refreshFields.
		if(v.getId()==R.id.btnIssueBuy){
			if(!clicked){
				clicked = true;
				processBuyClick();
			}
		}
		else if(v.getId()==R.id.imgCover){
			processCoverClick();
		}
		
	}
	
	
	private void processCoverClick() {
		
		GoogleAnalyticsEngine.getAnalyticsEngine(mContext).sendBigCoverViewEvent();
		
		//First check for the view to show
		int bigLayout = mContext.getResources().getBoolean(R.bool.coreLandscape)?R.layout.big_item_layout_land:R.layout.big_item_layout;

		// The big layout with showCoverPopup false makes refreshFields load the full cover and
		// leave the cover unclickable.
		ItemView coverView = new ItemView(getContext(), item, bigLayout, false, this.itemObserver);
		// Full-screen and focusable; a click on the popup view itself dismisses it, while its
		// buttons keep their own listeners.
		final PopupWindow coverPopUp = new PopupWindow(coverView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		coverView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				coverPopUp.dismiss();
			}
		});
		// Anchored to the parent for its window token, so this view must be attached when the
		// cover is clicked.
		coverPopUp.showAtLocation(((View)getParent()), Gravity.CENTER, 0, 0);
	}

	/**
	 * Routes to purchase when the item is not bought and to read otherwise, then clears the guard
	 * set in onClick.
	 */
	protected void processBuyClick() {
		if(!item.isPurchased()){
			Log.d("PURCHASE", "PURCHASING");
			itemObserver.onPurchaseItemClick(item);
			this.clicked = false;
		}
		else{
			itemObserver.onReadItemClick(item);
			this.clicked = false;
		}
	}
	
	protected void showInternetError(){
		AlertDialogUtil.buildAlertWithOK(mContext, "Error", "Verifique su conexión a internet.", "Ok").show();
	}
	
	protected void showErrorMessage(String errorMessage){
		AlertDialogUtil.buildAlertWithOK(mContext, "Error", errorMessage, "Ok").show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		synchronized (event) {
			boolean consumme = true;
			
			// Returning true for ACTION_DOWN makes the framework deliver the later ACTION_UP to
			// this listener.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				this.initialX = this.deltaX = 0; 
				this.initialY = this.deltaY = 0;
				this.initialX = event.getRawX();
				this.initialY = event.getRawY();
				Log.d(ItemView.class.getName(), "INITIAL X: " + initialX);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				Log.d(ItemView.class.getName(), "NEW X: " + event.getRawX());
				this.deltaX = event.getRawX()-this.initialX;
				this.deltaY = event.getRawY()-this.initialY;
				Log.d(ItemView.class.getName(), "DELTA X: " + this.deltaX);
				// Only an exact zero horizontal move counts as a tap: down at x=100 and up at
				// x=100 calls processBuyClick, while up at x=101 gives deltaX 1 and the event is
				// passed on. Taps here skip the clicked guard used by onClick.
				if(this.deltaX==0){
					processBuyClick();
				}
				else
					consumme = false;
			}
			else
				consumme = false;
			
			return consumme;
		}
	}
	
	protected void showLoadingDialog(String msg){
		this.dialog = ProgressDialog.show(mContext, msg, "Espere por favor");
	}
	
	protected void dismissDialog(){
		if(this.dialog!=null){
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	@Override
	public void onSyncComplete() {
		// Small views need the thumbnail and big views the full cover; unlike refreshFields, a big
		// view asks for the full cover directly.
		Drawable image = CacheManager.getInstance(mContext).getImage(this.showCoverPopup?this.item.getImageCoverThumbURL():this.item.getImageCoverURL(), this);
		if(image!=null){
			if(this.imageSpinner!=null)
				imageSpinner.setVisibility(View.GONE);
			imgThumb.setBackgroundDrawable(null);
			imgThumb.setBackgroundDrawable(image);
		}
	}

	@Override
	public void onSyncProgressUpdate(int progress) {
		
	}

	/**
	 * A failure leaves the spinner and the placeholder cover in place.
	 */
	@Override
	public void onSyncFailed(String errorMsg, Throwable error) {
		
	}
	
	/**
	 * Writes to the "PelmeRix" preferences file. File names are case-sensitive, so this is a
	 * different file from "Pelmerix" in KioskFragment.
	 */
	public void setSyncProperty(boolean syncAction) {
		// commit writes synchronously, so the flag is stored before this method returns.
		SharedPreferences pref = mContext.getSharedPreferences("PelmeRix", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("SYNC_DATA", syncAction);
		edit.commit();
	}

}
