/*
 * Shared front end for app analytics. The public send/log methods build a String map of parameters
 * from the keys below and route it through the abstract queueEvent. Subclasses decide whether
 * queueEvent buffers the event or sends it. Parameterless events pass a null map.
 * sendPendingEvents replays pendingEvents through queueEvent and then clears that list.
 */
package ar.com.seldato.pelmerix.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ar.com.seldato.pelmerix.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AnalyticsEngine {
	
	/**
	 * Parameter keys used in the maps passed to queueEvent.
	 */
	public static final String 
		PARAM_ISSUE_ID = "ISSUE_ID",
		PARAM_COUNTRY = "COUNTRY",
		PARAM_PRICE = "PRICE",
		PARAM_DESCRIPTION = "DESCRIPTION",
		PARAM_READ_TIME = "ISSUE_READ_TIME",
		PARAM_PAGE_NO = "PAGE_NO";
	
	/**
	 * Event names passed as eventName to queueEvent.
	 */
	public static final String
		DOWNLOAD = "Free Download",
		PURCHASE = "Purchase",
		PAGE_TIME = "Page Time",
		ISSUE_READ_TIME = "Issue Read Time",
		LIBRARY_VIEW = "Library View",
		ABOUT_VIEW = "About View",
		BIG_COVER_VIEW = "Big Cover View",
		LANDSCAPE_READ_COUNT = "Landscape Read Count"
	;
	
	private static AnalyticsEngine instance;
	protected Context mContext;
	protected List<AnalyticEvent> pendingEvents;
	
	protected AnalyticsEngine(Context context) {
		mContext = context;
	}
	
	public void sendFreeDownloadEvent(String issueID, String description) {
		// Free downloads reuse the issue-event format with a price of "0".
		sendIssueEvent(DOWNLOAD, issueID, description, "0");
	}
	
	public void sendPurchaseEvent(String issueID, String description, String price) {
		sendIssueEvent(PURCHASE, issueID, description, price);
	}
	
	/**
	 * The country is read at send time from stored preferences, so it reflects the latest saved
	 * value.
	 */
	public void sendIssueEvent(String event, String issueID, String description, String price) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ISSUE_ID, issueID);
		params.put(PARAM_DESCRIPTION, description);
		params.put(PARAM_COUNTRY, getCountry());
		params.put(PARAM_PRICE, price);
		Log.d(AnalyticsEngine.class.getName(), "Logging: " + event);
		queueEvent(event, params);
	}
	
	public void sendIssueReadTimeEvent(String issueID, String readTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ISSUE_ID, issueID);
		params.put(PARAM_READ_TIME, readTime);
		
		queueEvent(ISSUE_READ_TIME, params);
	}
	
	public void sendLibraryViewEvent() {
		queueEvent(LIBRARY_VIEW);
	}
	
	public void sendAboutViewEvent() {
		queueEvent(ABOUT_VIEW);
	}
	
	public void sendBigCoverViewEvent() {
		queueEvent(BIG_COVER_VIEW);
	}
	
	public void logLandscapeEvent() {
		Log.d("FlurryEvent", "Landscape");
		
		queueEvent(LANDSCAPE_READ_COUNT);
	}
	
	/**
	 * Subclasses implement delivery. params may be null for events that carry no parameters.
	 */
	protected abstract void queueEvent(String eventName, Map<String, String> params);
	
	private void queueEvent(String eventName) {
		queueEvent(eventName, null);
	}
	
	/**
	 * Each event is re-routed through queueEvent before the list is cleared. Clearing after the
	 * loop avoids changing the list while iterating over it.
	 */
	public void sendPendingEvents() {
		for (AnalyticEvent e : pendingEvents) {
			queueEvent(e.getEventName(), e.getParams());
			Log.d("FlurryEvent", "Sending IssueTimeEvent: " + e.getEventName() + " - " + e.getParams());
		}

		pendingEvents.clear();
	}
	
	public void logPageTimeEvent(String issueID, String pageNumber, long readTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ISSUE_ID, issueID);
		params.put(PARAM_PAGE_NO, pageNumber);
		// The read time is sent as its decimal string, for example 4500 becomes "4500".
		params.put(PARAM_READ_TIME, String.valueOf(readTime));
		Log.d("FlurryEvent", "PageTimeEvent: " + issueID + " - " + " " + pageNumber + " - " + readTime);
		queueEvent(PAGE_TIME, params);
	}
	
	/**
	 * Returns an empty string when no country has been stored under "ppCountry".
	 */
	private String getCountry() {
		SharedPreferences prefs = mContext.getSharedPreferences("Pelmerix", Context.MODE_PRIVATE);
		String countryISOCode = prefs.getString("ppCountry", "");
		Log.d("Country", "Logging country: " + countryISOCode);
		return countryISOCode;
	}
	
	private boolean isTablet() {
		return mContext.getResources().getBoolean(R.bool.isTablet);
	}
	
	public abstract void startTimedEvent(String eventName, Map<String, String> params);
	public abstract void endTimedEvent(String eventName);

}
