/*
 * Builds the main screen in a fixed order. Error reporting is installed first. The saved session
 * and catalogue are then loaded and storage watching begins, and only after that are the custom
 * title and the tab host set up. The title bar's sync and config buttons pass their clicks to the
 * fragment of the current tab, found by the tab's tag, and are shown or hidden after each tab
 * change. Storage watching and the sync manager are released in onDestroy.
 */
package ar.com.seldato.pelmerix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;

import ar.com.seldato.pelmerix.analytics.ErrorReporter;
import ar.com.seldato.pelmerix.data.AnalyticsConstants;
import ar.com.seldato.pelmerix.data.StorageManager;
import ar.com.seldato.pelmerix.data.SyncManager;

import com.google.android.gcm.GCMRegistrar;

import java.io.FileNotFoundException;

/**
 * The app's start: the Kiosko and Acerca tabs under the custom title bar, whose sync and config
 * buttons act on the fragment shown. It restores the saved login and the catalogue of the last
 * sync, and registers the device for push messages.
 */
public class SyncActivity extends FragmentActivity {

	private static final String TAG = "SyncActivity";
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	private FragmentTabHost tabHost;
	private View btnSync;
	private View btnConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first so that errors thrown by the loading steps below are reported.
		ErrorReporter.handleErrors(getApplicationContext());
		// Session and catalogue are restored before the tabs exist, so the fragments find them
		// when they are created.
		PPSession.getSession(getApplicationContext()).restorePreviousSession();
		try {
			SyncManager.getInstance(getApplicationContext()).loadStoredData();
		} catch (FileNotFoundException e) {
			// A missing file is the normal first-run case and is only logged. Any other failure is
			// reported as a read error, and the screen still opens without the catalogue.
			Log.d(TAG, "No catalogue stored yet");
		} catch (Exception e) {
			ErrorReporter.logError(getApplicationContext(), e, AnalyticsConstants.ERROR_READING);
		}
		// Paired with stopWatchingExternalStorage in onDestroy.
		StorageManager.getInstance().startWatchingExternalStorage(this);

		// Window features must be requested before setContentView. setFeatureInt then installs the
		// title layout once the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tabhost);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

		// The fragments' container comes after the tabs' own (empty) content frame.
		ViewGroup tabContent = (ViewGroup) findViewById(android.R.id.tabcontent);
		ViewGroup parent = (ViewGroup) tabContent.getParent();
		// The view right after the tab host's tabcontent frame gets the realtabcontent id so that
		// setup below places the fragments there. The layout must have such a sibling, or
		// getChildAt returns null.
		parent.getChildAt(parent.indexOfChild(tabContent) + 1).setId(R.id.realtabcontent);

		tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		// setup must come before addTab. Each tab's fragment is added under its tab tag, "kiosko"
		// or "acerca", which getShownFragment looks up.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("kiosko").setIndicator(getString(R.string.tab_kiosco),
				getResources().getDrawable(R.drawable.tab_icon_shop)), KioskFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("acerca").setIndicator(getString(R.string.tab_acerca),
				getResources().getDrawable(R.drawable.tab_icon_info)), AboutFragment.class, null);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Runs the tab switch's fragment transaction now, so findFragmentByTag already
				// returns the new tab's fragment.
				getSupportFragmentManager().executePendingTransactions();
				updateBarButtons();
			}
		});

		btnSync = findViewById(R.id.btn_sync);
		btnConfig = findViewById(R.id.btn_config);
		btnSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShownFragment().onSyncClick();
			}
		});
		btnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShownFragment().onConfigClick();
				// The fragment receives the click before ConfigActivity is started on top.
				startActivity(new Intent(SyncActivity.this, ConfigActivity.class));
			}
		});

		// An empty registration ID means the device is not registered yet, so registration runs
		// once and later starts skip it.
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, GCM_SENDER_ID);
		}
	}

	private CustomTitleBarFragment getShownFragment() {
		// The cast requires every tab's fragment to extend CustomTitleBarFragment. The result is
		// null until the current tab's fragment has been added.
		return (CustomTitleBarFragment) getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
	}

	/**
	 * The buttons show only while the fragment shown asks for them. The first tab, Kiosko, does.
	 */
	private void updateBarButtons() {
		CustomTitleBarFragment shown = getShownFragment();
		// A missing fragment also hides both buttons.
		int visibility = shown != null && shown.displayBarButtons() ? View.VISIBLE : View.GONE;
		btnSync.setVisibility(visibility);
		btnConfig.setVisibility(visibility);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the watching started in onCreate; the sync manager gets its own release call.
		StorageManager.getInstance().stopWatchingExternalStorage(this);
		SyncManager.getInstance(getApplicationContext()).onDestroy();
	}
}
