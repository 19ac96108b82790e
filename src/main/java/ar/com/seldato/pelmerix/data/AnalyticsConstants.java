/*
 * String keys for analytics events, error categories and event parameters, shared by the code that
 * logs them.
 */
package ar.com.seldato.pelmerix.data;

public class AnalyticsConstants {
	// Basic Events
	public static final String SESSION_OPENED = "SESSION_OPENED";
	
	// Errors
	public static final String ERROR_LOG = "ERROR_LOG";
	/**
	 * Several error constants hold values with an ERR_ prefix that differs from their names;
	 * callers pass the string values, not the names.
	 */
	public static final String ERROR_SYNC = "ERR_SYNC";
	public static final String ERROR_VERIFY = "ERR_VERIFY";
	public static final String ERROR_DOWNLOAD = "ERR_DOWNLOAD";
	public static final String ERROR_READING = "ERR_READING";
	public static final String ERROR_UNCAUGHT = "ERR_UNCAUGHT";
	public static final String ERR_MEMORY = "ERR_MEMORY";
	
	public static final String PARAM_PRODUCT_ID="PRODUCT_ID";
	public static final String ISSUE_PURCHASED ="ISSUE_PURCHASED";	
	public static final String SUBSCRIPTION_PURCHASED ="SUBSC_PURCHASED";
	public static final String PURCHASE_CANCELLED ="PURCHASE_CANCELLED";
	public static final String DOWNLOAD_ISSUE ="DOWNLOAD_ISSUE";
}
