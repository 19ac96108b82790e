/*
 * Keeps the app's catalogue of single products and subscriptions in step with the server, matches
 * it against in-app billing purchases and reports to registered SyncObserver listeners. sync()
 * chains the steps. It posts a products request and then a subscriptions request, parsing each
 * response and saving it to internal storage. It then downloads thumbnails and calls
 * loadPurchases, which runs the billing callbacks onTransactionsRestored, onBillingChecked and
 * onSubscriptionChecked before observers hear onSyncComplete. One shared instance holds the parsed
 * lists, the purchased list and the pending purchase observers, so every caller reads and changes
 * the same state.
 */
package ar.com.seldato.pelmerix.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ar.com.seldato.pelmerix.InvalidAppVersionException;
import ar.com.seldato.pelmerix.R;
import ar.com.seldato.pelmerix.analytics.ErrorReporter;
import ar.com.seldato.pelmerix.connection.HTTPService;
import ar.com.seldato.pelmerix.model.AvailableProduct;
import ar.com.seldato.pelmerix.model.AvailableSubscription;
import ar.com.seldato.pelmerix.model.ProductPurchase;
import ar.com.seldato.pelmerix.model.TradeableItem;
import ar.com.seldato.pelmerix.util.DateUtil;
import ar.com.seldato.pelmerix.util.GeneralUtils;
import ar.com.seldato.pelmerix.util.JsonResponseParser;

import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Billing events reach the IBillingObserver callbacks below once loadPurchases registers this
 * instance with BillingController.
 */
public class SyncManager implements IBillingObserver {
	private static final String TAG = "SyncManager";
	private static final String SYNC_KEY_TRNS_RESTORED = "TRNS_RESTORED";
	/**
	 * Caps how many leading entries of the list passed to loadStoreImages are checked for
	 * thumbnails; with 8 products ahead of 2 subscriptions, only the first 5 products are
	 * considered and no subscription thumbnail is fetched.
	 */
	private static final int THUMBS_DOWNLOAD_LIMIT = 5;

	private List<SyncObserver> observers;

    public String servicesURL;
	private boolean syncComplete;
    private List<AvailableProduct> availableProducts = null;
    private List<AvailableSubscription> availableSubs = null;
    public List<TradeableItem> tradeableItems =  null;
    /**
     * Items found purchased, filled by processProducts, assignPurchase and the subscription
     * matching; each is added only when not already present.
     */
    private List<TradeableItem> purchasedProducts = null;
	/**
	 * Purchase observers keyed by item ID; onPurchaseStateChanged looks them up and
	 * onRequestPurchaseResponse removes the entry after any response.
	 */
	public Map<String, PurchaseObserver> pendingPurchases;

    private String baseURL;
    private static SyncManager instance;
	/**
	 * Gates handling of a PURCHASED state change: starts true, is cleared once a purchase is
	 * assigned and is set again by each purchase intent.
	 */
	private boolean purchaseRequested = true;
    private Context mContext;

    /**
     * Set only when the billing service reports subscriptions supported; syncComplete and
     * isSyncComplete need both this and prodSyncComplete.
     */
    private boolean subsSyncComplete;
    private boolean prodSyncComplete;
    private DownloadFilesTask downloadTask;
    /**
     * When true, loadPurchases bypasses BillingController and feeds true straight into
     * onBillingChecked and onSubscriptionChecked.
     */
    public boolean disablePurchases = false;

	private SyncManager(Context context) {
        Log.d("NullPointer", "Init context: " + context);
        mContext = context;

        baseURL = context.getResources().getString(R.string.baseURL);
		servicesURL = baseURL + context.getResources().getString(R.string.servicesURL).replace("@version", context.getResources().getString(R.string.coreVersion));
        observers = new ArrayList<SyncObserver>();
        pendingPurchases = new HashMap<String, PurchaseObserver>();

        availableProducts = new ArrayList<AvailableProduct>();
        availableSubs = new ArrayList<AvailableSubscription>();
        purchasedProducts = new ArrayList<TradeableItem>();
        tradeableItems = new ArrayList<TradeableItem>();

        prodSyncComplete = false;
        subsSyncComplete = false;
        disablePurchases = context.getResources().getBoolean(R.bool.disablePurchases);
	}

	/**
	 * Creates the shared instance on the first call and keeps that first context; contexts passed
	 * on later calls are ignored.
	 */
	public static SyncManager getInstance(Context context) {
        Log.d("NullPointer", "SyncMgr getInstance");
		if (instance == null) {
			instance = new SyncManager(context);
		}
		return instance;
	}

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static SyncManager getInstance(){
        return instance;
    }

	public void addObserver(SyncObserver observer) {
		observers.add(observer);
	}

	public void removeObserver(SyncObserver observer) {
		observers.remove(observer);
	}

	public boolean syncComplete() {
		return subsSyncComplete && prodSyncComplete;
	}

	/**
	 * Starts the asynchronous chain and returns after posting the first request; observers learn
	 * the outcome through onSyncFailed or, after the billing checks, onSyncComplete.
	 */
	public void sync() {
        // tradeableItems gets a fresh list, so a list obtained earlier from getTradeableItems
        // keeps its old contents.
        purchasedProducts.clear();
        tradeableItems = new ArrayList<TradeableItem>();

        /*
         * Download the available products list, then the subscriptions list, then the thumbnails
         */
        Log.d("NullPointer", "Sync context: " + mContext);
        // Second stage, declared first so the products callback can post to it; it runs only after
        // the products response parsed.
        final HTTPService availableSubsService = new HTTPService(mContext) {
            @Override
            protected void onOkResult(String response) {
                Log.d(TAG, "Fecthing AvailableSubs: " + response);
                try {
                    processSubscriptions(response);
                } catch (JSONException e) {
                    for (SyncObserver observer : observers) observer.onSyncFailed(e.getMessage(), e);
                    e.printStackTrace();
                    // A parse failure ends the chain here: nothing is saved and no thumbnails or
                    // billing checks follow.
                    return;
                } catch (InvalidAppVersionException e) {
                    for (SyncObserver observer : observers) observer.onSyncFailed(e.getMessage(), e);
                    e.printStackTrace();
                    return;
                }
                Log.d("NullPointer", "onOkResult: " + context);
                // Saved only after parsing succeeded, so loadStoredData later reads a response
                // that parsed once.
                StorageManager.getInstance().saveToInternalStorage(mContext, response, "available_subscriptions.plist");
                // Products come first in this list, which decides which items fall within
                // THUMBS_DOWNLOAD_LIMIT.
                ArrayList<TradeableItem> products = new ArrayList<TradeableItem>(availableProducts);
                products.addAll(availableSubs);
                loadStoreImages(products);
            }

            @Override
            protected void onErrorResult(String response, Throwable error) {
                // An HTTP error also ends the chain; observers receive a fixed message with the
                // error.
                for (SyncObserver observer : observers) observer.onSyncFailed("Error fetching the list of new issue subscriptions", error);
                ErrorReporter.logError(context, error, "ERR_SYNC");
            }

            @Override
            protected void loading() {
            }
        };
        final HTTPService availableProductsService = new HTTPService(mContext) {
			@Override
			protected void onOkResult(String response) {
                Log.d(TAG, "Fecthing AvailableProducts: " + response);
				try {
					processProducts(response);
				} catch (JSONException e) {
                    Log.d("ErrorParsing", e.getLocalizedMessage());
					for (SyncObserver observer : observers) observer.onSyncFailed(e.getMessage(), e);
					e.printStackTrace();
					return;
				} catch (InvalidAppVersionException e) {
                    Log.d("ErrorParsing", e.getLocalizedMessage());
					for (SyncObserver observer : observers) observer.onSyncFailed(e.getMessage(), e);
					e.printStackTrace();
					return;
				}
                StorageManager.getInstance().saveToInternalStorage(mContext, response, "available_products.plist");
                // The subscriptions request reuses the base body without the language parameter.
                List<NameValuePair> bodyParams = getBaseServiceBody("available_suscriptions");
                Log.i("PSuscriptions", "body: "+bodyParams);
                availableSubsService.processPost(servicesURL, bodyParams);
			}

			@Override
			protected void onErrorResult(String response, Throwable error) {
				for (SyncObserver observer : observers) observer.onSyncFailed("Error fetching the list of new issues", error);
				ErrorReporter.logError(mContext, error, "ERR_SYNC");
			}

			@Override
			protected void loading() {
			}
		};
        List<NameValuePair> bodyParams = getBaseServiceBody("available_products");

        // Only the products request carries a language, the first entry of the languages array
        // resource.
        bodyParams.add(new BasicNameValuePair("language", mContext.getResources().getStringArray(R.array.languages)[0]));
        availableProductsService.processPost(servicesURL, bodyParams);
	}

    /**
     * Builds the four parameters that every service call shares; callers append their own, such as
     * product_id or language, to the returned list.
     */
    public List<NameValuePair> getBaseServiceBody(String serviceName) {
        String appVersion = mContext.getResources().getString(R.string.appServerVersion);
        List<NameValuePair> bodyParams = new ArrayList<NameValuePair>(4);
        bodyParams.add(new BasicNameValuePair("platform", "google"));
        bodyParams.add(new BasicNameValuePair("app_version", appVersion));
        bodyParams.add(new BasicNameValuePair("service_name", serviceName));
        bodyParams.add(new BasicNameValuePair("publication_id", mContext.getResources().getString(R.string.clientID)));
        return bodyParams;
    }

    /**
     * Reads an issue's stored download status from the private Issues preferences, or 0 when none
     * was saved.
     */
    private int getDownloadStatus(String productID) {
        SharedPreferences prefs = mContext.getSharedPreferences("Issues", Context.MODE_PRIVATE);
        int status =  prefs.getInt(productID, 0);
        return status;
    }

    /**
     * Rebuilds tradeableItems with subscriptions ahead of products, the same order that sync and
     * loadStoredData produce.
     */
    protected void updateTradeableItemsList(){
        Log.d("AvailableProducts", "Updating Tradeable Items List");
        tradeableItems.clear();
        tradeableItems.addAll(availableSubs);
        tradeableItems.addAll(availableProducts);
    }

	/**
	 * Asks the server for a product's download information, sending the receipt signature and
	 * signed data when the product holds a purchase. On success the download URL is parsed into
	 * the product before onPurchaseVerified; parse or HTTP failures reach observer.onError
	 * instead.
	 */
	public void verifyPurchase(final AvailableProduct product, final PurchaseObserver observer) {
		HTTPService inAppVerifierService = new HTTPService(mContext) {
			@Override
			protected void onOkResult(String response) {
				Log.d(TAG, "PRODUCT VERIFIED: "+response);

                try {
                    JsonResponseParser.parseDownloadURL(response, product);
                    observer.onPurchaseVerified(product.getProductID());
                } catch (JSONException e) {
                    observer.onError(e);
                    e.printStackTrace();
                } catch (InvalidAppVersionException e) {
                    observer.onError(e);
                    e.printStackTrace();
                }
			}

			@Override
			protected void onErrorResult(String response, Throwable error) {
				observer.onError(error);
				ErrorReporter.logError(mContext, error, "ERR_VERIFY");
			}

			@Override
			protected void loading() {
				Log.d(TAG, "VERIFYING PURCHASE");
			}
		};
		List<NameValuePair> bodyParams = getBaseServiceBody("download_information");

		bodyParams.add(new BasicNameValuePair("product_id", product.getProductID()));
        Log.d(TAG,product.getProductID());

		if (product.getPurchase() != null) {
			bodyParams.add(new BasicNameValuePair("signature", product.getPurchase().getReceipt().signature));
			bodyParams.add(new BasicNameValuePair("data", product.getPurchase().getReceipt().signedData));
		}

		inAppVerifierService.processPost(servicesURL, bodyParams);
	}
	
	/**
	 * Last stage of sync. On first run it restores transactions, which leads to
	 * onTransactionsRestored; after that it only checks billing support. The restored flag in the
	 * default preferences keeps the restore from repeating.
	 */
	public void loadPurchases() {
        if (disablePurchases){
            onBillingChecked(true);
        } else {
            BillingController.registerObserver(this);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean isRestored = prefs.getBoolean(SYNC_KEY_TRNS_RESTORED, false);
            if (!isRestored) {
                Log.d(TAG, "About to restore transactions...");
                BillingController.restoreTransactions(mContext);
            } else {
                Log.d(TAG, "Transactions populated already...");
                BillingController.checkBillingSupported(mContext);
            }
        }
	}
	
	public List<AvailableProduct> getAvailableProducts() {
		return availableProducts;
	}

    public List<AvailableSubscription> getAvailableSubs(){
        return availableSubs;
    }

	/**
	 * Matches IDs ignoring case and returns the first match, or null for a null or unknown ID.
	 */
	public AvailableProduct getAvailableProduct(String productID) {
		Log.i("PGetAvailableProduct", "itemId: "+productID);
		if (productID != null) {
            productID = productID.toLowerCase();
			for (AvailableProduct product : availableProducts) {
				String id = product.getProductID().toLowerCase();
				Log.i("PGetAvailableProduct", "id: " + id);
				if (productID.equals(id)) {
					return product;
				}
			}
		}
		return null;
	}
	
	public boolean isSyncComplete() {
		return prodSyncComplete && subsSyncComplete;
	}

    /**
     * Queues uncached thumbnails, which the cache keys by the MD5 of their URL, and downloads
     * them. The task's completion calls loadPurchases, so the billing check waits for the images.
     * The task runs even with no URL queued, which still leads to loadPurchases.
     */
    private void loadStoreImages(List<TradeableItem> products) {
        CacheManager cacheManager = CacheManager.getInstance(mContext);
        ArrayList<String> urls = new ArrayList<String>();

        // Only the first few thumbnails are fetched; missing ones from the cache are queued
        for (int i = 0; i < THUMBS_DOWNLOAD_LIMIT && i < products.size(); i++) {
            TradeableItem product = products.get(i);
            if (product.getImageCoverThumbURL() != null){
                String imageUrlKey = GeneralUtils.md5(product.getImageCoverThumbURL());
                if (!cacheManager.imageExists(imageUrlKey)) {
                    urls.add(product.getImageCoverThumbURL());
                }
            }
        }

        String[] arrUrls = urls.toArray(new String[urls.size()]);
        downloadTask = new DownloadFilesTask(mContext, "images") {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Progress starts at 0 here and reaches 100 in onSubscriptionChecked.
                for (SyncObserver observer : observers) observer.onSyncProgressUpdate(0);
            }
            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                for (SyncObserver observer : observers) observer.onSyncProgressUpdate(progress[0]);
            }
            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                loadPurchases();
            }
        };
        downloadTask.execute(arrUrls);
    }
    /*
     * Suscription Checked
     */

    @Override
    public void onSubscriptionChecked(boolean supported) {
        // Final step of the chain: observers get progress 100 and onSyncComplete even when
        // subscriptions are unsupported, and in that case subsSyncComplete keeps its previous
        // value.
        if (supported) {
            proccessSubscriptionPurchases();
            subsSyncComplete = true;
            Log.d(TAG, "Subs Completely checked!");
        }
        for (SyncObserver observer : observers) {
            observer.onSyncProgressUpdate(100);
            observer.onSyncComplete();
        }
    }

    /**
     * Credits issues covered by each purchased subscription. Each transaction becomes a
     * ProductPurchase dated at its purchase time. Each product whose issue date is after that date
     * and within the subscription's duration in days receives it as its receipt. With a 30-day
     * subscription, an issue dated ten days after purchase passes if DateUtil.daysDiff gives 10.
     * When several transactions cover one product, the last one wins.
     */
    protected void proccessSubscriptionPurchases() {
        for (AvailableSubscription subscription : availableSubs) {
            if (subscription.isPurchased(mContext)) {
                List<Transaction> transactions = subscription.getTransactions(mContext);
                List<ProductPurchase> subscriptionPurchases = new ArrayList<ProductPurchase>();

                for (Transaction trans : transactions) {
                    ProductPurchase purchase = new ProductPurchase();
                    purchase.setDate(new Date(trans.purchaseTime));
                    purchase.setReceipt(trans);

                    for (AvailableProduct ap : availableProducts){
                        Log.d("DATES", "Issue Date: " + ap.getIssueDate().toString() + " Purchase: " + purchase.getDate().toString());
                        int daysDiff = DateUtil.daysDiff(purchase.getDate(), ap.getIssueDate());
                        if (ap.getIssueDate().after(purchase.getDate()) && daysDiff <= subscription.getDuration()) {
                            Log.d("DATES", "Purchased by suscription: "+daysDiff);
                            ap.setPurchaseReceipt(purchase);
                            if (!purchasedProducts.contains(ap)) purchasedProducts.add(ap);
                        }
                    }
                    subscriptionPurchases.add(purchase);
                }
                // The subscription keeps one ProductPurchase per transaction, whether or not it
                // matched any issue.
                subscription.setPurchases(subscriptionPurchases);
            }
        }
    }

    /*
	 * IBillingObserver
	 */
	@Override
	public void onBillingChecked(boolean supported) {
		// Receipts are assigned only when billing is supported, but the chain moves on to the
		// subscription check either way.
		if (supported) {
			for (AvailableProduct product : availableProducts) {
				if (product.isPurchased(mContext)) {
					assignPurchase(product);
				}
			}
			prodSyncComplete = true;
			Log.d(TAG, "Products Completely checked!");
		}
        if (disablePurchases){
            onSubscriptionChecked(true);
        } else {
            BillingController.checkSubscriptionSupported(mContext);
        }
	}

    /**
     * Uses only the product's first transaction; with no transaction the product is left
     * unchanged, and a null product is ignored.
     */
    protected void assignPurchase(AvailableProduct product) {
        if (product!=null) {
            List<Transaction> transactions = product.getTransactions(mContext);
            ProductPurchase purchase = new ProductPurchase();
            if (transactions.size() >= 1) {
                Transaction trans = transactions.get(0);
                purchase.setDate(new Date(trans.purchaseTime));
                purchase.setReceipt(trans);
                product.setPurchaseReceipt(purchase);
                Log.d("Purchase - " + purchase.getProductID(), "SignedData: " + purchase.getReceipt().signedData + "  Signature: " + purchase.getReceipt().signature);
                if (!purchasedProducts.contains(product)) purchasedProducts.add(product);
            }
        }
    }



	@Override
	public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
		Log.d(TAG, "Purchase intent for item " + itemId);
		try {
			// Arms the flag so that the next PURCHASED state change assigns the receipt.
			purchaseRequested = true;
			purchaseIntent.send(mContext, 0, new Intent());
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state, String orderId) {
		Log.d(TAG, "State changed for item '" + itemId + "': " + state);
		
		PurchaseObserver observer = pendingPurchases.get(itemId); //productId
		
		// PURCHASED assigns the receipt once per armed request and is skipped after that; refund,
		// cancel and expiry notify the pending observer when one exists, and cancel also clears
		// the receipt and logs an analytics event.
		switch (state) {
		case PURCHASED:
			Log.d(TAG, "PURCHASED: "+itemId);
			if(purchaseRequested){
				purchaseRequested = false;
				AvailableProduct product = getAvailableProduct(itemId);
				assignPurchase(product);
			}
			break;
		case REFUNDED:
			if (observer != null) observer.onPurchaseRefunded(itemId);
			break;
		case CANCELLED:
			AvailableProduct product = getAvailableProduct(itemId);
			product.setPurchaseReceipt(null);
			if (observer != null) observer.onPurchaseCancelled(itemId);
			Map<String, String> params = new HashMap<String, String>();
			params.put("PRODUCT_ID", itemId);
			FlurryAgent.onEvent("PURCHASE_CANCELLED", params);
			break;
		case EXPIRED:
			if (observer != null) observer.onPurchaseExpired(itemId);
			break;
		}
	}

	@Override
	public void onRequestPurchaseResponse(String itemId, 
			BillingRequest.ResponseCode requestResponse) {
		Log.d(TAG, "RequestPurchaseResponse for item '" + itemId + "': " + requestResponse);
		PurchaseObserver observer = pendingPurchases.get(itemId);
		
		// Only RESULT_OK reaches the observer, but the pending entry is removed after every
		// response.
		switch (requestResponse) {
		case RESULT_OK:
			observer.onPurchaseCompleted(itemId);
			break;
		case RESULT_ERROR:
			break;
		case RESULT_USER_CANCELED:
			break;
		default:
			break;
		}

		pendingPurchases.remove(itemId);
	}

	@Override
	public void onTransactionsRestored() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isRestored = prefs.getBoolean(SYNC_KEY_TRNS_RESTORED, false);
		// The flag is written on the first completion, so later calls to loadPurchases skip the
		// restore.
		if (!isRestored) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(SYNC_KEY_TRNS_RESTORED, true);
			editor.commit();
			Log.d(TAG, "Transactions Restored!");
		}
		BillingController.checkBillingSupported(mContext); // triggers onBillingChecked
	}

	public Collection<TradeableItem> getPurchasedProducts() {
		return purchasedProducts;
	}

    public Collection<TradeableItem> getTradeableItems(){
        return tradeableItems;
    }

	/**
	 * Replaces availableProducts with the parsed list. The old list is emptied first, so
	 * references obtained earlier from getAvailableProducts become empty. tradeableItems is reset
	 * to the products alone. Products the parsed data marks as purchased join purchasedProducts
	 * with their stored download status.
	 */
	protected void processProducts(String response) throws JSONException, InvalidAppVersionException {
        List<AvailableProduct> parsedProducts = JsonResponseParser.parseProducts(response);
 		availableProducts.clear();
        availableProducts = parsedProducts;
        Log.d("AvailableProducts", "Size: "+availableProducts.size());
        tradeableItems.clear();
        tradeableItems.addAll(0, availableProducts);
        Log.d("AvailableProducts", "TradeableItemsSize: "+tradeableItems.size());
        for (AvailableProduct ap : availableProducts) {
			if(ap.isPurchased()) {
                if (!purchasedProducts.contains(ap)) purchasedProducts.add(ap);
                ap.setDownloadStatus(getDownloadStatus(ap.getProductID()), mContext);
            }
		}
	}
	
	/**
	 * Parses subscriptions into a new availableSubs and inserts them at the front of
	 * tradeableItems; with 3 products already present and 2 subscriptions, the list holds the 2
	 * subscriptions followed by the 3 products.
	 */
	protected void processSubscriptions(String response) throws JSONException, InvalidAppVersionException {
        Log.v(TAG, "REPLACEALL BLOCK STARTS");
        // Rename the image keys so the parser reads them as cover images
        response = response.replaceAll("url_imagen", "url_imagen_tapa").replaceAll("url_thumb", "url_thumb_tapa");
        Log.v(TAG, "REPLACEALL BLOCK ENDS");
        Log.v(TAG, "PARSING STARTS");
        availableSubs = JsonResponseParser.parseSuscriptions(response);
        tradeableItems.addAll(0, availableSubs);
        Log.d(TAG, "Termine con suscripciones: "+availableSubs.size());
        Log.v(TAG, "PARSING ENDS");
	}

    /**
     * Rebuilds the catalogue from the two saved responses, products before subscriptions because
     * processProducts resets tradeableItems, then credits subscription purchases; it runs no
     * billing check and leaves the sync flags unchanged.
     */
    public void loadStoredData() throws FileNotFoundException, JSONException, InvalidAppVersionException{
        Log.d("AvailableProducts", "Loading Stored Data");
        purchasedProducts.clear();
        tradeableItems.clear();
        String resp = new String(StorageManager.getInstance().getFromInternalStorage(mContext, "available_products.plist"));
        String respS = new String(StorageManager.getInstance().getFromInternalStorage(mContext, "available_subscriptions.plist"));
        processProducts(resp);
        processSubscriptions(respS);
        proccessSubscriptionPurchases();
    }

    public void onDestroy() {
        Log.d("NullPointer", "SyncMgr ONDestroy");
        // A cancelled download skips onPostExecute and therefore loadPurchases; the shared
        // instance and its lists stay in place.
        if (downloadTask != null && !downloadTask.isCancelled()) downloadTask.cancel(true);
        if (observers != null) observers.clear();
    }
}
