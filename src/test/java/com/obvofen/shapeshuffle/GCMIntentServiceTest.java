/*
 * Checks that the cloud-messaging service logs one line under the tag gcmintentservice for each of
 * four deliveries, in delivery order, and that the registration id it stores is set on
 * registration and cleared on unregistration. Each message goes through deliver, which broadcasts
 * it, idles the main looper so the receiver runs, then builds the service from the intent the
 * receiver started and waits until it stops itself.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	/** Delivers a cloud message as Android does: to the manifest's receiver, which starts the service. */
	private static void deliver(Intent message) {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(message.setPackage(context.getPackageName()));
		// The broadcast only reaches the receiver when the main looper runs, and the receiver must
		// have started the service before the next started service is read.
		Host.idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, start).create().startCommand(0, 1).get();
		// waitFor idles the main looper every 10 ms, for up to 30 s, until the service has stopped
		// itself, so each delivery ends before the next begins.
		Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	private static List<String> logged() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gcmintentservice")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void eachCallbackLogs() {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		deliver(new Intent(registration).putExtra("registration_id", "device-1"));
		assertEquals("device-1", GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "your turn"));
		deliver(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// The error and the unregistration use the same registration action as the first delivery;
		// only their extras tell them apart.
		deliver(new Intent(registration).putExtra("unregistered", "com.obvofen.shapeshuffle"));

		assertEquals(List.of("onRegistered", "onMessage", "onError", "onUnregiesterd"), logged());
		// After unregistration the stored registration id reads back as an empty string.
		assertEquals("", GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
	}
}
