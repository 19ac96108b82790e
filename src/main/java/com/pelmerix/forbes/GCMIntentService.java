/*
 * Handles Google Cloud Messaging callbacks for the app. Registration and unregistration each send
 * the registration id to the server address held by SyncManager, in a form body that SyncManager
 * starts for the named service; registration also adds app and device details. Each incoming
 * message becomes a status-bar notification whose title, text and tap target come from a JSON
 * payload in the message extras. Anonymous HTTPService subclasses receive the server replies: they
 * log success and pass failures to ErrorReporter.
 */
package com.pelmerix.forbes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import ar.com.seldato.pelmerix.SyncActivity;
import ar.com.seldato.pelmerix.analytics.ErrorReporter;
import ar.com.seldato.pelmerix.connection.HTTPService;
import ar.com.seldato.pelmerix.data.SyncManager;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public GCMIntentService(String... senderIds) {
		super(senderIds);
		
	}

	/**
	 * Passes a single fixed sender id to the base class.
	 */
	public  GCMIntentService()
	{
		 super("YOUR_GCM_SENDER_ID");		
	}
	
	@Override
	protected void onError(Context context, String errorId) {
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Every message is turned into a notification, with no check of its type or content.
		this.displayNotification(intent);
	}

	  @Override
	  protected void onRegistered(final Context serviceContext, final String regid) {
		  Log.v(GCMIntentService.class.getName(), "onRegistered: "+ regid);

		  HTTPService registerService = new HTTPService(this)
		  {

			@Override
			protected void onOkResult(String result) {
				Log.v(GCMIntentService.class.getName(), "Device Successfully Registered: " + result);
				
			}

			@Override
			protected void onErrorResult(String result, Throwable cause) {
				
				ErrorReporter.logError(serviceContext, cause, "ERR_VERIFY");
				
			}

			@Override
			protected void loading() {
				
			}
			  
		  };
		  
		  // Keeps "1.0" as the reported version when the package lookup throws
		  // NameNotFoundException.
		  String version = "1.0";
		  try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		  // The base body for "register_devices_for_notifications" comes first; the app and device
		  // fields below are appended after it.
		  List<NameValuePair> formparams = SyncManager.getInstance(this.getApplicationContext()).getBaseServiceBody("register_devices_for_notifications");
		  formparams.add(new BasicNameValuePair("appname", this.getResources().getString(R.string.app_name)));
		  formparams.add(new BasicNameValuePair("appversion",version));
		  // Sends the platform ANDROID_ID setting as the device identifier.
		  formparams.add(new BasicNameValuePair("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));
		  formparams.add(new BasicNameValuePair("registrationid",regid));
		  formparams.add(new BasicNameValuePair("devicemodel",Build.MODEL));
		  formparams.add(new BasicNameValuePair("deviceversion",Build.VERSION.RELEASE));
		  // The reply goes to onOkResult or onErrorResult of the anonymous service above, not back
		  // to this method.
		  registerService.processPost(SyncManager.getInstance(this.getApplicationContext()).servicesURL, formparams);
		  
	  }

	  @Override
	  protected void onUnregistered(Context serviceContext, String regid) {
		  Log.v(GCMIntentService.class.getName(), "onUnregistered: "+ regid);

		  HTTPService unregisterService = new HTTPService(this)
		  {

			@Override
			protected void onOkResult(String result) {
				Log.v(GCMIntentService.class.getName(), "Device Successfully UnRegistered");
				
			}

			@Override
			protected void onErrorResult(String result, Throwable cause) {

				ErrorReporter.logError(context, cause, "ERR_VERIFY");
				
			}

			@Override
			protected void loading() {
				
			}
			  
		  };

		  // Unregistration adds only the registration id to the base body for
		  // "unregister_devices_for_notifications".
		  List<NameValuePair> formparams = SyncManager.getInstance(this.getApplicationContext()).getBaseServiceBody("unregister_devices_for_notifications");
		  formparams.add(new BasicNameValuePair("registrationid",regid));
		  unregisterService.processPost(SyncManager.getInstance(this.getApplicationContext()).servicesURL, formparams);

	  }
	  
	  private void displayNotification(Intent intent) {		  
		  // The "aps" extra holds JSON with alert, description and link. A missing extra leaves all
		  // of them empty; a missing key stops parsing there: earlier fields keep their values,
		  // later ones stay empty.
		  String aps = intent.getStringExtra("aps");
		  String description = "";
		  String title = "";
		  String link = "";
		  Log.d(GCMIntentService.class.getName(), "APS: " + aps);
		  try {
			  
			JSONObject jObject = new JSONObject(aps != null ? aps : "{}");
			title = jObject.getString("alert");
			description = jObject.getString("description");
			link = jObject.getString("link");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		  
		    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		    		.setSmallIcon(R.drawable.icon)
		    		.setContentTitle(title).setContentText(description);
		    
		    
		    	 Intent resultIntent = null; 
		    	 // A missing or empty link opens SyncActivity. For example, a payload without
		    	 // "link" leaves link as "", so tapping the notification starts the app's own
		    	 // screen instead of viewing a URI.
		    	 if(link != null && !link.equals(""))
		    	 {
		    		 resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		    	 }
		    	 else
		    	 {
		    		 resultIntent = new Intent(this, SyncActivity.class);
		    	 }
		    
		    // Wraps the tap intent in a task stack. Request code 0 with FLAG_UPDATE_CURRENT reuses
		    // one PendingIntent, so each new message replaces the extras of the previous one.
		    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		    stackBuilder.addNextIntent(resultIntent);
		    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
		    mBuilder.setContentIntent(resultPendingIntent);
		    // The fixed id 1 means a new message replaces the notification already showing rather
		    // than adding a second one.
		    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    // mId allows you to update the notification later on.
		    mNotificationManager.notify(1, mBuilder.build());   
		  
		  
	  }
}
