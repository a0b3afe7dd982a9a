/*
 * Checks puzzle-set progress kept in the database and in shared preferences. setUp empties the
 * percent-complete cache and loads set 2 into the database, so each test starts with nothing in
 * set 2 solved. The first test shows that a solved puzzle counts once, only within its own set,
 * and that a second solve time leaves the first one stored. The second test checks the high-water
 * mark kept per set in preferences.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SsPuzzleSetRecordTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// Percent complete is cached, so the cache is emptied before set 2 is loaded afresh.
		SsPuzzleSetRecord.clearPercentCompleteCache();
		SsPuzzleSet.loadInDatabase(mContext, 2);
		new SsPuzzleRecord(mContext).loadPuzzleSetJson(2, SsPuzzleSet.getPuzzleSetJson(mContext, 2));
	}

	@Test
	public void aPuzzleCountsOnceTowardsPercentComplete() {
		SsPuzzleSetRecord sets = new SsPuzzleSetRecord(mContext);
		assertEquals(0, sets.getPercentComplete(2));
		SsPuzzleRecord puzzles = new SsPuzzleRecord(mContext);
		// Set 3's rows hold the same puzzle ids
		puzzles.loadPuzzleSetJson(3, SsPuzzleSet.getPuzzleSetJson(mContext, 2));
		// Puzzle 201 of set 2 is solved in 30 seconds.
		puzzles.setSolveTime(2, 201, 30);
		// One solved puzzle gives 25, so set 2 holds four puzzles.
		assertEquals(25, sets.getPercentComplete(2));
		Cursor other = puzzles.getPuzzlesByPuzzleSetId(3);
		other.moveToFirst();
		// The same puzzle id under set 3 stays unsolved, so solve times are kept per set.
		assertEquals(0, other.getInt(other.getColumnIndex("solve_time")));
		other.close();
		puzzles.setSolveTime(2, 201, 10);
		puzzles.setSolveTime(2, 203, 50);
		// Puzzle 201 solved twice still counts once: 2 of 4 puzzles is 50.
		assertEquals(50, sets.getPercentComplete(2));

		Cursor c = puzzles.getPuzzlesByPuzzleSetId(2);
		c.moveToFirst();
		assertEquals(201, c.getInt(c.getColumnIndex("puzzle_id")));
		// The first solve time, 30, is kept over the later 10.
		assertEquals(30, c.getInt(c.getColumnIndex("solve_time")));
		c.close();
		assertEquals(Integer.valueOf(203), puzzles.getNextPuzzleId(2, 1));
		assertEquals(null, puzzles.getNextPuzzleId(2, 3));

		// A set with neither a bundled file nor a row
		SsPuzzleSet.loadInDatabase(mContext, 99);
		assertEquals(0, sets.getPercentComplete(99));
	}

	@Test
	public void highWaterMarkRisesOneStepWhenItsPuzzleIsReached() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		String key = SsPuzzleSet.PUZZLE_SET_HIGHWATER_IDX + 2;
		// Trace: the mark is unset, then 2 after index 0; index 0 again leaves it at 2; index 5
		// raises it by a single step to 3, not to 6.
		SsPuzzleSet.incrementHighwaterMark(activity, 2, 0);
		assertEquals(2, highWater(key));
		SsPuzzleSet.incrementHighwaterMark(activity, 2, 0);
		assertEquals(2, highWater(key));
		SsPuzzleSet.incrementHighwaterMark(activity, 2, 5);
		assertEquals(3, highWater(key));
	}

	private int highWater(String key) {
		// An unset key reads as 1, the value the mark is taken to start from here.
		return mContext.getSharedPreferences(SsPuzzleSet.PUZZLE_SET_HIGHWATER_PREFS, Context.MODE_PRIVATE).getInt(key, 1);
	}
}
