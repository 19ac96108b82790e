/*
 * Drives the account screen through register, log-out, log-in and Facebook sign-in against the
 * shared test server, checking both the screen's text and the PPSession singleton. Each test
 * reaches ConfigActivity as a user does, from the kiosk's config button, and takes the activity
 * finishing as the sign of a successful submission. Failures show as alerts while the activity
 * stays open.
 */
package ar.com.seldato.pelmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConfigActivityTest extends KioskHost {

	/**
	 * Robolectric only records the intent the config button starts, so the activity is built and
	 * set up from that intent by hand.
	 */
	private static ConfigActivity openAccount() throws Exception {
		SyncActivity kiosk = startApp();
		click(kiosk.findViewById(R.id.btn_config));
		return Robolectric.buildActivity(ConfigActivity.class, shadowOf(kiosk).getNextStartedActivity()).setup().get();
	}

	/**
	 * Both fields are filled before the tap so the button's handler reads them; empty strings are
	 * passed as they are, to test the refusal.
	 */
	private static void submit(ConfigActivity account, String email, String password, int button) {
		((EditText) account.findViewById(R.id.email)).setText(email);
		((EditText) account.findViewById(R.id.pwd)).setText(password);
		click(account.findViewById(button));
	}

	private static String loginText(ConfigActivity account) {
		return ((TextView) account.findViewById(R.id.logintext)).getText().toString();
	}

	@Test
	public void registerLogOutAndLogInAgainSurvivingARestart() throws Exception {
		final ConfigActivity account = openAccount();
		assertEquals("Register / Log In", loginText(account));

		submit(account, "registro@example.com", "clave1", R.id.btn_register);
		// Registration answers on another thread, so the test polls until the activity finishes
		// instead of checking at once.
		waitUntil(() -> account.isFinishing());
		assertTrue(PPSession.getSession().isLoggedIn());

		// Singletons are wiped but preferences kept, so the logged-in name shown afterwards must
		// come from stored state.
		restartProcess();
		ConfigActivity again = openAccount();
		assertEquals("Logueado como registro@example.com", loginText(again));
		click(again.findViewById(R.id.btn_logout));
		// Logging out asks for confirmation first; the positive button of the latest alert
		// confirms it.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Register / Log In", loginText(again));
		assertEquals(View.GONE, again.findViewById(R.id.btn_logout).getVisibility());

		final ConfigActivity login = openAccount();
		submit(login, "registro@example.com", "clave1", R.id.btn_login);
		waitUntil(() -> login.isFinishing());
		assertEquals("registro@example.com", PPSession.getSession().getUserName());
	}

	@Test
	public void emptyFieldsWrongPasswordAndATakenEmailAreRefusedWithAnAlert() throws Exception {
		final ConfigActivity account = openAccount();

		// Both empty-field cases are asserted right after the tap, with no wait, so the refusal
		// comes before any request.
		submit(account, "", "clave", R.id.btn_login);
		assertEquals("Debe ingresar su email y password", alertMessage());
		submit(account, "alguien@example.com", "", R.id.btn_register);
		assertEquals("Debe ingresar su email y password", alertMessage());

		submit(account, "ocupado@example.com", "clave2", R.id.btn_register);
		waitUntil(() -> account.isFinishing());
		// Logged out locally so the same email can be tried again from a fresh account screen,
		// while the server still holds the account.
		PPSession.getSession().logOut();
		final ConfigActivity other = openAccount();
		submit(other, "ocupado@example.com", "otra", R.id.btn_register);
		waitUntil(() -> "El email ya está registrado.".equals(alertMessage()));
		submit(other, "ocupado@example.com", "otra", R.id.btn_login);
		waitUntil(() -> "Email o password incorrectos.".equals(alertMessage()));
		assertFalse(PPSession.getSession().isLoggedIn());
		assertFalse(other.isFinishing());
	}

	@Test
	public void facebookSignsNobodyInUntilAUserSignsInAndTheServerValidatesThemUntilTheyLogOut() throws Exception {
		final ConfigActivity account = openAccount();

		click(account.findViewById(R.id.btn_fblogin));
		// The tap only opens the Facebook session; PPSession has nobody signed in until a user is
		// supplied.
		assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
		assertFalse(PPSession.getSession().isLoggedIn());

		Session.getActiveSession().signIn("token", new GraphUser() {
			@Override
			public String getId() {
				return "1001";
			}

			@Override
			public String getUsername() {
				return "lectora";
			}

			@Override
			public Object getProperty(String propertyName) {
				// Only the "email" property is answered; that address is the key checked in the
				// server's accounts below.
				return "email".equals(propertyName) ? "lectora@example.com" : null;
			}
		});
		waitUntil(() -> account.isFinishing());
		assertTrue(PPSession.getSession().isFbLogin());
		assertEquals("lectora", PPSession.getSession().getUserName());
		assertTrue(server.accounts.containsKey("lectora@example.com"));

		final ConfigActivity again = openAccount();
		click(again.findViewById(R.id.btn_logout));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		submit(again, "lector@example.com", "clave3", R.id.btn_register);
		waitUntil(() -> again.isFinishing());
		assertEquals("lector@example.com", PPSession.getSession().getUserName());
	}
}
