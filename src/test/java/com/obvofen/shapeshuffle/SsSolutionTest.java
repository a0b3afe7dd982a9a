/*
 * Checks when a player's board equals a puzzle's solution, plus the bitmap helpers that comparison
 * relies on. The board helper builds a board from palette tiles with their colours and quarter
 * turns, added top first. equals must reject a wrong order, a wrong rotation, a missing or extra
 * tile, and a picture that differs where no tile lies. sameBitmap counts differing pixels against
 * an optional threshold.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SsSolutionTest {
	private Context mContext;
	private SsPuzzle mPuzzle;
	private SsTileSet mPalette;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		// Tile 2 (a band along the top) over tile 3 (an L, turned a quarter so that they overlap)
		mPuzzle = SsPuzzle.createFromJson(mContext, "1", 1, new org.json.JSONObject(
				"{\"id\":101,\"tileSetId\":1,\"tiles\":[{\"id\":2,\"rotation\":0},{\"id\":3,\"rotation\":90}]}"));
		mPalette = new SsTileSet(mContext, 1);
	}

	/** The player's board: tiles from the palette, top first, each with its quarter turns. */
	private SsSolution board(int... tilesAndTurns) {
		SsSolution board = new SsSolution(mPuzzle);
		// Arguments come in pairs of tile id and quarter turns, so the loop steps by two and i / 2
		// is the board position; (2, 0, 3, 1) puts tile 2 at 0 and tile 3, turned once, at 1.
		for (int i = 0; i < tilesAndTurns.length; i += 2) {
			SsTile tile = new SsTile(tilesAndTurns[i]);
			// The colour comes from the palette, so the board draws in the same colours as the
			// solution's tiles.
			tile.setOverrideColor(mPalette.getTileById(tilesAndTurns[i]).getOverrideColor());
			tile.setRotation(tilesAndTurns[i + 1]);
			board.addTile(i / 2, tile);
		}
		return board;
	}

	private boolean matches(SsSolution board) {
		return board.equals(mPuzzle.getSolution(), mContext);
	}

	@Test
	public void onlyTheSameStackMatches() {
		// The puzzle gives tile 3 a rotation of 90, which is read as one quarter turn, so the pair
		// 3, 1 matches it.
		assertTrue(matches(board(2, 0, 3, 1)));
		assertFalse("wrong order", matches(board(3, 1, 2, 0)));
		assertFalse("wrong rotation", matches(board(2, 0, 3, 0)));
		assertFalse("missing tile", matches(board(2, 0)));
		// Tile 8 added below or on top makes the board fail to match either way.
		assertFalse("extra tile below", matches(board(2, 0, 3, 1, 8, 0)));
		assertFalse("extra tile on top", matches(board(8, 0, 2, 0, 3, 1)));
		assertFalse("empty", matches(board()));

		// A mark low in the picture, where no tile of the board lies
		SsSolution board = board(2, 0, 3, 1);
		// A mutable copy of the board's own picture gets a black block 20 wide and 4 high at x 190
		// to 209, y 394 to 397.
		final Bitmap marked = board.getBitmap(mContext).copy(Bitmap.Config.ARGB_8888, true);
		for (int x = 190; x < 210; x++) {
			for (int y = 394; y < 398; y++) {
				marked.setPixel(x, y, 0xFF000000);
			}
		}
		// The other solution hands equals the marked bitmap through getBitmap, and equals must
		// fail on it.
		assertFalse("picture with a mark the board lacks", board.equals(new SsSolution(mPuzzle) {
			@Override
			public Bitmap getBitmap(Context context) {
				return marked;
			}
		}, mContext));
	}

	@Test
	public void cachedBitmapComesAtTheSizeAskedFor() {
		// getCachedBitmap takes height before width: asking for 50, 80 gives a bitmap 80 wide and
		// 50 high.
		Bitmap bitmap = mPuzzle.getSolution().getCachedBitmap(mContext, 50, 80);
		assertEquals(80, bitmap.getWidth());
		assertEquals(50, bitmap.getHeight());
	}

	@Test
	public void sameBitmapAllowsUpToTheThresholdOfDifferingPixels() {
		Bitmap a = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		assertTrue(SsSolution.sameBitmap(a, b, null));
		for (int i = 0; i < 5; i++) {
			// Five pixels on the anti-diagonal, (0, 19) to (4, 15), are set to black.
			b.setPixel(i, 19 - i, 0xFF000000);
		}
		// With no threshold, five differing pixels are too many; a threshold of 4 is below that
		// count and 5 reaches it, so the threshold counts as allowed.
		assertFalse(SsSolution.sameBitmap(a, b, null));
		assertFalse(SsSolution.sameBitmap(a, b, 4));
		assertTrue(SsSolution.sameBitmap(a, b, 5));

		Bitmap wide = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
		Bitmap wideMarked = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
		wideMarked.setPixel(25, 5, 0xFF000000);
		// One pixel at x 25 in a 30 by 10 bitmap is found, so non-square bitmaps are compared
		// across their full width.
		assertFalse(SsSolution.sameBitmap(wide, wideMarked, null));
	}
}
