/*
 * Holds a player's arrangement of tiles for one puzzle and turns it into a bitmap, a match result
 * or a web service request. The tile list is ordered top first: generateBitmap draws from the end
 * of the list back to index 0, and matches lets the lowest index claim each pixel, so both agree
 * on which tile is visible. getBitmap keeps one puzzle-size render in mBitmap, and each tile
 * mutator clears it so the next call redraws. generateBitmap can also read and write a PNG file
 * cache named by set, size and puzzle.
 */
package com.obvofen.shapeshuffle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obvofen.shapeshuffle.activities.PuzzleSelectorActivity;
import com.obvofen.shapeshuffle.activities.PuzzleSetSelectorActivity;
import com.obvofen.shapeshuffle.fragments.SsWebserviceResponderFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SsSolution {

	private static String TAG = "SsSolution";
	private SsPuzzle mPuzzle;
	/**
	 * Index 0 is the top tile; addTile, removeTile, rotateTile and setTileRotation all address
	 * tiles by this index.
	 */
	private ArrayList<SsTile> mTiles;
	/**
	 * Last render at puzzle size; null means it must be redrawn.
	 */
	private Bitmap mBitmap = null;
	
	public SsSolution(SsPuzzle puzzle) {
		mPuzzle = puzzle;
		mTiles = new ArrayList<SsTile>();
	}
	
	/**
	 * @param threshold total number of incorrect pixels allowed
	 */
	public static boolean sameBitmap(Bitmap bitmap1, Bitmap bitmap2, 
			Integer threshold) {
		// Counts differing pixels and returns false as soon as the count passes threshold: with
		// threshold 2 the third differing pixel fails, and with null the first one does. The loop
		// reads both bitmaps over bitmap1's width and bitmap2's height, so getPixel throws if
		// either is too small for that range.
		int numPixels = 0;

		for (int i=0; i<bitmap1.getWidth(); i++) {
			for (int j=0; j<bitmap2.getHeight(); j++) {
				if (bitmap1.getPixel(i,j) != bitmap2.getPixel(i,j)) {
					numPixels++;
					if (threshold == null || numPixels > threshold) {
						Log.i(TAG, String.format("Incorrect. %d (threshold: %d)",numPixels, threshold));
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Compares this solution's tiles with the other solution's render at 200x200, half the 400x400
	 * tile size. checkedPixels marks claimed pixels with Color.BLACK over the default 0, which
	 * equals Color.TRANSPARENT. Each opaque tile pixel is claimed by the first tile in list order
	 * that covers it, the same tile that is on top in generateBitmap. Only claimed pixels whose
	 * four neighbours are also opaque are compared by colour; pixels on a shape's outline or the
	 * image border are claimed without a check. An empty tile list returns false.
	 */
	private boolean matches(SsSolution otherSolution, Context context) {
		Bitmap fullBitmap = otherSolution.getBitmap(context);
		
		int width = SsTile.TILE_WIDTH;
		int height = SsTile.TILE_HEIGHT;
		int pixelCount = (width/2) * (height/2);
		
		// Compare at half resolution
		Bitmap newBitmap = Bitmap.createScaledBitmap(fullBitmap, width/2, height/2, false);
		int checkedPixels[] = new int[pixelCount];
		int newPixels[] = new int[pixelCount];
		newBitmap.getPixels(newPixels, 0, width/2, 0, 0, width/2, height/2);
		
		for (int i=0; i<mTiles.size(); i++) {
			SsTile tile = mTiles.get(i);
			Bitmap fullTileBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(fullTileBitmap);
			tile.drawTile(canvas, context, width, height);
			
			Bitmap tileBitmap = Bitmap.createScaledBitmap(fullTileBitmap, width/2, height/2, false);			
			int curPixels[] = new int[pixelCount];
			tileBitmap.getPixels(curPixels, 0, width/2, 0, 0, width/2, height/2);
			
				
				for (int p=0; p<pixelCount; p++) {
					if (checkedPixels[p] == Color.BLACK) {
						continue;
					}
					
					int color = curPixels[p];
					// With a stride of 200, p=201 (row 1, column 1) passes the interior test,
					// while p=200, p=399 and p=39800 fail it and are claimed unchecked.
					if (color != Color.TRANSPARENT) {
						// Only compare interior pixels whose neighbours are all drawn
						if (p > width/2 && (p%(width/2)) != 0 && 
								(p%(width/2)) != (width/2)-1 && 
								p <= (width/2)*((height/2)-1)) {
							if (curPixels[p+1] != Color.TRANSPARENT && 
									curPixels[p-1] != Color.TRANSPARENT && 
									curPixels[p+(width/2)] != Color.TRANSPARENT && 
									curPixels[p-(width/2)] != Color.TRANSPARENT) {
								checkedPixels[p] = Color.BLACK;
								// The first interior mismatch ends the whole comparison.
								if (color != newPixels[p]) {
									return false;
								}
							}
							else checkedPixels[p] = Color.BLACK;
						}
						else checkedPixels[p] = Color.BLACK;
					}
				}
		}
			
	// Every opaque target pixel must have been claimed by some tile, or the target shape is not
	// fully covered; the scan runs over columns and rows 0 to 198.
	if (mTiles.size() != 0) {
		for (int i=0; i<(width/2)-1; i++) {
			for (int j=0; j<(height/2)-1; j++) {
				if (checkedPixels[j*(width/2)+i] == Color.TRANSPARENT && 
						newPixels[j*(width/2)+i] != Color.TRANSPARENT) return false;
			}
		}
		return true;
	}
	else return false;
	}
	
	/**
	 * Takes a Context, so it overloads rather than overrides Object.equals; collections and
	 * equals(Object) calls never reach it.
	 */
	public boolean equals(SsSolution otherSolution, Context context) {
		return matches(otherSolution, context);
	}
	
	/**
	 * No in-memory bitmap is kept here. Each call goes through generateBitmap, which may read or
	 * write the file cache, and returns the bitmap at the given size.
	 */
	public Bitmap getCachedBitmap(Context context, Integer height, Integer width) {
		return generateBitmap(context, height, width);
	}
	
	/**
	 * Renders at puzzle size on first use, so generateBitmap skips scaling; the result is kept
	 * until a tile mutator clears mBitmap.
	 */
	public Bitmap getBitmap(Context context) {
		if (mBitmap != null)
			return mBitmap;
		
		mBitmap = generateBitmap(context, mPuzzle.getHeight(), mPuzzle.getWidth());
			
		return mBitmap;
	}
	
	/**
	 * The file cache is used only when both ids are non-zero and the context is one of the two
	 * selector activities. Other callers always redraw and write nothing. Either way the bitmap is
	 * returned scaled to width x height. Example name: set 3,
	 * height 100, width 120, puzzle 7 gives puzzle-3-100-120-7.png.
	 */
	public Bitmap generateBitmap(Context context, int height, int width) {
	
		int puzzleId = mPuzzle.getId();
		int puzzleSetId = mPuzzle.getPuzzleSetId();
		
		boolean useCacheFile;
		if (puzzleId != 0 && 
				puzzleSetId != 0 && (
				context instanceof PuzzleSelectorActivity ||
				context instanceof PuzzleSetSelectorActivity)) 
			useCacheFile = true;
		else
			useCacheFile = false;

		// Height and width are in the name, so each requested size gets its own cache file.
		String filename = context.getCacheDir() + "/puzzle-" +
				puzzleSetId + "-" +
    			height + "-" +
    			width + "-" +
    			puzzleId + ".png";
		
		Bitmap bitmap;
		if (useCacheFile) {
			// decodeFile gives null when the file is missing or can't be decoded, which falls
			// through to a fresh draw.
			bitmap = BitmapFactory.decodeFile(filename);
			if (bitmap != null) {
				return bitmap;
			}
		}
		
		// Draw each tile on the bitmap
		bitmap = Bitmap.createBitmap(
				mPuzzle.getWidth(),
				mPuzzle.getHeight(),
				Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		
		// Draw lower tiles first
		for (int i=mTiles.size()-1; i>=0; i--) {
			SsTile tile = mTiles.get(i);
			// This overload rotates about the tile's own centre, (TILE_WIDTH/2, TILE_HEIGHT/2).
			tile.drawTile(canvas, context);
		}
		
		// Drawn at puzzle size, so the board's own bitmap needs no scaled copy.
		if (width != bitmap.getWidth() || height != bitmap.getHeight())
			bitmap =  Bitmap.createScaledBitmap(bitmap, width, height, false);
		if (useCacheFile) {
			// try-with-resources closes the stream; a write failure is only printed and the drawn
			// bitmap is still returned. PNG is lossless, so the quality value of 85 has no effect.
			try (FileOutputStream out = new FileOutputStream(new File(filename))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);

				out.flush();
			} catch (IOException e) {e.printStackTrace();}
		}
			
		return bitmap;
	}

	public void addTile(int position, SsTile tile) {
		// ensureCapacity does not change the size, so add still throws IndexOutOfBoundsException
		// when position exceeds the tile count. Position 0 puts the tile on top.
		mTiles.ensureCapacity(position+1);
		mTiles.add(position, tile);
		// Clearing mBitmap makes the next getBitmap redraw with the new tile.
		mBitmap = null;
	}
	
	public void removeTile(int position) {
		mTiles.remove(position);
		mBitmap = null;
	}
	
	public void rotateTile(int position, SsTile.Rotation direction) {
		mTiles.get(position).rotate(direction);
		mBitmap = null;
	}
	
	public void setTileRotation(int position, int degrees) {
		mTiles.get(position).setRotationDegrees(degrees);
		mBitmap = null;
	}
	
	public SsTile getTile(int position) {
		return mTiles.get(position);
	}
	
	/**
	 * Returns the first tile with this id, or null when none matches.
	 */
	public SsTile getTileById(int tileId) {
		SsTile tile = null;
		
		for (int i=0; i<mTiles.size(); i++) {
			if (mTiles.get(i).getId() == tileId) {
				tile = mTiles.get(i);
				break;
			}
		}
		return tile;
	}
	
	/**
	 * Comma-separated ids in list order, for example "5,12,3"; an empty list gives an empty
	 * string.
	 */
	public String getTileIdsString() {
		String tileIds = new String();
		
		for (int i=0; i<mTiles.size(); i++) {
			if (i>0) tileIds += ",";
			tileIds += mTiles.get(i).getId();
		}
		
		return tileIds;
	}
	
	/**
	 * Quarter turns 0-3 per tile, in the same order as the ids, for example "0,3,1".
	 */
	public String getTileRotationsString() {
		String rotations = new String();
		
		for (int i=0; i<mTiles.size(); i++) {
			if (i>0) rotations += ",";
			rotations += mTiles.get(i).getRotation();
		}
		
		return rotations;
	}
	
	/**
	 * Stops at the first tile without an override, so it can list fewer entries than
	 * getTileIdsString, and colours on later tiles are dropped. Alpha is masked off and no '#' is
	 * added: 0xFF1F9400 becomes "1F9400".
	 */
	public String getTileColorsString() {
		String colors = new String();
		
		for (int i=0; i<mTiles.size(); i++) {
			Integer overrideColor = mTiles.get(i).getOverrideColor();
			if (overrideColor == null) break;
			if (i>0) colors += ",";
			colors += String.format("%06X", (0xFFFFFF & overrideColor));
		}
		
		return colors;
	}
	
	public int getNumTiles() {
		return mTiles.size();
	}
	
	public void loadTiles(ArrayList<SsTile> tiles) {
		mTiles = tiles;
	}
	
	public SsPuzzle getPuzzle() {
		return mPuzzle;
	}
	
	/**
	 * Sends the arrangement to the puzzleSetAddPuzzle web service, and the result comes back to
	 * the responder fragment's ResultReceiver. context must be a FragmentActivity or the cast
	 * throws ClassCastException. A null rating is sent as 0, and puzzleSetId comes from the caller
	 * rather than from mPuzzle. Nothing is sent when there are no tiles.
	 */
	public void saveToServer(Context context, Integer numRatingStars, int puzzleSetId) {
		int puzzleRating = (numRatingStars == null) ? 0 : numRatingStars;

		FragmentActivity activity = (FragmentActivity) context;
		
		Log.d(TAG, "saving to server");
		// Only save if there is at least one piece
		if (getNumTiles() > 0) {
			
			String tileIds = getTileIdsString();
			String rotations = getTileRotationsString();
			String colors = getTileColorsString();
			int tileSetId = mPuzzle.getTileSet().getId();
			Log.d(TAG, String.format("TileSetId: %d", tileSetId));

			// Call to the web responder fragment hosted by this activity
			SsWebserviceResponderFragment responder = 
					SsWebserviceResponderFragment.getInstance(activity);
			Intent intent = new Intent(activity, SsWebservice.class);
			Log.d(TAG, "saving to server 2");
			Bundle bundle = new Bundle();
			bundle.putString(".shapeshuffle.SERVICE_NAME", "puzzleSetAddPuzzle");
			bundle.putInt("puzzleSetId", puzzleSetId);
			bundle.putInt("tileSetId", tileSetId);
			bundle.putString("puzzleTileIds", tileIds);
			bundle.putString("puzzleTileRotations", rotations);
			bundle.putString("tileColors", colors);
			bundle.putInt("puzzleRating", puzzleRating);
			intent.putExtra(".shapeshuffle.EXTRA_PARAMS", bundle);
			intent.putExtra(".shapeshuffle.EXTRA_RESULT_RECEIVER", responder.getResultReceiver());
			activity.startService(intent);
		}
	}
}
