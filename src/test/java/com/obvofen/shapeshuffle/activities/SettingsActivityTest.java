/*
 * Checks the settings screen, whose expandable list mixes audio toggles with rows that start other
 * screens, and the How-to and About screens it leads to. clickRow() builds a row by flat position,
 * clicks it through the list, and returns the next activity the shadow recorded, so each row check
 * reads the intent that the click produced. The rate row is tested twice: once with activity
 * checking off, and once with checking on and only a browser able to handle the web address.
 */
package com.obvofen.shapeshuffle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import com.obvofen.shapeshuffle.Host;
import com.obvofen.shapeshuffle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	// Flat positions with every group expanded: Audio 0 (1, 2), Help 3 (4, 5, 6), About 7 (8, 9)
	private static Intent clickRow(SettingsActivity activity, int flatPosition) {
		ExpandableListView list = activity.getExpandableListView();
		// Builds a fresh row from the adapter and clicks it through the list itself, so the
		// activity's group and child click handling runs.
		View row = list.getAdapter().getView(flatPosition, null, list);
		list.performItemClick(row, flatPosition, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void audioTogglesAreStoredAndRowsOpenTheirPages() {
		SettingsActivity activity = Host.launch(SettingsActivity.class, new Intent());
		ExpandableListView list = activity.getExpandableListView();
		ToggleButton music = (ToggleButton) list.getAdapter().getView(1, null, list).findViewById(R.id.toggleButton);
		assertEquals(View.VISIBLE, music.getVisibility());
		// Music starts on. Each click flips it, and isOn reads the stored value back.
		assertTrue(music.isChecked());
		music.performClick();
		assertFalse(SettingsActivity.isOn(activity, SettingsActivity.PREFS_AUDIO_MUSIC));
		((ToggleButton) list.getAdapter().getView(2, null, list).findViewById(R.id.toggleButton)).performClick();
		assertFalse(SettingsActivity.isOn(activity, SettingsActivity.PREFS_AUDIO_EFFECTS));
		music.performClick();
		assertTrue(SettingsActivity.isOn(activity, SettingsActivity.PREFS_AUDIO_MUSIC));

		assertEquals(HowToActivity.class.getName(), clickRow(activity, 4).getComponent().getClassName());
		// Row 5 builds a plain-text send intent addressed to a single feedback address.
		Intent feedback = clickRow(activity, 5);
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertEquals("feedback@studio.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("text/plain", feedback.getType());
		assertEquals(TutorialActivity.class.getName(), clickRow(activity, 6).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), clickRow(activity, 8).getComponent().getClassName());
		// With activity checking off, the rate row's first choice is a market: URI for this
		// package.
		assertEquals("market://details?id=com.obvofen.shapeshuffle", clickRow(activity, 9).getDataString());
	}

	@Test
	public void rateFallsBackToTheWebPageWithoutAStoreApp() {
		SettingsActivity activity = Host.launch(SettingsActivity.class, new Intent());
		// With checkActivities on, starting an intent that nothing resolves fails. The market:
		// intent therefore has no handler, and the row must turn to the web address.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.obvofen.shapeshuffle"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Registers a browser for exactly the web intent, so that intent is the only one that
		// resolves.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);

		assertEquals(web.getDataString(), clickRow(activity, 9).getDataString());
	}

	@Test
	public void howToShowsTheBundledPage() throws Exception {
		HowToActivity activity = Host.launch(HowToActivity.class, new Intent());
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// The page comes from the app's assets, and opening the asset shows the file is packaged.
		assertEquals("file:///android_asset/howto/howto.html", shadowOf(webView).getLastLoadedUrl());
		activity.getAssets().open("howto/howto.html").close();
		activity.findViewById(R.id.backButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutLinksOpenTheirPages() {
		AboutActivity activity = Host.launch(AboutActivity.class, new Intent());
		// The site text and the site logo lead to the same address, and the social-media logo
		// sends a view intent.
		activity.findViewById(R.id.obvofen_com).performClick();
		assertEquals("http://www.studio.example", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.obvofen_com_logo).performClick();
		assertEquals("http://www.studio.example", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.facebookLogo).performClick();
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("http://www.facebook.com/ExampleGame", facebook.getDataString());
		activity.findViewById(R.id.backButton).performClick();
		assertTrue(activity.isFinishing());
	}
}
