/*
 * Robolectric tests of the board fragment: selecting, rotating, deleting and removing played
 * tiles, the two-finger twist on the board picture, and the limit on played tiles. setUp opens the
 * game through ShapeShuffleActivityTest's helpers and double-taps palette tiles 1 and 2, which
 * plays them; the board then lists its tiles as "2,1". By the palette counts below, the palette
 * starts with eight tiles. Six remain after setup, seven after one tile is returned, and three
 * after three more are played. Checks read the SsSolution strings, whose entries follow the order
 * of the played list.
 */
package com.obvofen.shapeshuffle.fragments;

import static com.obvofen.shapeshuffle.activities.ShapeShuffleActivityTest.click;
import static com.obvofen.shapeshuffle.activities.ShapeShuffleActivityTest.doubleTap;
import static com.obvofen.shapeshuffle.activities.ShapeShuffleActivityTest.open;
import static com.obvofen.shapeshuffle.activities.ShapeShuffleActivityTest.paletteTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.obvofen.shapeshuffle.Host;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsSolution;
import com.obvofen.shapeshuffle.activities.ShapeShuffleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardFragmentTest {
	private ShapeShuffleActivity mActivity;
	private SsSolution mBoard;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		mActivity = open(context, 104, 3);
		mBoard = ((BoardFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.boardFragment))
				.getUserSolution();
		doubleTap(paletteTile(mActivity, 1));
		doubleTap(paletteTile(mActivity, 2));
	}

	private int paletteSize() {
		// Counts the palette tiles, which are the children of the first child of the allTiles
		// layout.
		return ((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.allTiles)).getChildAt(0)).getChildCount();
	}

	@Test
	public void tappingAPlayedTileSelectsItForTheButtons() {
		assertEquals("2,1", mBoard.getTileIdsString());
		ListView played = (ListView) mActivity.findViewById(R.id.placedShapeList);
		// Selects the second played entry, tile 1. A counter-clockwise turn then stores 3 quarter
		// turns for it.
		played.performItemClick(played.getAdapter().getView(1, null, played), 1, 0);
		click(mActivity, R.id.btnRotateShapeCounterClockwise);
		assertEquals("0,3", mBoard.getTileRotationsString());

		click(mActivity, R.id.btnDeleteShape);
		// Deleting returns tile 1 to the front of the palette, and the remaining tile 2 takes the
		// next clockwise turn.
		assertEquals("2", mBoard.getTileIdsString());
		assertEquals(7, paletteSize());
		assertEquals(Integer.valueOf(1), ((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.allTiles)).getChildAt(0))
				.getChildAt(0).getTag());
		click(mActivity, R.id.btnRotateShapeClockwise);
		assertEquals("1", mBoard.getTileRotationsString());
	}

	private static MotionEvent twoFingers(int action, float x1, float y1) {
		// Two pointers with ids 0 and 1. Pointer 0 stays at (200, 100) and only pointer 1 moves.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 200;
		at[0].y = 100;
		at[1].x = x1;
		at[1].y = y1;
		long now = SystemClock.uptimeMillis();
		// Index 1, shifted into the action bits, marks pointer 1 as the one going down or up.
		return MotionEvent.obtain(now, now, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0,
				1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aTwoFingerTwistTurnsTheSelectedTile() {
		View picture = mActivity.findViewById(R.id.userSolutionImg);
		picture.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 100, 100));
		// Pointer 1 goes from left of pointer 0, at offset (-100, 0), to above it, at (0, -100).
		// That is a quarter turn clockwise on screen, which the first played tile records as 1.
		picture.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 200, 0));
		assertEquals("1,0", mBoard.getTileRotationsString());
		// 150 degrees is two quarter turns
		picture.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 100, 100));
		// The end offset (86.6, -50) points at -30 degrees against the 180 of the start, so tile
		// 2's rotation goes from 1 to 3.
		picture.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 286.6f, 50));
		assertEquals("3,0", mBoard.getTileRotationsString());
	}

	@Test
	public void flingingAPlayedTileAwayPutsItBackInThePalette() {
		((DragSortListView) mActivity.findViewById(R.id.placedShapeList)).removeItem(0);
		// Removing item 0 takes tile 2 off the board; the checks run after Host.idleFor(1000).
		Host.idleFor(1000);
		assertEquals("1", mBoard.getTileIdsString());
		assertEquals(7, paletteSize());
		ImageView picture = (ImageView) mActivity.findViewById(R.id.userSolutionImg);
		// The picture must hold the very bitmap the board now draws, not an earlier one.
		assertSame(mBoard.getBitmap(mActivity), ((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	@Test
	public void aSixthTileIsRefused() {
		for (int tile : new int[] { 3, 4, 5, 6 }) {
			// Four more taps on top of two played tiles. Only three are accepted, the board stops
			// at five tiles, and the refused tap leaves the max-tiles toast.
			doubleTap(paletteTile(mActivity, tile));
		}
		assertEquals(5, mBoard.getNumTiles());
		assertEquals(mActivity.getString(R.string.max_tiles_played), ShadowToast.getTextOfLatestToast());
		assertEquals(3, paletteSize());
	}
}
