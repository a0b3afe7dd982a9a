/*
 * Walks every bundled puzzle set and checks each puzzle: a unique id, two to five tiles in its
 * solution, a solution that can be rebuilt from its own tile set's palette, and no tile wholly
 * covered by the others. The rebuild places palette tiles on an empty board one by one, each at
 * the top, and compares the result with equals. The coverage check renders the solution with and
 * without each tile.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PuzzleAssetsTest {
	@Test
	public void everyShippedPuzzleIsSolvableFromItsPaletteWithEveryTileShowing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Set<Integer> puzzleIds = new HashSet<>();
		for (int setId : SsPuzzleSet.sAllPuzzleSetIds) {
			JSONObject set = new JSONObject(SsPuzzleSet.getPuzzleSetJson(context, setId)).getJSONObject("puzzleSet");
			assertEquals(setId, set.getInt("id"));
			JSONArray puzzles = set.getJSONArray("puzzles");
			for (int p = 0; p < puzzles.length(); p++) {
				SsPuzzle puzzle = SsPuzzle.createFromJson(context, set.getString("name"), setId, puzzles.getJSONObject(p));
				String name = "puzzle " + puzzle.getId();
				// Set.add returns false for an id already seen in any set, which fails the test.
				assertTrue(name, puzzleIds.add(puzzle.getId()));
				SsSolution solution = puzzle.getSolution();
				assertTrue(name, solution.getNumTiles() >= 2 && solution.getNumTiles() <= 5);

				SsTileSet palette = new SsTileSet(context, puzzles.getJSONObject(p).getInt("tileSetId"));
				assertTrue(palette.getNumberOfTiles() >= 7);
				SsSolution board = new SsSolution(puzzle);
				// Walking the solution from its last tile and always inserting at index 0 leaves
				// the board in the solution's order; for tiles A, B, C the board grows C, then B
				// C, then A B C.
				for (int i = solution.getNumTiles() - 1; i >= 0; i--) {
					SsTile tile = palette.getTileById(solution.getTile(i).getId());
					assertTrue(name, tile.getId() >= palette.getStartTileId() && tile.getId() <= palette.getEndTileId());
					// A hidden tile is no longer found by getTileById, so a puzzle that needs the
					// same tile twice gets null on its second use.
					palette.hideTileById(tile.getId());
					tile.setRotation(solution.getTile(i).getRotation());
					board.addTile(0, tile);
				}
				assertTrue(name, board.equals(solution, context));

				Bitmap whole = solution.generateBitmap(context, 400, 400);
				for (int i = 0; i < solution.getNumTiles(); i++) {
					SsTile tile = solution.getTile(i);
					// The tile goes back at the same index before the next one is tried, so each
					// render lacks exactly one tile.
					solution.removeTile(i);
					assertFalse(name + " hides tile " + tile.getId(),
							SsSolution.sameBitmap(whole, solution.generateBitmap(context, 400, 400), null));
					solution.addTile(i, tile);
				}
			}
		}
		assertTrue(puzzleIds.contains(486));
	}
}
