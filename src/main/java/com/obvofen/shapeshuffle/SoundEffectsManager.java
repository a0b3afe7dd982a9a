/*
 * Keeps a single lazily created SoundPool that loads eight raw sound clips and maps the public
 * SOUND_FX constants to the pool's sample ids. playEffect scales volume by the music stream's
 * current level, stops whatever effect was started last, then plays the requested clip once. A
 * static switch turns all effects off, whether or not an instance exists yet.
 */
package com.obvofen.shapeshuffle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundEffectsManager {
	
	public static final int SOUND_FX_TILE_PICKUP = 1;
	public static final int SOUND_FX_TILE_DROP = 2;
	public static final int SOUND_FX_TILE_ROTATE = 3;
	public static final int SOUND_FX_TILE_REMOVE = 4;
	public static final int SOUND_FX_SOLUTION_OPENCLOSE = 5;
	public static final int SOUND_FX_WIN_01 = 6;
	public static final int SOUND_FX_WIN_02 = 7;
	public static final int SOUND_FX_WIN_03 = 8;

	static final int LOOP_1_TIME = 0; // play the sound one time

	static private SoundEffectsManager sManager = null;
	/**
	 * A one-stream pool means only one effect is audible at a time.
	 */
	static private int sNumStreams = 1;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;
	private int mStreamId = 0;
	static private boolean sEffectsOn = true;

	
	/**
	 * Only the first call's context is kept; later callers receive the same instance and their
	 * context is ignored.
	 */
	public static SoundEffectsManager getInstance(Context context) {
		if (sManager == null) {
			sManager = new SoundEffectsManager(context);
		}
		return sManager;
	}

	private SoundEffectsManager(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(sNumStreams, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// build sound pool
		mSoundPoolMap.put(SOUND_FX_TILE_PICKUP,
				mSoundPool.load(mContext, R.raw.effect_01_pickup_shape, 1));
		mSoundPoolMap.put(SOUND_FX_TILE_DROP,
				mSoundPool.load(mContext, R.raw.effect_02_drop_shape, 1));
		mSoundPoolMap.put(SOUND_FX_TILE_ROTATE,
				mSoundPool.load(mContext, R.raw.effect_03_rotate_shape, 1));
		mSoundPoolMap.put(SOUND_FX_TILE_REMOVE,
				mSoundPool.load(mContext, R.raw.effect_04_remove_shape, 1));
		mSoundPoolMap
				.put(SOUND_FX_SOLUTION_OPENCLOSE,
						mSoundPool
								.load(mContext,
										R.raw.effect_05_open_close_solution, 1));
		mSoundPoolMap.put(SOUND_FX_WIN_01,
				mSoundPool.load(mContext, R.raw.effect_06_01_win, 1));
		mSoundPoolMap.put(SOUND_FX_WIN_02,
				mSoundPool.load(mContext, R.raw.effect_06_02_win, 1));
		mSoundPoolMap.put(SOUND_FX_WIN_03,
				mSoundPool.load(mContext, R.raw.effect_06_03_win, 1));
	}

	/**
	 * Static, so the setting applies to every playEffect call, even when set before the manager is
	 * created.
	 */
	public static void setGlobalEffectsOn(boolean on) {
		SoundEffectsManager.sEffectsOn = on;
	}

	public void playEffect(int effect) {
		if (SoundEffectsManager.sEffectsOn) {
			float streamVolumeCurrent = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Gives a 0 to 1 ratio, for example current level 7 of maximum 15 yields about 0.47
			// for both channels.
			float streamVolume = streamVolumeCurrent / streamVolumeMax;

			// Stops the previous effect so the new one replaces it; before the first play
			// mStreamId is 0.
			mSoundPool.stop(mStreamId);

			// effect must be one of the SOUND_FX constants, because any other value makes get
			// return null, which fails when unboxed. Priority 1, rate 1f and loop 0 play the clip
			// once at normal speed.
			mStreamId = mSoundPool.play(mSoundPoolMap.get(effect), streamVolume,
					streamVolume, 1, LOOP_1_TIME, 1f);
		}
	}

}
