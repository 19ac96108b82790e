/*
 * Stand-in for the Facebook SDK's response to a Graph request (the served SDK needs Facebook's
 * servers).
 */
package com.facebook;

/**
 * Carries nothing, unlike the SDK's Response, which holds the Graph answer and any error.
 */
public class Response {
}
