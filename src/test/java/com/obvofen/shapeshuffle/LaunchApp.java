package com.obvofen.shapeshuffle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the app as Android's launcher does, waits until its
 * first screen is ready, saves that screen as a PNG and prints its path.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Host.registerMedia();
		Host.holdAsyncTasks();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Host.launch(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		Host.runAsyncTasks();
		Host.idleFor(1000);
		System.out.println("Screen saved: " + Host.screenshot(activity, "start").getAbsolutePath());
	}
}
