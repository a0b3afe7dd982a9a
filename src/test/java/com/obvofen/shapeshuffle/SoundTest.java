/*
 * Checks background music and sound effects as the settings screen switches them on and off. Music
 * is read by reflection straight from MusicManager's static player, which shows whether one player
 * is shared across screens, paused with an activity and released when music is switched off.
 * Effects are read from the SoundPool inside SoundEffectsManager. Its record of played sounds is
 * cleared first, so only the moves made in the test count.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.widget.ListView;

import com.obvofen.shapeshuffle.activities.IntroActivity;
import com.obvofen.shapeshuffle.activities.SettingsActivity;
import com.obvofen.shapeshuffle.activities.ShapeShuffleActivity;
import com.obvofen.shapeshuffle.activities.ShapeShuffleActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// Media info for every data source lets Robolectric's MediaPlayer prepare the raw music.
		Host.registerMedia();
		// AsyncTasks that the activities start wait on a paused executor instead of running by
		// themselves.
		Host.holdAsyncTasks();
	}

	private static MediaPlayer music() {
		return ReflectionHelpers.getStaticField(MusicManager.class, "sPlayer");
	}

	@Test
	public void musicLoopsAcrossScreensPausesInTheBackgroundAndFollowsTheSetting() {
		// Music is switched off and then on first, so the run begins with music on.
		SettingsActivity.toggleMusic(mContext, false);
		SettingsActivity.toggleMusic(mContext, true);
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, new Intent()).setup();
		MediaPlayer player = music();
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());

		intro.pause();
		// Pausing the intro pauses the shared player and does not release it.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup();
		// assertSame shows the player was resumed, not recreated: start only creates a player
		// while sPlayer is null.
		assertSame(player, music());
		assertTrue(player.isPlaying());

		SettingsActivity.toggleMusic(settings.get(), false);
		// Switching music off releases the player and sets sPlayer to null.
		assertNull(music());
		settings.pause().resume();
		// The screen's resume creates no player, because start returns at once while sMusicOn is
		// false.
		assertNull(music());
		SettingsActivity.toggleMusic(settings.get(), true);
		assertTrue(music().isPlaying());
	}

	@Test
	public void movesPlayEffectsWhileEffectsAreOn() {
		SettingsActivity.toggleEffects(mContext, false);
		ShapeShuffleActivity activity = ShapeShuffleActivityTest.open(mContext, 101, 0);
		SoundPool pool = ReflectionHelpers.getField(SoundEffectsManager.getInstance(activity), "mSoundPool");
		// Sounds played while the puzzle opened are dropped, so only the moves below are checked.
		shadowOf(pool).clearPlayed();
		ShapeShuffleActivityTest.doubleTap(ShapeShuffleActivityTest.paletteTile(activity, 3));
		// With effects off, dropping tile 3 must not play the drop sound.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.effect_02_drop_shape));

		SettingsActivity.toggleEffects(mContext, true);
		ShapeShuffleActivityTest.doubleTap(ShapeShuffleActivityTest.paletteTile(activity, 2));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.effect_02_drop_shape));
		ListView played = (ListView) activity.findViewById(R.id.placedShapeList);
		played.performItemClick(played.getAdapter().getView(1, null, played), 1, 0);
		ShapeShuffleActivityTest.click(activity, R.id.btnRotateShapeClockwise);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.effect_03_rotate_shape));
		// These moves solve the puzzle, so a win sound is expected.
		assertTrue(activity.isPuzzleSolved());
		// The win sound is one of three, and any of them counts.
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.effect_06_01_win)
				|| shadowOf(pool).wasResourcePlayed(R.raw.effect_06_02_win)
				|| shadowOf(pool).wasResourcePlayed(R.raw.effect_06_03_win));
	}
}
