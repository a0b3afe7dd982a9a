package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SsTileSetTest {
	@Test
	public void positionsCountOnlyTheTilesNotHidden() {
		SsTileSet tiles = new SsTileSet(RuntimeEnvironment.getApplication(), 1);
		assertEquals(8, tiles.getNumberOfTiles());
		tiles.hideTile(0);
		assertEquals(7, tiles.getNumberOfTiles());
		assertEquals(2, tiles.getTile(0).getId());
		tiles.hideTileById(4);
		assertEquals(5, tiles.getTile(2).getId());
		assertNull(tiles.getTileById(4));
		assertEquals(6, tiles.getNumberOfTiles());

		// Back in the palette at the place it had among the tiles shown
		assertEquals(2, tiles.unhideTileById(4));
		assertEquals(4, tiles.getTile(2).getId());
		assertEquals(0, tiles.unhideTileById(1));
		assertEquals(1, tiles.getTile(0).getId());
		// Unhiding a tile that is shown changes no count
		tiles.unhideTileById(1);
		assertEquals(8, tiles.getNumberOfTiles());
	}
}
