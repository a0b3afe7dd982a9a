/*
 * Launches IntroActivity through the app's launcher intent and checks the database rows and
 * preferences its start-up work leaves behind. Async tasks are held in setUp and run only at the
 * end of launch(), so each assertion runs after that work has finished. The first test covers a
 * fresh install. The second relaunches several times to show that puzzle 486 is reloaded from the
 * shipped set once, while an app version number is stored.
 */
package com.obvofen.shapeshuffle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.obvofen.shapeshuffle.Host;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsPuzzleRecord;
import com.obvofen.shapeshuffle.SsPuzzleSet;
import com.obvofen.shapeshuffle.SsPuzzleSetRecord;
import com.obvofen.shapeshuffle.SsSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		Host.holdAsyncTasks();
	}

	private IntroActivity launch() {
		Intent launcher = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		IntroActivity activity = Host.launch(IntroActivity.class, launcher);
		Host.runAsyncTasks();
		return activity;
	}

	private SharedPreferences globalPrefs() {
		return mContext.getSharedPreferences(SsSharedPreferences.GLOBAL_PREFERENCES, Context.MODE_PRIVATE);
	}

	@Test
	public void firstLaunchInstallsEveryPuzzleSetAndShowsPlay() {
		IntroActivity activity = launch();

		SsPuzzleSetRecord record = new SsPuzzleSetRecord(mContext);
		for (int id : SsPuzzleSet.sAllPuzzleSetIds) {
			assertTrue("set " + id, record.puzzleSetInstalled(id));
		}
		assertTrue(globalPrefs().getBoolean(SsSharedPreferences.BASE_PUZZLES_LOADED, false));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSinglePlayer).getVisibility());
	}

	@Test
	public void laterLaunchReloadsPuzzle486OnceAndStoresTheVersion() {
		launch();
		// Set 14 is loaded first so that puzzle 486 has a row to read and to overwrite.
		new SsPuzzleRecord(mContext).loadPuzzleSetJson(14, SsPuzzleSet.getPuzzleSetJson(mContext, 14));
		String shipped = puzzleJson(486);
		// Replaces the row with a stub puzzle that has no tiles, so the next launch has something
		// to restore.
		new SsPuzzleRecord(mContext).updatePuzzleJson(14, 486, "{\"id\":486,\"tileSetId\":4,\"tiles\":[]}");

		IntroActivity activity = launch();
		assertEquals(shipped, puzzleJson(486));
		assertEquals(2, globalPrefs().getInt(SsSharedPreferences.APP_VERSION_NUMBER, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSinglePlayer).getVisibility());

		// A second stub written after the version is stored must survive the next launch, which
		// shows the reload runs only once.
		new SsPuzzleRecord(mContext).updatePuzzleJson(14, 486, "{}");
		launch();
		assertEquals("{}", puzzleJson(486));
	}

	private String puzzleJson(int puzzleId) {
		SQLiteDatabase db = new SsPuzzleRecord(mContext).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT puzzle_json FROM puzzle_record WHERE puzzle_id = ?",
				new String[] { String.valueOf(puzzleId) });
		// Expects the row to exist: with no match the cursor has no current row, and getString
		// throws.
		c.moveToFirst();
		String json = c.getString(0);
		c.close();
		db.close();
		return json;
	}
}
