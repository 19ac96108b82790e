/*
 * Buffers every analytics event in an AnalyticObject instead of sending it. Events are forwarded
 * to Flurry only when sendPendingEvents finds a network connection. With no network, the queue is
 * kept for a later call. Timed events are accepted but ignored.
 */
package ar.com.seldato.pelmerix.analytics;

import android.content.Context;

import ar.com.seldato.pelmerix.util.GeneralUtils;

import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Map;

public class CustomAnalyticsEngine extends AnalyticsEngine {
	/**
	 * This class has its own singleton field, separate from the unused one in AnalyticsEngine.
	 */
	private static AnalyticsEngine instance;
	private AnalyticObject pendingEventsObject = new AnalyticObject();
	
	/**
	 * Created on the first call and reused afterwards, so the context passed first is the one
	 * kept.
	 */
	public static AnalyticsEngine getAnalyticsEngine(Context context) {
		if(instance == null) {
			instance = new CustomAnalyticsEngine(context);
		}
		return instance;
	}
	
	public CustomAnalyticsEngine(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(String eventName, Map<String, String> params) {
		AnalyticEvent event = new AnalyticEvent(eventName, params);
		queueEvent(event);
	}

	private void queueEvent(AnalyticEvent event) {
		
		pendingEventsObject.queue(event);
		
	}

	@Override
	public void sendPendingEvents() {
		
		// With no network nothing is sent or cleared, so events keep accumulating until a later
		// call succeeds.
		if(GeneralUtils.isNetworkAvailable(mContext)) {
			List<AnalyticEvent> pendingEvents = pendingEventsObject.getEvents();
			if(pendingEvents != null) {
				for (AnalyticEvent e : pendingEvents) { //send pending events
					FlurryAgent.logEvent(e.getEventName(), e.getParams());
				}
			}
			
			// The queue is cleared only after all buffered events have been handed to FlurryAgent.
			pendingEventsObject.clearQueue();
		}
		
	}

	/**
	 * Both timed-event hooks are empty in this engine.
	 */
	@Override
	public void endTimedEvent(String eventName) {

	}

	@Override
	public void startTimedEvent(String eventName, Map<String, String> params) {

	}

}
