/*
 * Sends analytics to Flurry mostly at once: queueEvent and the log methods call FlurryAgent
 * directly. Timed events map onto Flurry's timed logEvent and endTimedEvent, paired by event name.
 * Only addIssueTimeEvent buffers: it fills this class's own pending list, which
 * removeLastEventAdded can trim and sendPendingEvents flushes to Flurry.
 */
package ar.com.seldato.pelmerix.analytics;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAnalyticsEngine extends AnalyticsEngine {
	
	/** Pending events to be sent. */
	private List<AnalyticEvent> pendingEvents = new ArrayList<AnalyticEvent>();
	/**
	 * Lazily created singleton, returned by getAnalyticsEngine, that keeps the first context
	 * passed.
	 */
	private static FlurryAnalyticsEngine instance;
	
	public static FlurryAnalyticsEngine getAnalyticsEngine(Context context) {
		if(instance == null) {
			instance = new FlurryAnalyticsEngine(context);
		}
		return instance;
	}
	
	public FlurryAnalyticsEngine(Context context) {
		super(context);
	}
	
	@Override
	public void queueEvent(String eventName, Map<String, String> params) {
		// Because this sends immediately, every base-class send method reaches Flurry without
		// buffering.
		FlurryAgent.logEvent(eventName, params);
	}
	

	public void startIssueReadTimeEvent(String issueID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ISSUE_ID, issueID);
		
		startTimedEvent(ISSUE_READ_TIME, params);
	}

	public void startPageTimeEvent(String issueID, String pageNumber) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ISSUE_ID, issueID);
		params.put(PARAM_PAGE_NO, pageNumber);
		
		startTimedEvent(PAGE_TIME, params);
	}
	
	/**
	 * Ends the timed page time event.
	 *
	 */
	public void endPageTimeEvent() {
		endTimedEvent(PAGE_TIME);
	}
	
	public void endIssueReadTimeEvent() {
		endTimedEvent(ISSUE_READ_TIME);
	}
	
	public void startTimedEvent(String eventName, Map<String, String> params)
	{
		// The third argument marks the event as timed. A later endTimedEvent with the same name
		// closes it.
		FlurryAgent.logEvent(eventName, params, true);
	}

	@Override
	public void endTimedEvent(String eventName) {
		FlurryAgent.endTimedEvent(eventName);
	}
	
	/**
     * Logs the issue read time event right away.
     */
	
	public void logIssueTimeEvent(String issueID, long readTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ISSUE_ID, issueID);
		params.put(PARAM_READ_TIME, String.valueOf(readTime));
		
		Log.d("FlurryEvent", "IssueTimeEvent: " + issueID + " - " + readTime);
		
		FlurryAgent.logEvent(ISSUE_READ_TIME, params);
		
	}
	
	public void addIssueTimeEvent(String issueID, long readTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ISSUE_ID, issueID);
		params.put(PARAM_READ_TIME, String.valueOf(readTime));
		
		Log.d("FlurryEvent", "Adding IssueTimeEvent: " + issueID + " - " + readTime);
		
		AnalyticEvent event = new AnalyticEvent(ISSUE_READ_TIME, params);
		
		pendingEvents.add(event);
		
	}
	
	/**
	 * Removes the most recently added pending event. An empty list is left unchanged.
	 */
	public void removeLastEventAdded() {
		if(pendingEvents.size() > 0) {
			pendingEvents.remove(pendingEvents.size() - 1);
		}
	}
	
	public void sendPendingEvents() {
		// The loop iterates this class's list, not the inherited pendingEvents field, which this
		// class never sets.
		for (AnalyticEvent e : pendingEvents) {
			
			FlurryAgent.logEvent(e.getEventName(), e.getParams());
			
			Log.d("FlurryEvent", "Sending IssueTimeEvent: " + e.getEventName() + " - " + e.getParams());
			
		}
		
		pendingEvents.clear();
	}
	
	/**
	 * Same parameters as the base version, but sent straight to FlurryAgent.
	 */
	public void logPageTimeEvent(String issueID, String pageNumber,
			long readTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ISSUE_ID, issueID);
		params.put(PARAM_PAGE_NO, pageNumber);
		params.put(PARAM_READ_TIME, String.valueOf(readTime));

		Log.d("FlurryEvent", "PageTimeEvent: " + issueID + " - " + " "
				+ pageNumber + " - " + readTime);

		FlurryAgent.logEvent(PAGE_TIME, params);
	}
	
	public void logLandscapeEvent() {
		Log.d("FlurryEvent", "Landscape");
		
		// Logged with no parameter map.
		FlurryAgent.logEvent(LANDSCAPE_READ_COUNT);
	}
}
