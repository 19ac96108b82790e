/*
 * Holds one analytics event for Simple XML serialization. The name is a required element while the
 * parameter map is optional, so an event without parameters still reads back.
 */
package ar.com.seldato.pelmerix.analytics;

import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * An event name with its parameters, held until an engine sends it.
 */
@Root
public class AnalyticEvent {

	@Element
	private String eventName;

	@ElementMap(required=false)
	private Map<String, String> params;

	public AnalyticEvent(String eventName, Map<String, String> params) {
		this.eventName = eventName;
		this.params = params;
	}

	public String getEventName() {
		return eventName;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
