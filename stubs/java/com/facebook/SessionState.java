/*
 * Stand-in for the Facebook SDK's session states (the served SDK needs Facebook's servers).
 */
package com.facebook;

/**
 * Lacks the SDK's OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED states.
 */
public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENING,
	OPENED,
	CLOSED
}
