/*
 * Robolectric tests of the tutorial screen. Its pager holds six pages, and the dot for the page on
 * show uses the active drawable while the others use the inactive one. The close button finishes
 * the activity. When the activity is launched with a puzzle set and a puzzle id, closing it also
 * starts ShapeShuffleActivity with that puzzle id.
 */
package com.obvofen.shapeshuffle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.obvofen.shapeshuffle.Host;
import com.obvofen.shapeshuffle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
	/**
	 * Reads back which drawable resource the dot's image was created from, through Robolectric's
	 * shadow of the drawable.
	 */
	private static int dot(TutorialActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagesThroughSixPagesHighlightingTheShownDot() {
		TutorialActivity activity = Host.launch(TutorialActivity.class, new Intent());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(R.drawable.ic_carousel_active, dot(activity, R.id.progressDot0));

		pager.setCurrentItem(3);
		// The dots are read only after Host.idle, following the switch to page 3.
		Host.idle();
		assertEquals(R.drawable.ic_carousel_active, dot(activity, R.id.progressDot3));
		assertEquals(R.drawable.ic_carousel_inactive, dot(activity, R.id.progressDot0));

		activity.findViewById(R.id.close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closingGoesOnToThePuzzleItWasOpenedFor() {
		Intent intent = new Intent();
		// With set 1 and puzzle 101 as extras, closing goes on to that puzzle instead of only
		// finishing.
		intent.putExtra("ShapeShuffleActivityPuzzleSetId", 1);
		intent.putExtra("ShapeShuffleActivityPuzzleId", 101);
		TutorialActivity activity = Host.launch(TutorialActivity.class, intent);

		activity.findViewById(R.id.close).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShapeShuffleActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(101, started.getIntExtra("ShapeShuffleActivityPuzzleId", 0));
	}
}
