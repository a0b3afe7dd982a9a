/*
 * Robolectric tests of the adapter that sorts multiplayer games into Active and Pending sections
 * and fills each row. setUp logs in user 300 from a login JSON, so the adapter can tell the
 * signed-in player from the opponent. It also holds async tasks on a paused executor, so a row's
 * background work is queued but never run. The game helper builds a game between two users and
 * names only the one who isn't ME. Rows and headers are built with no view to recycle unless a
 * test passes one.
 */
package com.obvofen.shapeshuffle.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvofen.shapeshuffle.Host;
import com.obvofen.shapeshuffle.LoginUser;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsMultiplayerGame;
import com.obvofen.shapeshuffle.SsUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerGamesAdapterTest {
	private static final int ME = 300;
	private Context mContext;
	private MultiplayerGamesAdapter mAdapter;
	private PausedExecutorService mDownloads;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mDownloads = Host.holdAsyncTasks();
		LoginUser.getInstance(mContext).initShapeShuffleUser(mContext,
				"{\"accessToken\":\"t\",\"user\":{\"id\":" + ME + ",\"displayName\":\"Me\"}}");
		mAdapter = new MultiplayerGamesAdapter(mContext);
	}

	private static SsMultiplayerGame game(int id, String status, int player1, int player2, String opponentName) {
		SsUser first = new SsUser(player1);
		SsUser second = new SsUser(player2);
		(player1 == ME ? second : first).setDisplayName(opponentName);
		SsMultiplayerGame game = new SsMultiplayerGame(first, second);
		game.setGameId(id);
		game.setStatus(status);
		return game;
	}

	private View row(int group, int child) {
		return mAdapter.getChildView(group, child, false, null, new FrameLayout(mContext));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String header(int group) {
		return text(mAdapter.getGroupView(group, true, null, new FrameLayout(mContext)), R.id.sectionHeaderTitle);
	}

	@Test
	public void groupsGamesAndFillsEachRow() {
		SsMultiplayerGame myTurn = game(1, "active", ME, 400, "Ann");
		myTurn.setNumberOfWins(3);
		myTurn.setNumberOfLosses(2);
		myTurn.setLastWinnerUserId(ME);
		myTurn.setLastWinnerSeconds(75);
		myTurn.setLastLoserSeconds(130);
		SsMultiplayerGame theirTurn = game(2, "active", ME, 401, "Bob");
		theirTurn.setPlayer1Time(65);
		SsMultiplayerGame challenge = game(3, "pending", 402, ME, "Cat");
		SsMultiplayerGame closed = game(4, "closed", 403, ME, "Dan");
		mAdapter.addGame(challenge);
		mAdapter.addGame(myTurn);
		mAdapter.addGame(theirTurn);
		mAdapter.addGame(closed);

		// Four games make two groups. Active holds only myTurn, and Pending takes theirTurn, the
		// challenge and the closed game, in that order per the checks below.
		assertEquals(2, mAdapter.getGroupCount());
		assertEquals("Active", header(0));
		assertEquals("Pending", header(1));
		assertEquals(1, mAdapter.getChildrenCount(0));
		assertEquals(3, mAdapter.getChildrenCount(1));

		View play = row(0, 0);
		assertEquals("Ann", text(play, R.id.opponentName));
		assertEquals("3 - 2", text(play, R.id.headToHeadRecord));
		assertEquals(mContext.getString(R.string.you_won), text(play, R.id.lastGame));
		// Last-game times in seconds are shown as mm:ss, winner's first: 75 becomes 01:15 and 130
		// becomes 02:10.
		assertEquals("01:15-02:10", text(play, R.id.lastGameTime));
		assertEquals("Play", text(play, R.id.opponentCallToAction));
		// Drawing the row queued a task, which the paused executor holds without running it.
		assertTrue(mDownloads.hasQueuedTasks());

		View wait = row(1, 0);
		assertEquals("Bob", text(wait, R.id.opponentName));
		assertEquals("Wait", text(wait, R.id.opponentCallToAction));
		// theirTurn has only player 1's time set, so its 65 seconds shows alone as 01:05.
		assertEquals("01:05", text(wait, R.id.lastGameTime));
		View accept = row(1, 1);
		assertEquals(mContext.getString(R.string.waiting_accept), text(accept, R.id.headToHeadRecord));
		assertEquals("Accept", text(accept, R.id.opponentCallToAction));
		assertEquals("Invite", text(row(1, 2), R.id.opponentCallToAction));

		// A waiting game offers nothing, even in a row that offered Play
		mAdapter.addGame(game(6, "waiting", ME, 405, "Fay"));
		// Passing the Play row as the view to recycle checks that its call-to-action text is
		// cleared, not left over. The waiting game is the fourth child of Pending.
		assertEquals("", text(mAdapter.getChildView(1, 3, false, play, new FrameLayout(mContext)), R.id.opponentCallToAction));
	}

	@Test
	public void onlyPendingGamesMakeOnePendingGroup() {
		mAdapter.addGame(game(5, "pending", ME, 404, "Eve"));
		assertEquals(1, mAdapter.getGroupCount());
		assertEquals("Pending", header(0));
		// A lone pending game with ME as player 1 shows its call-to-action as invisible rather
		// than offering Accept.
		assertEquals(View.INVISIBLE, row(0, 0).findViewById(R.id.opponentCallToAction).getVisibility());
	}
}
