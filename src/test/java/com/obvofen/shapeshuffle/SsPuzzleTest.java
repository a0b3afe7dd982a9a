/*
 * Checks how SsPuzzle is built from JSON, from the database and at random. Rotations in JSON are
 * read either as quarter turns or as degrees, and tiles take their colour from the puzzle's tile
 * set. A stored puzzle keeps its ids, solution and per-tile colours through a Parcel. A random
 * puzzle keeps only tiles whose removal changes the rendered picture.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SsPuzzleTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void jsonRotationsAreQuarterTurnsOrDegrees() throws Exception {
		SsPuzzle puzzle = SsPuzzle.createFromJson(mContext, "1", 1, new JSONObject("{\"id\":9,\"tileSetId\":1,\"tiles\":["
				+ "{\"id\":1,\"rotation\":90},{\"id\":2,\"rotation\":2},{\"id\":3,\"rotation\":270},"
				+ "{\"id\":4,\"rotation\":1},{\"id\":5,\"rotation\":45},{\"id\":99,\"rotation\":0}]}"));
		SsSolution solution = puzzle.getSolution();
		assertEquals(9, puzzle.getId());
		assertEquals("1,2,3,4,5,99", solution.getTileIdsString());
		// Rotations 90, 2, 270, 1, 45 and 0 come out as 1, 2, 3, 1, 0 and 0 quarter turns: 90 and
		// 270 are taken as degrees, 2 and 1 as quarter turns, and 45 ends as no turn.
		assertEquals("1,2,3,1,0,0", solution.getTileRotationsString());
		// The third tile, id 3, takes the override colour that tile 3 has in tile set 1.
		assertEquals(new SsTileSet(mContext, 1).getTileById(3).getOverrideColor(), solution.getTile(2).getOverrideColor());
		// A tile the tile set doesn't hold keeps no colour of its own
		assertNull(solution.getTile(5).getOverrideColor());
	}

	@Test
	public void aStoredPuzzleCrossesAParcelWhole() throws Exception {
		// Set 1's rows must be in the database before getPuzzle can read puzzle 102.
		new SsPuzzleRecord(mContext).loadPuzzleSetJson(1, SsPuzzleSet.getPuzzleSetJson(mContext, 1));
		SsPuzzle puzzle = SsPuzzle.getPuzzle(1, 102, mContext);
		SsTileSet tileSet = puzzle.getTileSet();
		// The colours are changed after loading, so the copy has to carry the tile set's current
		// colours and not those from the assets.
		tileSet.getTile(0).setOverrideColor(0xFF123456);
		// A tile after the first without a colour of its own
		tileSet.getTile(2).setOverrideColor(null);

		SsPuzzle copy = Host.throughParcel(puzzle, SsPuzzle.CREATOR);
		assertEquals(102, copy.getId());
		assertEquals(1, copy.getPuzzleSetId());
		assertEquals(puzzle.getSolution().getTileIdsString(), copy.getSolution().getTileIdsString());
		assertEquals(puzzle.getSolution().getTileRotationsString(), copy.getSolution().getTileRotationsString());
		assertEquals(1, copy.getTileSet().getId());
		assertEquals(Integer.valueOf(0xFF123456), copy.getTileSet().getTile(0).getOverrideColor());
		// Tile 3 was left alone and keeps its asset colour, so the null written for tile 2 did not
		// shift the tiles after it.
		assertEquals(new SsTileSet(mContext, 1).getTile(3).getOverrideColor(), copy.getTileSet().getTile(3).getOverrideColor());
	}

	@Test
	public void randomPuzzleKeepsOnlyTilesThatChangeThePicture() {
		SsPuzzle puzzle = new SsPuzzle(new SsTileSet(mContext, 4), mContext, 4);
		SsSolution solution = puzzle.getSolution();
		int numTiles = solution.getNumTiles();
		assertTrue(numTiles >= 1 && numTiles <= 4);

		Set<Integer> ids = new HashSet<>();
		Bitmap whole = solution.generateBitmap(mContext, 400, 400);
		for (int i = 0; i < numTiles; i++) {
			ids.add(solution.getTile(i).getId());
			SsTile tile = solution.getTile(i);
			// Each tile is removed, the picture is redrawn at 400 by 400 and compared with the
			// whole one, and the tile goes back at its index so the next check lacks only one
			// tile.
			solution.removeTile(i);
			assertFalse("tile " + i + " changes nothing",
					SsSolution.sameBitmap(whole, solution.generateBitmap(mContext, 400, 400), null));
			solution.addTile(i, tile);
		}
		// A set as large as numTiles means no tile id repeats.
		assertEquals(numTiles, ids.size());
	}
}
