/*
 * Stand-in for the Facebook SDK's Graph requests (the served SDK needs Facebook's servers): the
 * "me" request answers, on the main thread, with the user the session was signed in with.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * Returns nothing, where the SDK returns the RequestAsyncTask it starts.
	 */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(session.getUser(), new Response());
			}
		});
	}
}
