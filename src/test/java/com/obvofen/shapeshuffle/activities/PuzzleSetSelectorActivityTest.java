/*
 * Checks the puzzle-set list screen with every set loaded and the local game server running. setUp
 * loads each id in sAllPuzzleSetIds before any launch, so the adapter sees all of them. row()
 * builds a new row and measures it 320 pixels wide, so its views have sizes to read and draw. One
 * test reads a free row, a locked row and the login request the screen sends. The other taps a
 * lock when no purchase has been made.
 */
package com.obvofen.shapeshuffle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvofen.shapeshuffle.Host;
import com.obvofen.shapeshuffle.LoginUser;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsPuzzleSet;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PuzzleSetSelectorActivityTest {
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Host.startGameServer();
		for (int id : SsPuzzleSet.sAllPuzzleSetIds) {
			SsPuzzleSet.loadInDatabase(mContext, id);
		}
	}

	private View row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The width is exact at 320 and the height is left unspecified, so the row picks its own
		// height.
		row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		return row;
	}

	@Test
	public void listsEverySetAndLogsANewUserIn() {
		PuzzleSetSelectorActivity activity = Host.launch(PuzzleSetSelectorActivity.class, new Intent());
		ListView list = activity.getListView();
		assertEquals(13, list.getAdapter().getCount());

		// Row 0 is a free set: nothing is solved yet, so it shows 0% and no lock.
		View free = row(list, 0);
		assertEquals("0%", ((TextView) free.findViewById(R.id.puzzleSetPercentComplete)).getText().toString());
		assertEquals("Easy", ((TextView) free.findViewById(R.id.puzzleSetRating)).getText().toString());
		assertEquals(View.INVISIBLE, free.findViewById(R.id.puzzleSetLock).getVisibility());
		// Row 7 is a locked set. It shows the coming-soon price text where a free row shows its
		// percentage.
		View premium = row(list, 7);
		assertEquals(View.VISIBLE, premium.findViewById(R.id.puzzleSetLock).getVisibility());
		// The lock overlay draws a sheet over the row, and the lock on it
		Bitmap overlay = Bitmap.createBitmap(320, 112, Bitmap.Config.ARGB_8888);
		Drawable lock = premium.findViewById(R.id.puzzleSetLock).getBackground();
		lock.setBounds(0, 0, 320, 112);
		lock.draw(new Canvas(overlay));
		// Pixel (2, 2) near the corner is taken to be plain sheet. A non-zero alpha there shows
		// the sheet was drawn.
		int sheet = overlay.getPixel(2, 2);
		assertNotEquals(0, Color.alpha(sheet));
		boolean lockDrawn = false;
		// Scans the middle row, y 56 of 112, for any pixel that differs from the sheet colour,
		// which is where the lock appears.
		for (int x = 0; x < 320; x++) {
			lockDrawn |= overlay.getPixel(x, 56) != sheet;
		}
		assertTrue(lockDrawn);
		// A locked set dims its button to 60% opacity.
		assertEquals(0.6f, premium.findViewById(R.id.puzzleSetBtn).getAlpha(), 0.001f);
		assertEquals(mContext.getString(R.string.puzzleset_coming_soon_price),
				((TextView) premium.findViewById(R.id.puzzleSetPercentComplete)).getText().toString());

		// getOrDefault covers the case where no login has been recorded yet. Counting before
		// runWebservice makes the check relative to earlier requests.
		int logins = GameServer.RECEIVED.getOrDefault("/auth/login", java.util.List.of()).size();
		Host.runWebservice();
		assertEquals(logins + 1, GameServer.RECEIVED.get("/auth/login").size());
		LoginUser user = LoginUser.getInstance(activity);
		// After the login reply, the shared user has a non-zero id and a non-empty access token.
		assertNotEquals(0, user.getUserId());
		assertTrue(user.getSsAccessToken().length() > 0);
	}

	@Test
	public void tappingALockedSetIsRefusedUnpaid() {
		PuzzleSetSelectorActivity activity = Host.launch(PuzzleSetSelectorActivity.class, new Intent());
		ListView list = activity.getListView();
		View premium = row(list, 7);
		// Clicking the lock on row 7 with nothing bought must end in a failure toast, leave the
		// lock visible and start no activity.
		premium.findViewById(R.id.puzzleSetLock).performClick();

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
		assertEquals(View.VISIBLE, premium.findViewById(R.id.puzzleSetLock).getVisibility());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
