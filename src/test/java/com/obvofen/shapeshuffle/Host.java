package com.obvofen.shapeshuffle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

/**
 * The host's part of a run: what Android itself would do around the app (media info, services,
 * background threads, loopers) and nothing more.
 */
public final class Host {
	private static PausedExecutorService sAsyncTasks;

	/** Android plays the raw sounds; Robolectric needs to be told they exist. */
	public static void registerMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** AsyncTasks wait until runAsyncTasks runs them. */
	public static PausedExecutorService holdAsyncTasks() {
		sAsyncTasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(sAsyncTasks);
		return sAsyncTasks;
	}

	public static void runAsyncTasks() {
		sAsyncTasks.runAll();
		idle();
	}

	public static void startGameServer() throws Exception {
		GameServer.start(System.getProperty("gameserver.keystore"), System.getProperty("gameserver.password"),
				"src/main/assets");
	}

	/** Writes a value to a Parcel and reads it back, as Android does with what it hands on. */
	public static <T> T throughParcel(Parcelable value, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T copy = creator.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, e.g. for animations and timers. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/**
	 * Starts the SsWebservice request an activity asked for, as Android would, and returns once
	 * its answer has reached the app. Robolectric hands a ResultReceiver's answer over on the
	 * sending thread, while Android posts it to the main thread; the request is therefore handled
	 * here on the main thread, so that the answer arrives where it would on a device.
	 */
	public static void runWebservice() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null || !SsWebservice.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("no web service request was started: " + intent);
		}
		ServiceController<SsWebservice> service = Robolectric.buildService(SsWebservice.class, intent).create();
		service.get().onHandleIntent(intent);
		service.destroy();
		idle();
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Saves what the activity's window shows as a PNG under target/screens. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
