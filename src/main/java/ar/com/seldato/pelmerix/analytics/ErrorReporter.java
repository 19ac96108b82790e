/*
 * Installs itself as the process-wide uncaught exception handler and sends error reports to three
 * places: logcat, Flurry and a report_error POST to the sync service. logError builds a header
 * with the device model, SDK, release and app version code. It truncates the logcat/Flurry copy to
 * MAX_REPORT_CHARS, and reportError posts the error with device fields. On a crash,
 * uncaughtException marks the process as force-closing, logs, notifies registered listeners and
 * then delegates to the previous handler.
 */
package ar.com.seldato.pelmerix.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import ar.com.seldato.pelmerix.R;
import ar.com.seldato.pelmerix.connection.HTTPService;
import ar.com.seldato.pelmerix.data.SyncManager;

import com.flurry.android.FlurryAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ErrorReporter";
	private static ErrorReporter instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Listeners are static, so they are shared by the whole process and are told about a crash
	 * before the previous handler runs.
	 */
	private static List<ForceCloseListener> listeners;
	/**
	 * Set once in uncaughtException and never reset, so every later logError in the process is
	 * prefixed with "(FORCE_CLOSE) ".
	 */
	private static boolean forceClosing = false;
	/**
	 * Limit for reports. A 2000-character message is cut to its first 1500 characters by left.
	 */
	private static final int MAX_REPORT_CHARS = 1500;


	/**
	 * Only the first call creates the reporter and installs the handler. Later calls keep the
	 * first context.
	 */
	public static void handleErrors(Context context) {
		if(instance == null) {
			instance = new ErrorReporter(context);
		}
	}

	private ErrorReporter(Context context) {
		Log.d(TAG, "On Constructor");
		mContext = context;

		//Become the default handler, keeping the previous one to delegate to
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Skips installation when the current default is already an ErrorReporter, so the handler
		// never delegates to itself.
		if (!defaultHandler.getClass().equals(this.getClass())) {
			Thread.setDefaultUncaughtExceptionHandler(this);
			Log.d(TAG, "NOW I AM THE EXCEPTION HANDLER!");
		}
	}

	public static void addListener(ForceCloseListener listener) {
		if(listeners == null) {
			listeners = new ArrayList<ForceCloseListener>();
		}
		listeners.add(listener);
	}

	public static boolean removeListener(ForceCloseListener listener) {
		if(listeners != null) {
			return listeners.remove(listener);
		} else {
			return false;
		}
	}

	public interface ForceCloseListener {
		void onForceClose();
	}

	public static void logError(Context context, Throwable ex, String errorTag) {
		logError(context, getStackTrace(ex), errorTag);
	}

	public static void logError(Context context, String errorMessage, String errorTag) {
		String strForceClose = "";
		if(forceClosing) { 
			strForceClose = "(FORCE_CLOSE) ";
		}

		String codeVersion = "";
		try {
			// If the package lookup fails, the version stays an empty string and reporting
			// continues.
			codeVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String phoneSpecs = Build.MODEL + "(" + Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE + ") " + "- APP VER " + codeVersion + " :";
		
		// Only the logcat/Flurry copy is truncated after the header is added. The server copy
		// omits the device header.
		String fullErrorMessage =  left(strForceClose + phoneSpecs + "\n" + errorMessage, MAX_REPORT_CHARS);
		Log.e(TAG, fullErrorMessage);
		FlurryAgent.onError(errorTag, fullErrorMessage, context.getPackageName());
		reportError(strForceClose + errorMessage, errorTag, codeVersion, context);
	}

	/**
	 * Sends the report to servicesURL. The HTTPService callbacks only log the outcome, so a failed
	 * send is not retried.
	 */
	private static void reportError(String trace, String errorTag, String codeVersion, Context context) {
		Log.d(ErrorReporter.class.getName(), "Reporting");
		HTTPService reporterService = new HTTPService(context) {

			@Override
			protected void onOkResult(String result) {
				Log.v(ErrorReporter.class.getName(), "Error sent: " + result);		
			}

			@Override
			protected void onErrorResult(String error, Throwable e) {
				Log.d(ErrorReporter.class.getName(), "Error Enviando datos");
			}

			@Override
			protected void loading() {
				Log.d(ErrorReporter.class.getName(), "Loading");
			}

		};

		// Starts from the common service body for the "report_error" action and appends the error
		// and device fields.
		List<NameValuePair> body = SyncManager.getInstance(context).getBaseServiceBody("report_error");

		body.add(new BasicNameValuePair("client_id",context.getResources().getString(R.string.clientID)));
		body.add(new BasicNameValuePair("appversion", codeVersion));
		body.add(new BasicNameValuePair("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		body.add(new BasicNameValuePair("stacktrace", trace));
		body.add(new BasicNameValuePair("errortag", errorTag));
		body.add(new BasicNameValuePair("devicemodel", Build.MODEL));
		body.add(new BasicNameValuePair("deviceversion", Build.VERSION.RELEASE));

		String deviceType = context.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "phone";
		body.add(new BasicNameValuePair("devicetype", deviceType));

		reporterService.processPost(SyncManager.getInstance(context).servicesURL , body);
	}

	private static String left(String str, int len) {
		return (str.length() > len) ? str.substring(0, len) : str;
	}

	/**
	 * Returns null for a null throwable. Otherwise it returns the printed trace limited to
	 * MAX_REPORT_CHARS.
	 */
	private static String getStackTrace(Throwable ex) {
		String stackTrace = null;
		if(ex != null) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			stackTrace = errors.toString();
			stackTrace = left(stackTrace, MAX_REPORT_CHARS);
		} 
		return stackTrace;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		forceClosing = true;
		logError(mContext, ex, "ERR_UNCAUGHT");

		try {
			if(listeners != null) {
				for (ForceCloseListener listener : listeners) {
					listener.onForceClose();
				}
				// This return still runs the finally block, so the previous handler is called
				// whether or not listeners are registered.
				return;
			}
		} finally {
			if(defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			} else {
				// With no previous handler, the process is killed and exits with status 10.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}
		}

		
	}

}
