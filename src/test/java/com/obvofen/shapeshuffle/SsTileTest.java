/*
 * Checks SsTile's rotation arithmetic and drawing. Rotations are quarter turns kept from 0 to 3.
 * Drawing fills the tile's shape in its override colour on a 400 by 400 canvas, turned about the
 * centre.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SsTileTest {
	@Test
	public void rotationWrapsInQuarterTurns() {
		SsTile tile = new SsTile(1);
		tile.rotate(SsTile.Rotation.COUNTER_CLOCKWISE);
		// Counter-clockwise from 0 wraps to 3, and clockwise from 3 wraps back to 0.
		assertEquals(3, tile.getRotation());
		tile.rotate(SsTile.Rotation.CLOCKWISE);
		assertEquals(0, tile.getRotation());
		tile.setRotationDegrees(270);
		// 270 degrees is stored as 3 quarter turns and read back as 270.
		assertEquals(3, tile.getRotation());
		assertEquals(270, tile.getRotationDegrees());
	}

	@Test
	public void drawsInItsOverrideColourTurnedAboutItsCentre() {
		// Tile 1 is a square in the top left corner
		SsTile tile = new SsTile(1);
		tile.setOverrideColor(0xFF123456);
		tile.setRotation(1);
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		tile.drawTile(new Canvas(bitmap), RuntimeEnvironment.getApplication());

		// One clockwise quarter turn about the centre moves the top-left square to the top right,
		// so (380, 20) is coloured and (20, 20) stays transparent.
		assertEquals(0xFF123456, bitmap.getPixel(380, 20));
		assertEquals(0, bitmap.getPixel(20, 20));

		tile.setOverrideColor(0xFF654321);
		// Drawing again on the same bitmap uses the new colour.
		tile.drawTile(new Canvas(bitmap), RuntimeEnvironment.getApplication());
		assertEquals(0xFF654321, bitmap.getPixel(380, 20));
	}
}
