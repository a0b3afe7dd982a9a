/*
 * Opens PuzzleSelectorActivity for one puzzle set at a time and inspects the grid cells its
 * adapter builds, the toasts it shows and the intents started when cells are tapped. open() passes
 * the set id in the intent extra the activity reads. cell() asks the adapter for a new view on
 * each call, so a cell's state is read as the adapter computes it at that moment. tap() sends that
 * view through the grid's item-click path. The last test starts the local game server and answers
 * the webservice responder by hand, to cover a set that is not yet installed.
 */
package com.obvofen.shapeshuffle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvofen.shapeshuffle.Host;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsPuzzle;
import com.obvofen.shapeshuffle.SsPuzzleRecord;
import com.obvofen.shapeshuffle.SsPuzzleSet;
import com.obvofen.shapeshuffle.SsPuzzleSetRecord;
import com.obvofen.shapeshuffle.fragments.SsWebserviceResponderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PuzzleSelectorActivityTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
	}

	private PuzzleSelectorActivity open(int puzzleSetId) {
		Intent intent = new Intent(mContext, PuzzleSelectorActivity.class);
		intent.putExtra("ShapeShuffleActivityPuzzleSetId", puzzleSetId);
		return Host.launch(PuzzleSelectorActivity.class, intent);
	}

	private View cell(PuzzleSelectorActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.puzzleGrid);
		// A null convertView forces a new cell instead of a reused one, so each call reflects the
		// adapter's current data.
		return grid.getAdapter().getView(position, null, grid);
	}

	private void tap(PuzzleSelectorActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.puzzleGrid);
		grid.performItemClick(cell(activity, position), position, 0);
	}

	@Test
	public void firstSetShowsTutorialCellThenNumberedPuzzles() {
		// Set 1 is put in the database before the activity opens, because the grid is built from
		// the stored set.
		SsPuzzleSet.loadInDatabase(mContext, 1);
		PuzzleSelectorActivity activity = open(1);

		// Set 1 has five cells: the tutorial cell at position 0, then the numbered puzzles, so
		// puzzle n sits at grid position n.
		assertEquals(5, ((GridView) activity.findViewById(R.id.puzzleGrid)).getAdapter().getCount());
		assertEquals("Tutorial", ((TextView) cell(activity, 0).findViewById(R.id.puzzleNumber)).getText().toString());
		View first = cell(activity, 1);
		assertEquals("1", ((TextView) first.findViewById(R.id.puzzleNumber)).getText().toString());
		// Puzzle 1 is open but unsolved, so it shows a question mark and no lock. Puzzle 2 is
		// still locked.
		assertEquals(View.VISIBLE, first.findViewById(R.id.puzzleQuestion).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.puzzleLocked).getVisibility());
		View second = cell(activity, 2);
		assertEquals(View.VISIBLE, second.findViewById(R.id.puzzleLocked).getVisibility());

		tap(activity, 2);
		assertEquals(mContext.getString(R.string.puzzle_locked), ShadowToast.getTextOfLatestToast());

		// The first puzzle tap shows the tutorial, carrying the puzzle on
		tap(activity, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());
		// The tutorial intent carries puzzle 101 for cell 1, and 102 as the puzzle after it.
		assertEquals(101, started.getIntExtra("ShapeShuffleActivityPuzzleId", 0));
		assertEquals(102, started.getIntExtra("ShapeShuffleActivityNextPuzzleId", 0));
		tap(activity, 0);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());
		// Tapping the tutorial cell itself starts the tutorial with no extras.
		assertNull(started.getExtras());
		// A second tap on puzzle 1 goes to the game instead of the tutorial. Its set position is
		// 0, one less than grid position 1, because the tutorial cell comes first.
		tap(activity, 1);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShapeShuffleActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("ShapeShuffleActivityPuzzleSetPositionId", -1));
	}

	@Test
	public void solvedPuzzleShowsItsPicture() {
		SsPuzzleSet.loadInDatabase(mContext, 2);
		// The solve time is written between two opens of set 2, so the second open builds its
		// cells with puzzle 201 solved.
		open(2).finish();
		new SsPuzzleRecord(mContext).setSolveTime(2, 201, 42);

		// Set 2 has no tutorial cell, so position 0 is its first puzzle, 201.
		View first = cell(open(2), 0);
		ImageView image = (ImageView) first.findViewById(R.id.puzzleImage);
		// A solved puzzle shows a bitmap picture in place of the question mark.
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.INVISIBLE, first.findViewById(R.id.puzzleQuestion).getVisibility());
	}

	@Test
	public void setMissingFromTheDatabaseComesFromTheServer() throws Exception {
		Host.startGameServer();
		// A mark left from before the set was installed starts over
		mContext.getSharedPreferences(SsPuzzleSet.PUZZLE_SET_HIGHWATER_PREFS, Context.MODE_PRIVATE).edit()
				.putInt(SsPuzzleSet.PUZZLE_SET_HIGHWATER_IDX + 16, 3).commit();
		PuzzleSelectorActivity activity = open(16);
		// With set 16 absent, the grid has no adapter until an answer arrives.
		assertNull(((GridView) activity.findViewById(R.id.puzzleGrid)).getAdapter());
		// An answer without a result leaves the grid empty
		Bundle empty = new Bundle();
		empty.putString(".shapeshuffle.SERVICE_NAME", "puzzleSetPuzzles");
		((ResultReceiver) shadowOf((Application) mContext).peekNextStartedService()
				.getParcelableExtra(".shapeshuffle.EXTRA_RESULT_RECEIVER")).send(0, empty);
		Host.idle();
		assertNull(((GridView) activity.findViewById(R.id.puzzleGrid)).getAdapter());

		// This time the request the activity started runs against the local server, and the
		// server's answer installs set 16.
		Host.runWebservice();
		GridView grid = (GridView) activity.findViewById(R.id.puzzleGrid);
		assertNotNull(grid.getAdapter());
		// There are three cells and no tutorial cell, and cell 1 stays locked even though a mark
		// of 3 was stored.
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(new SsPuzzleSetRecord(mContext).puzzleSetInstalled(16));
		assertEquals(View.VISIBLE, cell(activity, 0).findViewById(R.id.puzzleQuestion).getVisibility());
		assertEquals(View.VISIBLE, cell(activity, 1).findViewById(R.id.puzzleLocked).getVisibility());

		// The responder keeps a set's puzzles in the order they come
		Bundle answer = new Bundle();
		answer.putString(".shapeshuffle.SERVICE_NAME", "puzzleSetPuzzles");
		((SsWebserviceResponderFragment) activity.getSupportFragmentManager().findFragmentByTag(
				SsWebserviceResponderFragment.TAG)).onRESTResult(200, SsPuzzleSet.getPuzzleSetJson(mContext, 2), answer);
		assertEquals(202, SsPuzzle.getPuzzlesBySetId(2, mContext).get(1).getId());
	}
}
