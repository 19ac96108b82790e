/*
 * Stand-in for the in-app billing library's request answers (the library is not served).
 */
package net.robotmedia.billing;

public class BillingRequest {

	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_ERROR
	}
}
