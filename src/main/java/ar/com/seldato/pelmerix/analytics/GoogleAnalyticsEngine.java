/*
 * Sends app analytics to Google Analytics through the EasyTracker library, as an AnalyticsEngine
 * kept once per process. Screen views, issue events and landscape reads go out as
 * category/action/label/value events, and read times go out as timing hits. Issue read times can
 * instead be queued in pendingEvents with addIssueTimeEvent and trimmed with removeLastEventAdded.
 * sendPendingEvents flushes the queue: it sends each entry through sendIssueReadTimeEvent and then
 * empties the queue.
 */
package ar.com.seldato.pelmerix.analytics;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalyticsEngine extends AnalyticsEngine {
	/**
	 * Created lazily by getAnalyticsEngine. The context from the first call is the one kept, and
	 * later contexts are ignored.
	 */
	private static GoogleAnalyticsEngine instance;
	protected List<AnalyticEvent> pendingEvents = new ArrayList<AnalyticEvent>();

	public static GoogleAnalyticsEngine getAnalyticsEngine(Context context) {
		if (instance == null) {
			instance = new GoogleAnalyticsEngine(context);
		}
		return instance;
	}

	protected GoogleAnalyticsEngine(Context context) {
		super(context);
		// EasyTracker needs a context before getTracker can send anything, so it is set here once.
		EasyTracker.getInstance().setContext(context);
	}

	@Override
	protected void queueEvent(final String event, final Map<String, String> params) {
		Log.d(GoogleAnalyticsEngine.class.getName(), "Logging: " + event);
		EasyTracker.getTracker().send(event, params);
	}
	@Override
	public void startTimedEvent(final String event, final Map<String, String> params) {
		// nothing to do in here
	}
	@Override
	public void endTimedEvent(final String event) {
		// nothing to do in here
	}


	public void logEvent(String event, Map<String, String> params) {

		EasyTracker.getTracker().send(event, params);

	}

	@Override
	public void sendAboutViewEvent() {
		logEvent("appview", "About View", null, 0);
	}

	@Override
	public void sendBigCoverViewEvent() {
		logEvent("appview", "Big Cover View", null, 0);
	}

    @Override
    public void sendLibraryViewEvent() {
        logEvent("appview", "Library View", null, 0);
    }

	@Override
	public void sendIssueEvent(String eventType, String issueID, String issueTitle, String issuePrice) {

		// The price string is parsed and rounded down, so "12.90" becomes 12. A null or
		// non-numeric price throws before anything is sent.
		long dValue = (long) Math.floor(Float.valueOf(issuePrice));
		logEvent("event", eventType, issueID, dValue);
	}

    @Override
    public void logLandscapeEvent() {
        logEvent("event", "Landscape Read Count", null, 0);
    }
	
	@Override
	public void sendIssueReadTimeEvent(String issueID, String seconds) {
        logTimeEvent("Issue Read Time", issueID, null, Long.valueOf(seconds));
	}
	
	@Override
	public void logPageTimeEvent(String issueID, String pageNumber, long readTime) {
        logTimeEvent("Page Time", issueID, pageNumber, readTime);
	}


    public void logTimeEvent(final String category, final String name, final String label, final long value) {
        Log.d("GoogleAnalytics", "Logging time event!");
        EasyTracker.getTracker().sendTiming(category, value, name, label);
    }

    public void logEvent(final String category, final String action, final String label, final long value) {

        Log.d("GoogleAnalytics", "Logging the event!");

        EasyTracker.getTracker().sendEvent(category, action, label, value);

    }

	@Override
	public void sendPendingEvents() {
		for (AnalyticEvent e : pendingEvents) {
			// ISSUE_READ_TIME was stored with String.valueOf(long) in addIssueTimeEvent, so
			// Long.valueOf parses it back.
			sendIssueReadTimeEvent(e.getParams().get("ISSUE_ID"), e.getParams().get("ISSUE_READ_TIME"));
			Log.d("FlurryEvent", "Sending IssueTimeEvent: " + e.getEventName() + " - " + e.getParams());
		}
		// The queue is cleared only after the loop, so an exception partway through leaves every
		// event queued, including ones already sent.
		pendingEvents.clear();
	}
	public void removeLastEventAdded() {
		// Guards against an empty queue, where remove(-1) would throw.
		if (pendingEvents.size() > 0) {
			pendingEvents.remove(pendingEvents.size()-1);
		}
	}
	public void addIssueTimeEvent(String issueID, long seconds) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ISSUE_ID", issueID);
		params.put("ISSUE_READ_TIME", String.valueOf(seconds));
		Log.d("FlurryEvent", "Adding IssueTimeEvent: " + issueID + " - " + seconds);
		AnalyticEvent event = new AnalyticEvent("Issue Read Time", params);
		pendingEvents.add(event);
	}

}
