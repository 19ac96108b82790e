/*
 * Shows the tradeable items held by the SyncManager singleton, either in a GridView or, when the
 * layout has none, in a CustomEcoGallery of big item views. Syncs start from the title bar's sync
 * button, or from onResume when the list is empty. syncRequested blocks a second sync while the
 * progress dialog is up, and the SyncObserver callbacks rebuild the visible adapter and close that
 * dialog. onCreate may also offer a rating prompt driven by the "Pelmerix" preferences file.
 */
package ar.com.seldato.pelmerix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import ar.com.seldato.pelmerix.adapters.TradeableItemAdapter;
import ar.com.seldato.pelmerix.data.SyncManager;
import ar.com.seldato.pelmerix.data.SyncObserver;
import ar.com.seldato.pelmerix.model.TradeableItem;
import ar.com.seldato.pelmerix.util.AlertDialogUtil;
import ar.com.seldato.pelmerix.util.GeneralUtils;

import com.ecogallery.CustomEcoGallery;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class KioskFragment extends IssuesFragment implements CustomTitleBarFragment, SyncObserver{
	
	//Elementos de pantalla
	private GridView listOfItems;
	private ProgressBar progressBar;
	private CustomEcoGallery coverGallery;
	
	//Elementos auxiliares
	private View kioskView;
	private TradeableItemAdapter tItemsAdapter;
	private TradeableItemAdapter bigItemAdapter;
	//Item layouts chosen in onCreateView, used again by onSyncComplete
	private int item_layout;
	private int big_layout;
	//Lista de items a renderizar
	private List<TradeableItem> availableItems;
	
	//Sync manager & Progressdialog
	private SyncManager syncMgr;
	/**
	 * Open from onSyncClick until onSyncComplete or onSyncFailed, which also clear syncRequested.
	 */
	private ProgressDialog syncDialog;
	
	//Synch elements
	private boolean syncRequested = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
        if (container == null) {
            // No containing frame: there is no view hierarchy to create.
            return null;
        }else{
        	//Check landscape config
    		int kiosk_layout = 0;
    		// Both item layouts are kept in fields because onSyncComplete rebuilds adapters with
    		// them.
    		if ( getResources().getBoolean(R.bool.coreLandscape) ) {
    			item_layout = R.layout.thumb_item_layout_land;
        		big_layout = R.layout.big_item_layout_land;
        		kiosk_layout = R.layout.kiosk_land;
    		}
    		else{
    			item_layout = R.layout.thumb_item_layout;
        		big_layout = R.layout.big_item_layout;
        		kiosk_layout = R.layout.kiosk;
    		}
        	kioskView = inflater.inflate(kiosk_layout, container, false);
			
        	//Inicializo contenedor de items
            listOfItems = (GridView)kioskView.findViewById(R.id.itemsList);
            
            // Shares the SyncManager's list instance until a sync starts a new one, or onSyncComplete
            // replaces it with a copy.
            availableItems = SyncManager.getInstance(getActivity().getApplicationContext()).tradeableItems;
            
            //Inicializo el adaptador de productos disponibles por defecto
            tItemsAdapter = new TradeableItemAdapter(getActivity(), availableItems, item_layout, this);
            Log.d("Kiosk", "items: " + tItemsAdapter);
            //Inicializo el adaptador con layout de producto más grande
            bigItemAdapter = new TradeableItemAdapter(getActivity(), availableItems, big_layout, this);
            // A layout without itemsList must contain the gallery, which is used without a null
            // check.
            if(listOfItems!=null)
            	listOfItems.setAdapter(tItemsAdapter);
            else{
            	coverGallery = (CustomEcoGallery)kioskView.findViewById(R.id.gallery);
            	coverGallery.setAdapter(bigItemAdapter);
            }
            
            
            //Inicializo el progressBar
            progressBar = (ProgressBar)kioskView.findViewById(R.id.progressBar);
            	
            view = kioskView;
        }
		return view;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Rating Popup
		showRatingPopup();
	}
	
	/**
	 * Shown once read_times reaches 3 while show_rate_popup is still true: read_times 2 shows
	 * nothing and 3 shows the dialog. A missing read_times counts as 0.
	 */
	private void showRatingPopup() {
		//Shared preferences
		SharedPreferences preferences = getActivity().getSharedPreferences("Pelmerix", Context.MODE_PRIVATE);
		
		int readtimes = preferences.getInt("read_times", 0);
		boolean showPopUp = preferences.getBoolean("show_rate_popup", true)&&readtimes>=3;
		
		if(showPopUp){
		
			DialogInterface.OnClickListener pListener = new DialogInterface.OnClickListener(){
			
						public void onClick(DialogInterface dialog, int which) {
							// Rate app link
							dialog.dismiss();
							
							// Opens the store link from resources, then stops future prompts.
							Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.playStoreLink)));
	       					startActivity(resultIntent);
	       					setNoMoreRatePopup();

						}
			};
			
			DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener(){
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setNoMoreRatePopup();
				}
	};
			
			// By argument order, the first listener goes with Calificar, the second with No,
			// nunca., and the no-action one with Ahora no., which leaves the flag set, so the
			// prompt returns on a later onCreate.
			AlertDialogUtil.createThreeButtonsDialog(getActivity(), "Calificanos!", getResources().getString(R.string.rate_text), "Calificar", "No, nunca.", "Ahora no.", pListener, negListener, AlertDialogUtil.getNoActionOnClickListener()).show();
		}		
	}
	
	/**
	 * Clears show_rate_popup, which showRatingPopup requires to be true.
	 */
	protected void setNoMoreRatePopup() {
		SharedPreferences pref = getActivity().getSharedPreferences("Pelmerix", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean("show_rate_popup", false);
    	editor.commit();
		
	}
	
	@Override
	public boolean displayBarButtons() {
		return true;
	}

	@Override
	public void onSyncClick() {
		//Launch sync process
		if(GeneralUtils.isNetworkAvailable(getActivity())){
			if(!syncRequested){
				//Sync call
				syncRequested = true;
				//Progress dialog
				syncDialog = ProgressDialog.show(getActivity(), "Sincronizando", "Actualizando revistas disponibles");
				//Call SyncManager
				syncMgr = SyncManager.getInstance(getActivity().getApplicationContext());
				// Registering before sync() lets this fragment receive the callbacks of the sync
				// it starts.
				syncMgr.addObserver(this);
				syncMgr.sync();
			}
		}
		else
			AlertDialogUtil.buildAlertWithOK(getActivity(), "Error al sincronizar","Verifique su conexión a internet.", "Ok").show();
	}

	@Override
	public void onConfigClick() {
		
	}

	@Override
	public void onSyncComplete() {
		//Fill adapters with new values
		Log.d(KioskFragment.class.getName() , "SYNC COMPLETE");
		// A copy, so the new adapter's list is not the SyncManager's own instance.
		availableItems = new ArrayList<TradeableItem>(SyncManager.getInstance(getActivity().getApplicationContext()).tradeableItems);
	
		// Only the adapter of the widget present is rebuilt; the other keeps its older list.
		if(listOfItems!=null){
			tItemsAdapter = new TradeableItemAdapter(getActivity(), availableItems, item_layout, this);
			listOfItems.setAdapter(tItemsAdapter);
		}
		else{
			bigItemAdapter = new TradeableItemAdapter(getActivity(), availableItems, big_layout, this);
			coverGallery.setAdapter(bigItemAdapter);
		}
		
		// Clearing the flag allows the next sync request.
		syncRequested = false;
		if(syncDialog!=null){
			syncDialog.dismiss();
			syncDialog = null;
		}
	}

	@Override
	public void onSyncProgressUpdate(int progress) {
		
	}

	@Override
	public void onSyncFailed(String errorMsg, Throwable error) {
		// Reset so that a later click or resume can retry.
		syncRequested = false;
		if(syncDialog!=null){
			syncDialog.dismiss();
			syncDialog = null;
		}
		AlertDialogUtil.buildAlertWithOK(getActivity(), "Error al sincronizar", "Corrobore su conexión a internet", "OK").show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both adapters exist once onCreateView has built the view.
		tItemsAdapter.notifyDataSetChanged();
		bigItemAdapter.notifyDataSetChanged();
		// An empty list triggers a sync; the network check and flag in onSyncClick keep syncs from
		// stacking, but offline each such resume shows the error alert.
		if(availableItems==null || availableItems.size()==0){
			//If empty schedule sync
			onSyncClick();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops sync callbacks from reaching this fragment after it is destroyed.
		if(syncMgr!=null)
			syncMgr.removeObserver(this);
		// No sync callback will close the dialog of a sync still running.
		if(syncDialog!=null)
			syncDialog.dismiss();
		progressBar = null;
		syncMgr = null;
		
	}
	
	@Override
	public void onStart() {
		/**
		 * Google analytics screen view
		 */
		super.onStart();
		// The tracker gets the activity context before the screen view is sent.
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().sendView("Kiosk Small Thumbs Screen");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only tablets change columns, 3 in landscape and 2 otherwise; gallery layouts are left
		// alone.
		if(getResources().getBoolean(R.bool.isTablet)){
			if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				if(listOfItems!=null)
					listOfItems.setNumColumns(3);
			}
			else{
				if(listOfItems!=null)
					listOfItems.setNumColumns(2);
			}
			
		}
		
	}
}
