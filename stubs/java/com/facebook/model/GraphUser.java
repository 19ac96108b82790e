/*
 * Stand-in for the Facebook SDK's Graph user (the served SDK needs Facebook's servers).
 */
package com.facebook.model;

/**
 * Has only three methods; the SDK's GraphUser has many more getters, such as getName.
 */
public interface GraphUser {

	String getId();

	String getUsername();

	Object getProperty(String propertyName);
}
