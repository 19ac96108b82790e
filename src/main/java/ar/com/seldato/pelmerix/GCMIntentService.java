/*
 * Turns GCM push messages into a system notification, and tells the app server when this device's
 * registration id is granted or removed. Registration and removal post a form to SyncManager's
 * services URL. The form starts from SyncManager's base body for a named action and is sent
 * through an anonymous HTTPService that logs success and reports errors to ErrorReporter. Each
 * message carries a JSON string under the aps extra; its alert, description and link fields fill
 * the notification. Tapping the notification opens the link, or SyncActivity when there is no
 * link.
 */
package ar.com.seldato.pelmerix;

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


	/**
	 * The given sender ids are passed straight to the base class.
	 */
	public GCMIntentService(String... senderIds) {
		super(senderIds);
	}

	/**
	 * Android creates a service through a public no-argument constructor, which here passes one
	 * sender id to the base class.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}


	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		displayNotification(intent);
	}

	@Override
	protected void onRegistered(Context serviceContext, String regid) {
		Log.v(GCMIntentService.class.getName(),"onRegistered: "+ regid);

		HTTPService registerService = new HTTPService(this) {
			
			@Override
			protected void onOkResult(String result) {
				Log.v(GCMIntentService.class.getName(),"Device Successfully Registered: "+result);
			}
			
			@Override
			protected void onErrorResult(String result, Throwable e) {
				ErrorReporter.logError(context, e, "ERR_VERIFY");
			}

			@Override
			protected void loading() {
				
			}
		};
		// If the package lookup fails, the version sent is 1.0.
		String versionName = "1.0";
		try {
			versionName = getPackageManager().
			        getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The base body names the action. The server then receives the app name and version, the
		// device's ANDROID_ID, the registration id, the device model and the OS release.
		List<NameValuePair> requestBody = SyncManager.getInstance(getApplicationContext()).getBaseServiceBody("register_devices_for_notifications");
		requestBody.add(new BasicNameValuePair("appname", this.getResources().getString(R.string.app_name)));
		requestBody.add(new BasicNameValuePair("appversion", versionName));
		requestBody.add(new BasicNameValuePair("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));
		requestBody.add(new BasicNameValuePair("registrationid", regid));
		requestBody.add(new BasicNameValuePair("devicemodel", Build.MODEL));
		requestBody.add(new BasicNameValuePair("deviceversion", Build.VERSION.RELEASE));
		registerService.processPost(SyncManager.getInstance(getApplicationContext()).servicesURL, requestBody);
	}

	@Override
	protected void onUnregistered(Context serviceContext, String regid) {
		Log.v(GCMIntentService.class.getName(),"onUnregistered: "+ regid);
		HTTPService unregisterService = new HTTPService(this) {
			
			@Override
			protected void onOkResult(String result) {
				Log.v(GCMIntentService.class.getName(),"Device Successfully UnRegistered");
			}
			
			@Override
			protected void onErrorResult(String result, Throwable e) {
				ErrorReporter.logError(context, e, "ERR_VERIFY");
			}

			@Override
			protected void loading() {
				
			}
		};
		List<NameValuePair> requestBody = SyncManager.getInstance(getApplicationContext()).getBaseServiceBody("unregister_devices_for_notifications");
		// Unregistering sends only the registration id on top of the base body.
		requestBody.add(new BasicNameValuePair("registrationid", regid));
		unregisterService.processPost(SyncManager.getInstance(getApplicationContext()).servicesURL, requestBody);
	}

	
	private void displayNotification(Intent intent){
		//SHOW NOTIFICATION
		String jsonString = intent.getStringExtra("aps");
		// Empty defaults keep the notification buildable when parsing fails. For example, if link
		// is missing, getString throws after heading and desc are set, url stays empty, and the
		// tap opens SyncActivity.
		String heading ="";
		String desc = "";
		String url = "";
		Log.d(GCMIntentService.class.getName(),"APS: " + jsonString);
		
		try {
			JSONObject jObject = new JSONObject(jsonString);
			heading = jObject.getString("alert");
			desc = jObject.getString("description");
			url = jObject.getString("link");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.icon)
		        .setContentTitle(heading)
		        .setContentText(desc);

		Intent resultIntent = null;
		// No link, or an empty one, falls back to the in-app sync screen.
		if(url == null || url.equals("")){
		//This Intent will launch the synchronization Activity
		resultIntent = new Intent(this, SyncActivity.class);
		}
		else{
			resultIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		}

		// The task stack holds only the one intent added below.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT means that a matching pending intent is updated
		// with the new extras rather than created again.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 1 makes each new message replace the previous notification instead of
		// adding another.
		mNotificationManager.notify(1, mBuilder.build());
		
	}
}
