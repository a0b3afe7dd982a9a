package com.obvofen.shapeshuffle;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Process-wide background music. Every screen calls start from onResume and pause from onPause,
 * so one looping player carries on across screens and pauses when the app leaves the foreground.
 */
public class MusicManager {

	private static MediaPlayer sPlayer = null;
	private static boolean sMusicOn = true;

	/**
	 * Music 1, the game's theme, is the only one. Does nothing while music is off; a paused player
	 * resumes instead of starting again.
	 */
	public static void start(Context context, int music) {
		if (!sMusicOn || music != 1) {
			return;
		}
		if (sPlayer == null) {
			sPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.shapeshuffle_music);
			// create returns null when the sound can't be prepared; the game then plays silently.
			if (sPlayer == null) {
				return;
			}
			sPlayer.setLooping(true);
		}
		if (!sPlayer.isPlaying()) {
			sPlayer.start();
		}
	}

	public static void pause() {
		if (sPlayer != null && sPlayer.isPlaying()) {
			sPlayer.pause();
		}
	}

	/**
	 * On starts the game's music at once; off stops it at once and keeps start from playing until
	 * it is switched on again.
	 */
	public static void setGlobalMusicOn(Context context, boolean on) {
		sMusicOn = on;
		if (on) {
			start(context, 1);
		} else {
			stop();
		}
	}

	private static void stop() {
		if (sPlayer != null) {
			sPlayer.release();
			sPlayer = null;
		}
	}
}
