/*
 * Holds a list of analytics events that Simple XML can serialise under one root element. Events
 * are appended with queue and removed all at once with clearQueue.
 */
package ar.com.seldato.pelmerix.analytics;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class AnalyticObject {
	
	@ElementList
	private List<AnalyticEvent> events;
	
	public AnalyticObject() {
		// The list starts empty, so queue works without calling setEvents first.
		events = new ArrayList<AnalyticEvent>();
	}
	
	public List<AnalyticEvent> getEvents() {
		return events;
	}

	public void setEvents(List<AnalyticEvent> events) {
		this.events = events;
	}

	public void queue(AnalyticEvent event) {
		this.events.add(event);
	}

	public void clearQueue() {
		this.events.clear();
	}

}
