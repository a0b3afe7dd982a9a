/*
 * Robolectric tests of buying premium puzzle sets, from the store grid and from the set list.
 * Before each test every puzzle set is loaded into the database. Purchases go through the static
 * IabHelper.sStore: by default it refuses every sku with an error result, while payEverything
 * swaps in one that answers OK, so launchPurchaseFlow passes on a Purchase. Because sStore is
 * static and outlives a test, tearDown puts back the store captured when the test object was made.
 * Purchase state is checked by reading the set back from the database, not from the views.
 */
package com.obvofen.shapeshuffle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvofen.shapeshuffle.Host;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsPuzzleSet;
import com.obvofen.shapeshuffle.SsPuzzleSetRecord;
import com.obvofen.util.IabHelper;
import com.obvofen.util.IabResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
	/**
	 * Captured when the test instance is built, before the test body can replace it, so tearDown
	 * can restore whatever store was in place before.
	 */
	private final IabHelper.Store mUnreachableStore = IabHelper.sStore;
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		for (int id : SsPuzzleSet.sAllPuzzleSetIds) {
			SsPuzzleSet.loadInDatabase(mContext, id);
		}
	}

	@After
	public void tearDown() {
		IabHelper.sStore = mUnreachableStore;
	}

	/** A store that takes every payment: set by the tests alone. */
	private static void payEverything() {
		IabHelper.sStore = sku -> new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK);
	}

	private static boolean purchased(Context context, int puzzleSetId) {
		// A fresh set loaded from the database, so the answer reflects what the purchase saved
		// rather than anything the activity holds in memory.
		SsPuzzleSet set = new SsPuzzleSet(puzzleSetId);
		set.loadFromDatabase(context);
		return set.isPurchased();
	}

	private static View item(GridView grid, int position) {
		// Builds the view for a position straight from the adapter with no view to recycle, so
		// each call shows the adapter's current state.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void listsThePremiumSetsAndRefusesUnpaid() {
		// Set 26 is marked bought before launch. The grid is expected to show it at position 2 as
		// BOUGHT, while position 0, set 3, still offers BUY.
		new SsPuzzleSetRecord(mContext).setPurchased(26);
		StoreActivity activity = Host.launch(StoreActivity.class, new Intent());
		GridView grid = (GridView) activity.findViewById(R.id.puzzleSetGrid);
		assertEquals(6, grid.getAdapter().getCount());
		View first = item(grid, 0);
		assertEquals("Medium", ((TextView) first.findViewById(R.id.puzzleSetRating)).getText().toString());
		assertEquals("BUY", ((TextView) first.findViewById(R.id.puzzleBuy)).getText().toString());
		assertEquals("BOUGHT", ((TextView) item(grid, 2).findViewById(R.id.puzzleBuy)).getText().toString());

		// With the default store the purchase result is an error, so a failure toast appears and
		// set 3 stays unpurchased.
		first.findViewById(R.id.puzzleBuy).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
		assertEquals(false, purchased(activity, 3));
	}

	@Test
	public void paidPurchaseInTheStoreMarksTheSetBought() {
		payEverything();
		StoreActivity activity = Host.launch(StoreActivity.class, new Intent());
		GridView grid = (GridView) activity.findViewById(R.id.puzzleSetGrid);
		// Position 1 is expected to hold set 11, which the paying store lets through.
		item(grid, 1).findViewById(R.id.puzzleBuy).performClick();

		assertTrue(purchased(activity, 11));
		assertEquals(mContext.getString(R.string.shape_store_purchase_succeeded) + ".", ShadowToast.getTextOfLatestToast());
		// The view is built again after the click, so BOUGHT reflects the adapter's updated state.
		assertEquals("BOUGHT", ((TextView) item(grid, 1).findViewById(R.id.puzzleBuy)).getText().toString());
	}

	@Test
	public void paidPurchaseInTheSetListUnlocksTheSet() {
		payEverything();
		PuzzleSetSelectorActivity activity = Host.launch(PuzzleSetSelectorActivity.class, new Intent());
		ListView list = activity.getListView();
		// Row 7 of the set list is expected to be set 3; tapping its lock runs the purchase.
		View row = list.getAdapter().getView(7, null, list);
		row.findViewById(R.id.puzzleSetLock).performClick();

		assertTrue(purchased(activity, 3));
		assertEquals(View.GONE, row.findViewById(R.id.puzzleSetLock).getVisibility());
		assertEquals("0%", ((TextView) row.findViewById(R.id.puzzleSetPercentComplete)).getText().toString());
		// Once the set is unlocked, tapping it opens the puzzle selector with the set id as an
		// extra.
		row.findViewById(R.id.puzzleSetBtn).performClick();
		Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(PuzzleSelectorActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, opened.getIntExtra("ShapeShuffleActivityPuzzleSetId", 0));
	}
}
