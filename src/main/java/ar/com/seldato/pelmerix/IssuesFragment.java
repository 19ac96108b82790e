/*
 * Turns clicks on issue items into purchase, verification, download and viewing steps, acting as
 * both item and purchase observer. A read click on a downloaded item opens it at once. Offline, an
 * item opens only if its download has begun; otherwise a loading dialog is shown and
 * verifyPurchase runs, and onPurchaseVerified fetches the item from SyncManager by id and
 * continues. A completed purchase sends an analytics event and then goes through the same
 * verification.
 */
package ar.com.seldato.pelmerix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import ar.com.seldato.pelmerix.analytics.GoogleAnalyticsEngine;
import ar.com.seldato.pelmerix.data.CacheManager;
import ar.com.seldato.pelmerix.data.ItemObserver;
import ar.com.seldato.pelmerix.data.PDFCacheManager;
import ar.com.seldato.pelmerix.data.PurchaseObserver;
import ar.com.seldato.pelmerix.data.SyncManager;
import ar.com.seldato.pelmerix.model.AvailableProduct;
import ar.com.seldato.pelmerix.model.TradeableItem;
import ar.com.seldato.pelmerix.util.AlertDialogUtil;
import ar.com.seldato.pelmerix.util.GeneralUtils;

import com.artifex.mupdf.MuPDFActivity;

/**
 * Handles read and purchase clicks. An item is verified, its download is started if needed, and it
 * is then opened in MuPDFActivity, or in ViewIssueActivity when it is not a PDF. Only one item at a
 * time is held in verifiedItem.
 */
public class IssuesFragment extends Fragment implements PurchaseObserver, ItemObserver{
	
    /**
     * The application context outlives the activity, and setSyncProperty uses it to reach shared
     * preferences.
     */
    private Context appContext;

	/**
	 * Cleared just before a reader is started, so a later callback cannot reopen the same item.
	 */
	private TradeableItem verifiedItem;
	
	/**
	 * Holds the most recent loading dialog. Each showLoadingDialog replaces it, and it is
	 * dismissed on resume, pause, error or download failure.
	 */
	private ProgressDialogFragment dialogFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getActivity().getApplicationContext();	
	}
	
    /**
     * Posting to a Handler on the calling thread's looper delays show until the current callback
     * has returned.
     */
    protected void showLoadingDialog(String message){
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		
		dialogFragment = new ProgressDialogFragment();

		//The dialog is shown from a posted Runnable rather than directly
		new Handler().post(new Runnable() {
		  public void run() {
			  dialogFragment.show(fm, "downloading_dialog");
		  }
		});
    }

	@Override
	  public void onSaveInstanceState(Bundle outState) {

	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(dialogFragment != null){
			dialogFragment.dismiss();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(dialogFragment != null){
			dialogFragment.dismiss();
		}
	}
	
    private void viewIssuePDF() {
    	// An image issue is read in ViewIssueActivity, which downloads its pages itself.
    	if (verifiedItem != null && !((AvailableProduct) verifiedItem).isPDF()) {
    		Intent i = new Intent(getActivity(), ViewIssueActivity.class);
    		i.putExtra(ViewIssueActivity.EXTRA_ITEMID, verifiedItem.getProductID());
    		verifiedItem = null;
    		getActivity().startActivity(i);
    		return;
    	}
    	// The cache decides whether the first download is still needed before the reader opens.
    	PDFCacheManager cache = PDFCacheManager.getInstance(getActivity().getApplicationContext());
    	
    	// Download status 0 means the download has not started yet
    	if ((verifiedItem != null) &&
    			((verifiedItem.getDownloadStatus() == 0) ||
    			!cache.issuePartiallyDownloaded((AvailableProduct) verifiedItem))) {
    		// Only free items send a download event here; paid ones were already reported in
    		// onPurchaseCompleted when bought.
    		if(verifiedItem.isFree()){
    			GoogleAnalyticsEngine analytics = GoogleAnalyticsEngine.getAnalyticsEngine(getActivity());
    			analytics.sendFreeDownloadEvent(verifiedItem.getProductID(), verifiedItem.getDescription());
    		}
    		
    		CacheManager.DownloaderObserver downloadObserver = new CacheManager.DownloaderObserver() {

				@Override
				public void somethingFailed() {
					dismissDialog();
					showErrorMessage("La revista no pudo ser descargada. " +
							"Verifique su conexión a internet e intente nuevamente.");
				}
				
				@Override
				public void itemFinished(int previewID) {
					
				}
				
				@Override
				public void downloadFinishedWithMessage(String message) {

				}
				
				@Override
				public void downloadFinishedSuccessfully() {
					Log.d("DIALOG", "Download Finished!");
					goToPDF();
				}
			};
			
    		// The loading dialog stays up until the observer either opens the reader on success or
    		// dismisses the dialog and shows an error on failure.
    		cache.downloadPage((AvailableProduct) verifiedItem, downloadObserver, 1);
        } else {
			// Reached when the download has started and part of the issue is already cached, so
			// the reader opens without a new download.
			Log.d("OnItemCLick", "GO!");
			if(verifiedItem != null){
	        	goToPDF();
	        }
        }
    }
    
    /**
     * The activity is checked because this can run from a download callback after the fragment has
     * been detached.
     */
    protected void goToPDF(){
    	Log.d("DIALOG", "Go To PDF");
    	if(getActivity() != null && 
    		verifiedItem != null){
    		Log.d("DIALOG", "Going To PDF - Item is not null");
    		//Cache has issue, go to PDF
			setSyncProperty(false);
	        Intent i = new Intent(getActivity(), MuPDFActivity.class);
	        i.putExtra("EXTRA_ITEMID", verifiedItem.getProductID());
	        verifiedItem = null;
	        getActivity().startActivity(i);
       }
    }
    
    /**
     * commit writes SYNC_DATA before goToPDF starts the reader.
     */
    public void setSyncProperty(boolean value){
		SharedPreferences sharedPrefs = appContext.getSharedPreferences(
			    "PelmeRix", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putBoolean("SYNC_DATA", value);
		edit.commit();
    }
	
	protected void showErrorMessage(String message) {
		AlertDialogUtil.buildAlertWithOK(getActivity(), "Error", message,"Ok").show();
	}

	@Override
	public void onPurchaseCompleted(String itemId) {
		Log.d("IssuePurchase","completed");
		// The item is looked up by id because the purchase callback gives only the id.
		TradeableItem availableItem = SyncManager.getInstance(getActivity()).getAvailableProduct(itemId);
		GoogleAnalyticsEngine analytics = GoogleAnalyticsEngine.getAnalyticsEngine(getActivity());
		analytics.sendPurchaseEvent(availableItem.getProductID(), availableItem.getDescription(), availableItem.getPrice());
		
		showLoadingDialog("Descargando...");
		// Verification ends in onPurchaseVerified or onError, which take over from the loading
		// dialog.
		availableItem.verifyPurchase(this);
	}

	@Override
	public void onPurchaseCancelled(String itemID) {
		
	}

	@Override
	public void onPurchaseVerified(String itemID) {
		Log.d("DIALOG", "Purchase Verified");
		// verifiedItem is set only from SyncManager's copy, so the id must exist there.
		verifiedItem = SyncManager.getInstance(getActivity()).getAvailableProduct(itemID);
		viewIssuePDF();
	}
	
	@Override
	public void onError(Throwable t) {
		showErrorMessage(t.getMessage());
		// The message is shown first, then any loading dialog is removed.
		dismissDialog();
	}
	
	private void dismissDialog(){
		if(dialogFragment != null){
			dialogFragment.dismiss();
		}
	}

	@Override
	public void onReadItemClick(TradeableItem item) {
		if(item.isDownloaded()){
			verifiedItem = item;
			viewIssuePDF();
		}else if(!GeneralUtils.isNetworkAvailable(getActivity())){
			// Offline, status 0 means nothing is cached, so only an item whose download has
			// started is opened from what is on disk.
			if(item.getDownloadStatus() == 0){
				showErrorMessage("Verifique su conexión a internet.");
			}else{
				verifiedItem = item;
				viewIssuePDF();
			}
		}else{		
			showLoadingDialog("Descargando...");
			item.verifyPurchase(this);
		}
	}

	@Override
	public void onPurchaseItemClick(TradeableItem item) {
		// Purchasing needs the network; without it only an error is shown and no purchase flow
		// starts.
		if(GeneralUtils.isNetworkAvailable(getActivity())){
			item.purchase(getActivity(), this);
		}else{
			showErrorMessage("Verifique su conexión a internet.");
		}
	}

	@Override
	public void onPurchaseExpired(String itemID) {
		
	}

	@Override
	public void onPurchaseRefunded(String itemID) {
		
	}
	
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
