/*
 * Plays puzzles in ShapeShuffleActivity end to end. Tiles are picked from the palette by double
 * tap, turned with the rotate button and reordered in the drag-sort list. The tests then check the
 * solved state, the clocks, database rows and requests seen by the local game server. setUp starts
 * that server and sets the viewed-tutorial flag before any puzzle opens. The static helpers take
 * the activity as a parameter and idle the main looper after each action, so each step's effects
 * are in place before the next one. Set 1 is installed on first use.
 */
package com.obvofen.shapeshuffle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mobeta.android.dslv.DragSortListView;
import com.obvofen.shapeshuffle.Host;
import com.obvofen.shapeshuffle.LoginUser;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsMultiplayerGame;
import com.obvofen.shapeshuffle.SsPuzzle;
import com.obvofen.shapeshuffle.SsPuzzleRecord;
import com.obvofen.shapeshuffle.SsPuzzleSet;
import com.obvofen.shapeshuffle.SsPuzzleSetRecord;
import com.obvofen.shapeshuffle.SsSharedPreferences;
import com.obvofen.shapeshuffle.SsSolution;
import com.obvofen.shapeshuffle.SsUser;

import gameserver.GameServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShapeShuffleActivityTest {
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		Host.startGameServer();
		mContext.getSharedPreferences(SsSharedPreferences.GLOBAL_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(SsSharedPreferences.VIEWED_TUTORIAL, true).commit();
	}

	private static void installSetOne(Context context) {
		// Guarded by puzzleSetInstalled, so opening twice in one test does not load set 1 twice.
		if (!new SsPuzzleSetRecord(context).puzzleSetInstalled(1)) {
			SsPuzzleSet.loadInDatabase(context, 1);
			// Both loads are needed: one writes the set record and the other writes the puzzle
			// rows that hold each puzzle's JSON.
			new SsPuzzleRecord(context).loadPuzzleSetJson(1, SsPuzzleSet.getPuzzleSetJson(context, 1));
		}
	}

	/** The intent the puzzle grid sends for a puzzle of set 1. */
	public static ShapeShuffleActivity open(Context context, int puzzleId, int position) {
		installSetOne(context);
		Intent intent = new Intent(context, ShapeShuffleActivity.class);
		intent.putExtra("ShapeShuffleActivityPuzzleSetId", 1);
		intent.putExtra("ShapeShuffleActivityPuzzleId", puzzleId);
		// Tile set 1 goes with set 1's puzzles. The position is the puzzle's index in the set: 0
		// for 101 and 1 for 102 in these tests.
		intent.putExtra("ShapeShuffleActivityTileSetId", 1);
		intent.putExtra("ShapeShuffleActivityPuzzleSetPositionId", position);
		return Host.launch(ShapeShuffleActivity.class, intent);
	}

	public static View paletteTile(Activity activity, int tileId) {
		// The palette is the first child of allTiles. Each tile view carries its tile id as an
		// Integer tag, and the loop matches on that tag.
		ViewGroup tiles = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.allTiles)).getChildAt(0);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			if (Integer.valueOf(tileId).equals(tiles.getChildAt(i).getTag())) {
				return tiles.getChildAt(i);
			}
		}
		throw new AssertionError("tile " + tileId + " is not in the palette");
	}

	public static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// All four events share downTime t and fall at 0, 60, 120 and 180 ms at point (10,
			// 10). Each is recycled after dispatch.
			MotionEvent event = MotionEvent.obtain(t, t + i * 60, actions[i], 10, 10, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		Host.idle();
	}

	public static void click(Activity activity, int id) {
		// performClick returns true only when a click listener is attached, so this also checks
		// that the button is wired.
		assertTrue(activity.findViewById(id).performClick());
		Host.idle();
	}

	/** Plays the puzzle from the palette, lowest tile first, each turned with the rotate button. */
	public static void playBack(Activity activity, SsSolution solution) {
		// Index 0 is the top tile, so the loop starts from the last index. Rotate clicks follow
		// each tile, one click per quarter turn the solution gives that tile.
		for (int i = solution.getNumTiles() - 1; i >= 0; i--) {
			doubleTap(paletteTile(activity, solution.getTile(i).getId()));
			for (int r = 0; r < solution.getTile(i).getRotation(); r++) {
				click(activity, R.id.btnRotateShapeClockwise);
			}
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void playingThePuzzleFromThePaletteSolvesIt() {
		ShapeShuffleActivity activity = open(mContext, 101, 0);
		// Puzzle 101: tile 2 on top of tile 3, which is turned a quarter. Play them the wrong way
		// round, drag them into order, then turn tile 3.
		doubleTap(paletteTile(activity, 2));
		doubleTap(paletteTile(activity, 3));
		DragSortListView played = (DragSortListView) activity.findViewById(R.id.placedShapeList);
		assertEquals(2, played.getAdapter().getCount());
		// 65 seconds pass before the solving moves, so the solve time reads 01:05.
		Host.idleFor(65000);
		// Moves the top entry down one place; with two entries, this swaps them.
		played.moveItem(0, 1);
		Host.idle();
		// The order is now right but tile 3 is not yet turned, so the puzzle is not solved.
		assertFalse(activity.isPuzzleSolved());
		click(activity, R.id.btnRotateShapeClockwise);

		assertTrue(activity.isPuzzleSolved());
		assertEquals("01", text(activity, R.id.minutesSolution));
		assertEquals("05", text(activity, R.id.secondsSolution));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
		SQLiteDatabase db = new SsPuzzleRecord(mContext).getReadableDatabase();
		// The subquery puts the set's finished count on the same row as the puzzle's solve time:
		// 65 seconds and one finished puzzle.
		Cursor c = db.rawQuery("SELECT solve_time, (SELECT num_finished FROM puzzle_set WHERE puzzle_set_id = 1)"
				+ " FROM puzzle_record WHERE puzzle_id = 101", null);
		c.moveToFirst();
		assertEquals(65, c.getInt(0));
		assertEquals(1, c.getInt(1));
		c.close();
		db.close();
		// The clock has stopped
		Host.idleFor(5000);
		assertEquals("05", text(activity, R.id.seconds));
	}

	private void logIn(int userId) {
		// Signs a user in from a login reply built here. Its token is "token" plus the id, which
		// the stats check reads back.
		LoginUser.getInstance(mContext).initShapeShuffleUser(mContext,
				"{\"accessToken\":\"token" + userId + "\",\"user\":{\"id\":" + userId + ",\"displayName\":\"Me\"}}");
	}

	private static Map<String, String> lastReceived(String path) {
		List<Map<String, String>> received = GameServer.RECEIVED.get(path);
		// The newest request recorded for that path. The path must already have at least one
		// request.
		return received.get(received.size() - 1);
	}

	@Test
	public void solvedDialogLikesGoesOnToTheNextPuzzleAndSendsStats() {
		logIn(7);
		ShapeShuffleActivity activity = open(mContext, 101, 0);
		// Solves puzzle 101 from its own stored solution.
		playBack(activity, SsPuzzle.getPuzzle(1, 101, mContext).getSolution());
		assertTrue(activity.isPuzzleSolved());

		click(activity, R.id.likePuzzle);
		click(activity, R.id.share);
		// After one share click, the share button is no longer clickable.
		assertFalse(activity.findViewById(R.id.share).isClickable());
		click(activity, R.id.next);

		// Going on raises set 1's high-water mark to 2. The default of 1 would show that it had
		// not moved.
		assertEquals(2, mContext.getSharedPreferences(SsPuzzleSet.PUZZLE_SET_HIGHWATER_PREFS, Context.MODE_PRIVATE)
				.getInt(SsPuzzleSet.PUZZLE_SET_HIGHWATER_IDX + 1, 1));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(102, next.getIntExtra("ShapeShuffleActivityPuzzleId", 0));
		// Next is puzzle 102 at position 1, one after the solved puzzle's position 0.
		assertEquals(1, next.getIntExtra("ShapeShuffleActivityPuzzleSetPositionId", 0));
		Host.runWebservice();
		Map<String, String> stats = lastReceived("/user/addpuzzlestats");
		assertEquals("101", stats.get("puzzleId"));
		assertEquals("token7", stats.get("accessToken"));
		// The like is sent as a rating of 1, together with the puzzle id and the signed-in user's
		// token.
		assertEquals("1", stats.get("puzzleRating"));

		// Calling playNextPuzzle directly builds the same intent, with the set id as well.
		activity.playNextPuzzle();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("ShapeShuffleActivityPuzzleSetId", 0));
		assertEquals(102, next.getIntExtra("ShapeShuffleActivityPuzzleId", 0));
		assertEquals(1, next.getIntExtra("ShapeShuffleActivityPuzzleSetPositionId", 0));
	}

	@Test
	public void pressAndHoldShowsTheSolutionLarge() {
		ShapeShuffleActivity activity = open(mContext, 101, 0);
		View solution = activity.findViewById(R.id.solutionImg);
		View lightbox = activity.findViewById(R.id.solutionImgLightbox);
		solution.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The lightbox follows the touch: it is visible while the finger is down and hidden on
		// release.
		assertEquals(View.VISIBLE, lightbox.getVisibility());
		solution.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.INVISIBLE, lightbox.getVisibility());
	}

	@Test
	public void pauseStopsTheClockAndItsButtonsResumeMuteAndClose() {
		ShapeShuffleActivity activity = open(mContext, 102, 1);
		Host.idleFor(3000);
		click(activity, R.id.btnPuzzlePause);
		assertTrue(activity.isPaused());
		Host.idleFor(10000);
		click(activity, R.id.play);
		assertFalse(activity.isPaused());
		Host.idleFor(2000);
		// 3 s played, then 10 s paused, then 2 s more gives 5 s, so time spent paused is not
		// counted.
		assertEquals("05", text(activity, R.id.seconds));

		click(activity, R.id.btnPuzzlePause);
		// Mute turns both music and effects off and shows a toast. A second press turns music back
		// on.
		click(activity, R.id.mute);
		assertFalse(SettingsActivity.isOn(activity, SettingsActivity.PREFS_AUDIO_MUSIC));
		assertFalse(SettingsActivity.isOn(activity, SettingsActivity.PREFS_AUDIO_EFFECTS));
		assertEquals(mContext.getString(R.string.music_sound_off), ShadowToast.getTextOfLatestToast());
		click(activity, R.id.mute);
		assertTrue(SettingsActivity.isOn(activity, SettingsActivity.PREFS_AUDIO_MUSIC));
		click(activity, R.id.puzzleList);
		assertTrue(activity.isFinishing());
		// The time kept for the puzzle is the time played
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		// After the finishing activity is paused, reopening puzzle 102 shows 05, the 5 s played
		// before.
		assertEquals("05", text(open(mContext, 102, 1), R.id.seconds));
	}

	@Test
	public void randomPuzzleOfTheChosenSizeIsSavedToTheServer() {
		RandomPuzzleSelectorActivity selector = Host.launch(RandomPuzzleSelectorActivity.class, new Intent());
		((android.widget.Spinner) selector.findViewById(R.id.tileSetSpinner)).setSelection(2);
		click(selector, R.id.btnThreePieces);
		Intent intent = shadowOf(selector).getNextStartedActivity();
		// The intent the selector started is launched here by hand.
		ShapeShuffleActivity activity = Host.launch(ShapeShuffleActivity.class, intent);

		SsSolution solution = activity.getPuzzle().getSolution();
		assertTrue(solution.getNumTiles() >= 1 && solution.getNumTiles() <= 3);
		assertEquals(4, activity.getPuzzle().getTileSet().getId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPuzzleSave).getVisibility());
		String tileIds = solution.getTileIdsString();
		String rotations = solution.getTileRotationsString();
		// Play the top tile and turn it to a rotation other than the solution's
		int rotation = solution.getTile(0).getRotation();
		doubleTap(paletteTile(activity, solution.getTile(0).getId()));
		// The loop makes rotation + 1 clicks; for example, a solution rotation of 1 gives 2
		// clicks.
		for (int r = 0; r <= rotation; r++) {
			click(activity, R.id.btnRotateShapeClockwise);
		}

		// Save, then three stars, then OK. The server receives the rating 3 and the generated
		// puzzle's own tile ids and rotations, not the tiles as played.
		click(activity, R.id.btnPuzzleSave);
		click(activity, R.id.stars3);
		click(activity, R.id.ok);
		Host.runWebservice();
		assertEquals("Puzzle Saved!", ShadowToast.getTextOfLatestToast());
		Map<String, String> saved = lastReceived("/puzzleset/addpuzzle");
		// Random puzzles are sent with set id 30.
		assertEquals("30", saved.get("puzzleSetId"));
		assertEquals("4", saved.get("tileSetId"));
		assertEquals("3", saved.get("puzzleRating"));
		assertEquals(tileIds, saved.get("puzzleTileIds"));
		assertEquals(rotations, saved.get("puzzleTileRotations"));
	}

	private ShapeShuffleActivity openGame(SsMultiplayerGame game) {
		installSetOne(mContext);
		Intent intent = new Intent(mContext, ShapeShuffleActivity.class);
		intent.putExtra("ShapeShuffleActivityPuzzleSetId", 1);
		intent.putExtra("ShapeShuffleActivityPuzzleId", 101);
		intent.putExtra("ShapeShuffleActivityTileSetId", 1);
		// The game is passed twice: by its id and as the whole object.
		intent.putExtra("ShapeShuffleActivityGameId", game.getGameId());
		intent.putExtra("ShapeShuffleActivityGameObject", game);
		return Host.launch(ShapeShuffleActivity.class, intent);
	}

	@Test
	public void secondPlayerSendsTheTurnAndSeesWhoWon() {
		logIn(2002);
		SsMultiplayerGame game = new SsMultiplayerGame(new SsUser(1001), new SsUser(2002));
		game.setGameId(55);
		// Player 1 already took 90 s, shown as 01:30. This player, 2002, solves in 30 s, shown as
		// 00:30, and so wins.
		game.setPlayer1Time(90);
		ShapeShuffleActivity activity = openGame(game);
		Host.idleFor(30000);
		playBack(activity, SsPuzzle.getPuzzle(1, 101, mContext).getSolution());

		assertEquals(mContext.getString(R.string.you_won), text(activity, R.id.gameResult));
		assertEquals("00", text(activity, R.id.minutesYou));
		assertEquals("30", text(activity, R.id.secondsYou));
		assertEquals("01", text(activity, R.id.minutesThem));
		assertEquals("30", text(activity, R.id.secondsThem));
		Host.runWebservice();
		Map<String, String> turn = lastReceived("/game/createturn");
		assertEquals("55", turn.get("gameId"));
		assertEquals("30", turn.get("seconds"));

		// The call-to-action button returns RESULT_OK with the game id and the seconds, then
		// finishes the activity.
		click(activity, R.id.callToAction1);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(55, shadowOf(activity).getResultIntent().getIntExtra("gameId", 0));
		assertEquals(30, shadowOf(activity).getResultIntent().getIntExtra("seconds", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstPlayerSeesTheSolvedDialog() {
		// Signed in as 1001, player one of the game, with no time set for either player.
		logIn(1001);
		SsMultiplayerGame game = new SsMultiplayerGame(new SsUser(1001), new SsUser(2002));
		game.setGameId(56);
		ShapeShuffleActivity activity = openGame(game);
		playBack(activity, SsPuzzle.getPuzzle(1, 101, mContext).getSolution());

		// Player one gets the solved dialog with a way back to the puzzle list but no next button.
		assertNotNull(activity.findViewById(R.id.returnToPuzzleList));
		assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
	}
}
