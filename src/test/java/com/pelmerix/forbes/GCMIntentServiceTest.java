/*
 * Runs GCMIntentService by hand through Robolectric's service controller and checks its effects.
 * Registration and unregistration must add and remove the device id among those KioskHost's server
 * records. Push messages, whose JSON sits in the aps extra, must become notification 1. Its
 * content intent is either an ACTION_VIEW on the message's link or, with no link, an intent for
 * SyncActivity.
 */
package com.pelmerix.forbes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ar.com.seldato.pelmerix.KioskHost;
import ar.com.seldato.pelmerix.SyncActivity;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GCMIntentServiceTest extends KioskHost {

	/** What the push service hands the app: the intent, to the service the manifest names. */
	private static void deliver(Intent intent) {
		// create then startCommand with flags 0 and start id 1, much as the system would for one
		// delivery.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private static Notification notification() {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Both messages land under id 1, so a later notification replaces the earlier one.
		return shadowOf(notifications).getNotification(1);
	}

	private static Intent notificationIntent() {
		Notification notification = notification();
		// Returns null until a notification has been posted, so waitUntil can poll it safely from
		// the start.
		return notification == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void theRegistrationIdIsSentToTheServerAndAnUnregistrationRemovesIt() throws Exception {
		Robolectric.setupActivity(SyncActivity.class);
		// Robolectric only records started services, so the registration intent the kiosk started
		// is taken from the shadow and delivered back by hand.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		final String id = registration.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID);

		deliver(registration);
		// The condition needs the server to have seen the id; the service_name it arrived with is
		// then checked.
		waitUntil(() -> server.devices.containsKey(id));
		assertEquals("register_devices_for_notifications", server.devices.get(id).get("service_name"));

		// Unregistration also comes as an ACTION_REGISTRATION intent, told apart by the id in
		// EXTRA_UNREGISTERED.
		deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, id));
		waitUntil(() -> !server.devices.containsKey(id));
	}

	@Test
	public void aMessageBecomesANotificationThatOpensItsLinkOrTheKiosk() throws Exception {
		// The alert becomes the notification's title, and the link becomes the data of its view
		// intent.
		deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("aps",
				"{\"alert\":\"Nueva edición\",\"description\":\"Ya está disponible\",\"link\":\"https://www.example.com/edicion\"}"));
		waitUntil(() -> notificationIntent() != null);
		assertEquals("Nueva edición", shadowOf(notification()).getContentTitle());
		assertEquals(Intent.ACTION_VIEW, notificationIntent().getAction());
		assertEquals("https://www.example.com/edicion", notificationIntent().getDataString());

		deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("aps", "{\"alert\":\"Nueva edición\",\"description\":\"Sin enlace\"}"));
		// The wait passes only once notification 1 carries an intent with a component, which the
		// link-less message must produce.
		waitUntil(() -> notificationIntent().getComponent() != null);
		assertEquals(SyncActivity.class.getName(), notificationIntent().getComponent().getClassName());
	}
}
