/*
 * Keeps one process-wide user session and carries it through email registration, email login,
 * Facebook validation and logout. Each network method builds an anonymous HTTPService whose
 * callbacks parse the server's JSON reply, update the session fields and report to a SyncObserver.
 * The email paths persist the user ID and email to private SharedPreferences, and
 * restorePreviousSession reads them back. getSession(Context) must run before the no-argument
 * getSession returns a session.
 */
package ar.com.seldato.pelmerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ar.com.seldato.pelmerix.analytics.ErrorReporter;
import ar.com.seldato.pelmerix.connection.HTTPService;
import ar.com.seldato.pelmerix.data.SyncManager;
import ar.com.seldato.pelmerix.data.SyncObserver;

import com.facebook.model.GraphUser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPSession {
	public String userID = null;
	public String userEmail = null;
	/**
	 * Chooses which name getUserName returns: the Facebook username when true, the email
	 * otherwise.
	 */
	private boolean fbLogin = false;
	public String fbUserID ;
	public String fbUsername ;
	private Context mContext;
	private SyncManager syncMgr;
	
	private static final String USER_ID_KEY = "PP_USER_ID";
	private static final String USER_EMAIL_KEY = "PP_USER_EMAIL";
	
	private static PPSession instance;
	
	 private PPSession(Context context) {
		 mContext = context;
		 syncMgr = SyncManager.getInstance(mContext);
	}
	 
	/**
	 * Only the first call's context is kept; later calls ignore their argument and return the
	 * existing session.
	 */
	public static PPSession getSession(Context context) {
		if (instance == null) 
			instance = new PPSession(context);
		
		return instance;
	}
	
	/**
	 * Returns null until getSession(Context) has created the session.
	 */
	public static PPSession getSession () {
		return instance;
	}

	/**
	 * Uses the same preferences file and keys as saveUserPreferences. A key never written restores
	 * as null, while a key written by logOut restores as an empty string.
	 */
	public void restorePreviousSession() {
		SharedPreferences sprefs = mContext.getSharedPreferences(PPSession.class.getName(), Context.MODE_PRIVATE);
		userID = sprefs.getString(USER_ID_KEY, null);
		userEmail = sprefs.getString(USER_EMAIL_KEY, null);
	}

	
	
	/**
	 * On success the callback sets userID and userEmail and saves them before notifying the
	 * observer. An unparsable reply reports a fixed message, and a network failure is also sent to
	 * ErrorReporter.
	 */
	public void registerUser(final String password, final String email, final SyncObserver observer) {
		HTTPService registerService = new HTTPService(mContext) {

			@Override
			protected void onOkResult(String result) {
				try {
					JSONObject jObject =  new JSONObject(result);
					String okResult = jObject.getString("result");
					// Register replies carry "response" as an array, so the user ID and error
					// message come from its first element.
					JSONArray jsonResponse = jObject.getJSONArray("response");
					// Any "result" value other than "error" is treated as success.
					if (okResult.equals("error")) {
						String errorMsg = jsonResponse.getJSONObject(0).getString("error_message");
						observer.onSyncFailed(errorMsg, null);
					} else {
						userID = jsonResponse.getJSONObject(0).getString("user_id");
						userEmail = email;
						
						saveLoginInfo();
												
						observer.onSyncComplete();
					}
				} catch (JSONException e) {
					observer.onSyncFailed("Error al hacer el login. Por favor inténtelo de nuevo.", null);
					e.printStackTrace();
				}
			}

			@Override
			protected void onErrorResult(String result, Throwable exception) {
				observer.onSyncFailed("Hubo un error al validar el usuario, compruebe su conexión a internet.", null);
				ErrorReporter.logError(context, exception, "ERR_SYNC");
			}
		
	 		@Override
	 		protected void loading () {
	 			observer.onSyncProgressUpdate(0);
	 		}
		};
		// The shared base body from SyncManager names the action, and the credentials are appended
		// to it.
		List<NameValuePair> body = syncMgr.getBaseServiceBody("register_user");
		body.add(new BasicNameValuePair("password", password));
		body.add(new BasicNameValuePair("email", email));
		
		registerService.processPost(syncMgr.servicesURL, body);			
	}
	
	public void logIn(final String password, final String email, final SyncObserver observer) {
		HTTPService loginService = new HTTPService(mContext) {

			@Override
			protected void onOkResult(String result) {
				try {
					JSONObject jObject =  new JSONObject(result);
					String okResult = jObject.getString("result");
					// Login replies carry "response" as a single object, unlike register replies.
					JSONObject jsonResponse = jObject.getJSONObject("response");
					if (okResult.equals("error")) {
						String errorMsg = jsonResponse.getString("error_message");
						observer.onSyncFailed(errorMsg, null);
					} else {
						userID = jsonResponse.getString("user_id");
						userEmail = email;
						
						saveLoginInfo();
												
						observer.onSyncComplete();
					}
				} catch (JSONException e) {
					observer.onSyncFailed("Error al registrar el usuario. Por favor inténtelo de nuevo.", null);
					e.printStackTrace();
				}
			}

			@Override
			protected void onErrorResult(String result, Throwable exception) {
				observer.onSyncFailed("Error al registrar el usuario, compruebe su conexión a internet.", null);
				ErrorReporter.logError(context, exception, "ERR_SYNC");
			}
		
	 		@Override
	 		protected void loading () {
	 			observer.onSyncProgressUpdate(0);
	 		}
		};
		List<NameValuePair> body = syncMgr.getBaseServiceBody("validate_user");
		body.add(new BasicNameValuePair("password", password));
		body.add(new BasicNameValuePair("email", email));
		
		loginService.processPost(syncMgr.servicesURL, body);			
	}
	
	/**
	 * Writes empty strings instead of removing the keys, so a later restore yields "" and
	 * isLoggedIn still reports false.
	 */
	public void logOut() {
		userID = null;
		userEmail = null;
		fbLogin = false;
		saveUserPreferences("", "");
	}
	
	public boolean isLoggedIn(){
		// Both null and "" count as logged out; for example, after logOut and then
		// restorePreviousSession, userID is "" and this returns false.
		return ((userID != null) &&(!userID.equals("")));
	}
	private void saveLoginInfo() {
		saveUserPreferences(userID, userEmail);
	}
	
	private void saveUserPreferences(String userID, String userEmail) {
		SharedPreferences sprefs = mContext.getSharedPreferences(PPSession.class.getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sprefs.edit();
		editor.putString(USER_ID_KEY, userID);
		editor.putString(USER_EMAIL_KEY, userEmail);
		
		// commit writes synchronously on the calling thread and returns only after the write
		// finishes.
		editor.commit();
	}
	
	/**
	 * Success sets the Facebook flag, username and ID, and takes the server's user_id and the
	 * Graph email, but it does not call saveLoginInfo, so nothing is written to preferences.
	 * Network failures pass the exception to the observer.
	 */
	protected void validateFBUser (final GraphUser user, String token, final SyncObserver observer) {
		HTTPService fbService = new HTTPService(mContext) {

			@Override
			protected void onOkResult(String result) {
				try {
					JSONObject jObject =  new JSONObject(result);
					String okResult = jObject.getString("result");
					JSONObject jsonResponse = jObject.getJSONObject("response");
					if (okResult.equals("error")) {
						String errorMsg = jsonResponse.getString("error_message");
						observer.onSyncFailed(errorMsg, null);
					} else {
						PPSession.this.setFbLogin(true);
						PPSession.this.fbUsername = user.getUsername();
						PPSession.this.fbUserID = user.getId();
						PPSession.this.userID = jsonResponse.getString("user_id");
						PPSession.this.userEmail = (String) user.getProperty("email");
					
						Log.d("Facebook", "USERID: " + PPSession.this.userID);
						observer.onSyncComplete();
					}
				} catch (JSONException e) {
					observer.onSyncFailed("Error al registrar el usuario. Por favor inténtelo de nuevo.", null);
					e.printStackTrace();
				}
			}

			@Override
			protected void onErrorResult(String result, Throwable exception) {
				Log.d("Facebook", "OnErrorResult: " + result);
				observer.onSyncFailed("Error verificando su usuario de Facebook.", exception);
			}
		
	 		@Override
	 		protected void loading () {
	 			observer.onSyncProgressUpdate(0);
	 		}
		};
		List<NameValuePair> body = syncMgr.getBaseServiceBody("validate_fb_user");
		body.add(new BasicNameValuePair("token", token));
		// The email is read from the GraphUser's "email" property and cast to String.
		body.add(new BasicNameValuePair("email", (String)user.getProperty("email")));
		
		fbService.processPost(syncMgr.servicesURL, body);
	}

	public boolean isFbLogin() {
		return fbLogin;
	}

	public void setFbLogin(boolean fbLogin) {
		this.fbLogin = fbLogin;
	}
	
	/**
	 * After a successful validateFBUser this returns fbUsername; after an email login or
	 * registration it returns the stored email.
	 */
	public String getUserName () {
		return fbLogin ? fbUsername : userEmail;
	}

}
