/*
 * Each builder makes an AlertDialog with a title, a message and up to three buttons, and returns
 * it without showing it. Every button closes the dialog after its listener runs.
 * getNoActionOnClickListener supplies a listener for buttons that need to do nothing more.
 */
package ar.com.seldato.pelmerix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's alerts. The caller shows them.
 */
public class AlertDialogUtil {

	public static AlertDialog buildAlertWithOK(Context context, String title, String message, String ok) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(ok, getNoActionOnClickListener()).create();
	}

	public static AlertDialog createYesNoDialog(Context context, String title, String message,
			DialogInterface.OnClickListener yesListener) {
		// Uses the Spanish labels "Sí" and "No"; only the yes button runs a given listener.
		return createCustomYesNoDialog(context, title, message, "Sí", "No", yesListener, getNoActionOnClickListener());
	}

	public static AlertDialog createCustomYesNoDialog(Context context, String title, String message, String yes,
			String no, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(yes, yesListener).setNegativeButton(no, noListener).create();
	}

	/**
	 * Buttons match listeners in order: positive, negative, neutral.
	 */
	public static AlertDialog createThreeButtonsDialog(Context context, String title, String message,
			String positive, String negative, String neutral, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener)
				.setNeutralButton(neutral, neutralListener).create();
	}

	/**
	 * The button closes the dialog and nothing else happens.
	 */
	public static DialogInterface.OnClickListener getNoActionOnClickListener() {
		// Returns a new listener on each call. The dialog closes itself when a button is pressed,
		// so the empty body is enough.
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
	}
}
