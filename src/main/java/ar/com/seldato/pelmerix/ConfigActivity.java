/*
 * Lets the user log in, register or log out of the app account with email and password, or log in
 * through a Facebook session whose user is then validated by PPSession. Form actions call
 * PPSession with this activity as the SyncObserver. Its callbacks show a progress dialog with the
 * text in actionPerformed, then either dismiss it and close the screen on success or show an alert
 * on failure. The Facebook session is made active in onCreate, its callback is attached between
 * onStart and onStop, it is saved in onSaveInstanceState, and login results from the Facebook
 * screen come back through onActivityResult.
 */
package ar.com.seldato.pelmerix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.seldato.pelmerix.data.SyncObserver;
import ar.com.seldato.pelmerix.util.AlertDialogUtil;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends Activity implements SyncObserver{
	
	/**
	 * Shared login state, which updateFields reads to choose the layout.
	 */
	private PPSession ppsession;
	private EditText email;
	private EditText pwd;
	private TextView logintext;
	private ProgressDialog progressBar;
	/**
	 * Text for the progress dialog. It is set before every PPSession call because
	 * onSyncProgressUpdate reads it.
	 */
	private String actionPerformed;
	
	private Button logIn;
	private Button register;
	private Button logOut;
	private Button fbLogIn;
	
	/**
	 * A single callback instance is used for restoring, opening, adding and removing, so
	 * removeCallback in onStop removes the same object that onStart added.
	 */
	private Session.StatusCallback callback = new SessionStatusCallback();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_screen);
		
		email = (EditText) findViewById(R.id.email);
		pwd = (EditText) findViewById(R.id.pwd);
		logIn = (Button) findViewById(R.id.btn_login);
		register = (Button) findViewById(R.id.btn_register);
		logOut = (Button) findViewById(R.id.btn_logout);
		fbLogIn = (Button) findViewById(R.id.btn_fblogin);
		logintext = (TextView) findViewById(R.id.logintext);
		
		ppsession = PPSession.getSession(this);
		
		 // Asking for the email permission lets the Graph user later carry the email property that
		 // is logged.
		 List<String> permissions = new ArrayList<String>();
		 permissions.add("email");

         // A session is built only when none is active. It is restored from the saved bundle after
         // recreation, or created new otherwise. If a cached token was loaded, it is opened at
         // once, so a previous Facebook login resumes without a click.
         Session session = Session.getActiveSession();
         if (session == null) {
             if (savedInstanceState != null) {
                 session = Session.restoreSession(this, null, callback, savedInstanceState);
             }
             if (session == null) {
                 session = new Session(this);
             }
             Session.setActiveSession(session);
             if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                 session.openForRead(new Session.OpenRequest(this).setCallback(callback).setPermissions(permissions));
             }
         }
		
		updateFields();
		fbLogIn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
                // A session that was never opened or closed is opened in place. Otherwise
                // openActiveSession replaces it, and true allows the login UI to be shown.
                if (!session.isOpened() && !session.isClosed()) {
                    session.openForRead(new Session.OpenRequest(ConfigActivity.this).setCallback(callback).setPermissions(permissions));
                } else {
                    Session.openActiveSession(ConfigActivity.this, true, callback);
                }
			}
		});
		logIn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String emailValue = email.getText().toString();
				String pwdValue = pwd.getText().toString();
				// Both fields must be non-empty, or an alert is shown and no request is made. A
				// field of only spaces still passes this check.
				if(!emailValue.equals("") && !pwdValue.equals("")){
					actionPerformed="Ingresando...";
					// PPSession takes the password before the email.
					ppsession.logIn(pwdValue, emailValue, ConfigActivity.this);
				} else {
					AlertDialogUtil.buildAlertWithOK(ConfigActivity.this, "", "Debe ingresar su email y password","Aceptar").show();
				}
				
				
			}
			
		});
		
		register.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				String emailValue = email.getText().toString();
				String pwdValue = pwd.getText().toString();
				if(!emailValue.equals("") && !pwdValue.equals("")){
					actionPerformed="Registrando Usuario...";
					// The argument order is the same as for logIn: password first, then email.
					ppsession.registerUser(pwdValue, emailValue, ConfigActivity.this);
				} else {
					AlertDialogUtil.buildAlertWithOK(ConfigActivity.this, "", "Debe ingresar su email y password","Aceptar").show();
				}
			}
		});
		
		logOut.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				// Runs only after the user confirms in the yes/no dialog.
				DialogInterface.OnClickListener pListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Facebook users are logged out by clearing the cached token, the local
						// user fields and the Facebook flag, not through ppsession.logOut().
						if(ppsession.isFbLogin()){
							Session.getActiveSession().closeAndClearTokenInformation();
							ppsession.userID = null;
							ppsession.userEmail = null;
							ppsession.setFbLogin(false);
						}else
							ppsession.logOut();
						// The form is refreshed after either logout branch so that the login
						// fields reappear.
						updateFields();
					}
				};
				AlertDialogUtil.createYesNoDialog(ConfigActivity.this, "Cerrar Sesión", "Está seguro de que desea cerrar sesión?", pListener).show();
			}
			
		});
	}
	
	/**
	 * Both branches set the visibility of all six inputs and buttons and the header text, so the
	 * screen never mixes the two states.
	 */
	protected void updateFields(){
		if(ppsession.isLoggedIn()){
			email.setVisibility(View.GONE);
			pwd.setVisibility(View.GONE);
			logIn.setVisibility(View.GONE);
			register.setVisibility(View.GONE);
			logOut.setVisibility(View.VISIBLE);
			fbLogIn.setVisibility(View.GONE);
			logintext.setText("Logueado como " + ppsession.getUserName());
		}else{
			email.setVisibility(View.VISIBLE);
			pwd.setVisibility(View.VISIBLE);
			logIn.setVisibility(View.VISIBLE);
			register.setVisibility(View.VISIBLE);
			fbLogIn.setVisibility(View.VISIBLE);
			logintext.setText("Register / Log In");
			logOut.setVisibility(View.GONE);
			
		}
	}
	
	
	 /**
	  * Forwards every Facebook state change, including restored and cached-token opens, to
	  * onSessionStateChange.
	  */
	 private class SessionStatusCallback implements Session.StatusCallback {
         @Override
         public void call(Session session, SessionState state,
                 Exception exception) {
             onSessionStateChange(session, state, exception);
         }
     }
	 
	 
	@Override
	public void onStart() {
	    super.onStart();
	    // onCreate guarantees that an active session exists here, so the callback can be attached
	    // directly.
	    Session.getActiveSession().addCallback(callback);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    Session.getActiveSession().removeCallback(callback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    Session session = Session.getActiveSession();
	    // Saving the session lets onCreate restore it through restoreSession after the activity is
	    // recreated.
	    Session.saveSession(session, outState);
	}
	
	// Code to handle Session state changes in the callback
	protected void onSessionStateChange(Session fbsession, SessionState state, Exception exception) {
	    Log.d("Facebook", "Session state changed: " + state.name());
	    Log.d("Facebook", (exception == null) ? "No exception" : exception.getLocalizedMessage());
	    // The token is read now so that the asynchronous request below sends the token belonging
	    // to this state change.
	    final String accessToken = fbsession.getAccessToken();
	    // When Session is successfully opened (SessionState.OPENED)
	    if (fbsession.isOpened()) {
			Log.d("Facebook", "Session opened");
			// Each state change with an open session starts a new me request. A non-null user is
			// then passed with the token to validateFBUser, which reports back through the same
			// progress, finish and alert flow as the form login.
			Request.executeMeRequestAsync(fbsession, new Request.GraphUserCallback() {
				
				@Override
				public void onCompleted(GraphUser user, Response response) {
					Log.d("Facebook", "Completed");
					if (user != null){
						actionPerformed="Ingresando...";
						ppsession.validateFBUser(user, accessToken, ConfigActivity.this);
						Log.d("Facebook", "UserName: " + user.getUsername());
						Log.d("Facebook", "ID: " + user.getId());
						Log.d("Facebook", "email" + user.getProperty("email"));
					}
				}
			});
	    }
	}

	@Override
	public void onSyncComplete() {
		// Success closes the screen once the form has been refreshed.
		progressBar.dismiss();
		updateFields();
		finish();
		
	}

	@Override
	public void onSyncProgressUpdate(int progress) {
		// The progress value is ignored; only the current actionPerformed text is shown.
		progressBar = ProgressDialog.show(this, "", actionPerformed);
	}

	@Override
	public void onSyncFailed(String message, Throwable error) {
		progressBar.dismiss();
		AlertDialogUtil.buildAlertWithOK(this, "Error", message,"Aceptar").show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwarding the result lets a login started by openForRead or openActiveSession complete
	    // and fire the callback.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

}
