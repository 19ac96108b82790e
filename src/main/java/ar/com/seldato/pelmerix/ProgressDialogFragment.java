/*
 * Wraps an indeterminate ProgressDialog in a DialogFragment, so the fragment manager owns showing
 * and dismissing it and rebuilds it, message included, when the host activity is recreated.
 */
package ar.com.seldato.pelmerix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The loading dialog shown while an issue is verified and downloaded.
 */
public class ProgressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Descargando...");
		dialog.setIndeterminate(true);
		return dialog;
	}
}
