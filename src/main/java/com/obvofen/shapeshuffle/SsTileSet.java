/*
 * Loads a tile set's ordered tiles from the JSON asset tilesets/tileset0<id>.json, each with an
 * optional starting override colour, and lets callers hide and unhide tiles. Hidden tiles stay in
 * mActiveTiles with their flag set, position-based methods count only visible ones, and
 * mNumHiddenTiles mirrors the flags. As a Parcelable it writes just the set id and the leading
 * override colours; the Parcel constructor reloads the asset through sAppContext, so some set must
 * first have been built with a non-null context in the same process.
 */
package com.obvofen.shapeshuffle;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SsTileSet implements Parcelable {
	private static String TAG = "SsTileSet";
    /**
     * All tiles in file order, hidden ones included.
     */
    private ArrayList<SsTile> mActiveTiles;
    private ArrayList<SsTile> mHiddenTiles;
	private int mTileSetId;
	private Context mContext;
	/**
	 * The application, kept from the last tile set built with a context, for SsTileSet(Parcel).
	 */
	private static Context sAppContext;
	/**
	 * Only hideTile, hideTileById and unhideTileById change this count. getNumberOfTiles subtracts
	 * it from the full list size.
	 */
	private int mNumHiddenTiles = 0;

	public SsTileSet(Context context, int tileSetId) {
		mTileSetId = tileSetId;
		mContext = context;
		if (context != null)
			sAppContext = context.getApplicationContext();
		// Just load all tiles for now
		loadTiles();
	}
	
	public SsTileSet(Context context) {
		this(context, 2);
	}
	
	public SsTileSet() {
		this(null, 2);
	}
	
	public int getId() {
		return mTileSetId;
	}
	
	/**
	 * Seeded by the clock, so results differ per call. Each tile, hidden or not, gets one of the
	 * first numRandomColors test colours, so the count must not exceed the four sTestColors
	 * entries. Zero or less leaves colours unchanged.
	 */
	public void randomizeOverrideColors(int numRandomColors) {
		if (numRandomColors > 0) {
			Random generator = new Random(System.currentTimeMillis());
		
			for (int i=0; i<mActiveTiles.size(); i++) {
				int randomColorIdx = generator.nextInt(numRandomColors);
				Integer color = Color.parseColor(SsTile.sTestColors[randomColorIdx]);
				
				mActiveTiles.get(i).setOverrideColor(color);
			}
		}
	}
	
	public void resetOverrideColors() {
		for (int i=0; i<mActiveTiles.size(); i++) {
			mActiveTiles.get(i).setOverrideColor(null);
		}
	}

	public void resetRotations() {
		for (int i=0; i<mActiveTiles.size(); i++) {
			mActiveTiles.get(i).setRotation(0);
		}
	}
	
	/**
	 * Sets rotations to 0 and overrides to null, which also clears colours that came from the JSON
	 * file; hidden flags are kept.
	 */
	public void reset() {
		resetRotations();
		resetOverrideColors();
	}
	
	/**
	 * Together with getEndTileId: set 1 uses ids 1-18, sets 3, 7 and 9 share 50-71, set 8 uses
	 * 100-116, and any other set, including the default 2, uses 19-36.
	 */
	public int getStartTileId() {
		int startId = 19;	// default start
		
		switch (mTileSetId) {
		case 1:
			startId = 1;
			break;
		case 3:
		case 7:
		case 9:
			startId = 50;
			break;
		case 8:
			startId = 100;
			break;
		default:
			break;
		}
		
		return startId;
	}
	
	public int getEndTileId() {
		int endId = 36;	// default end
		
		switch (mTileSetId) {
		case 1:
			endId = 18;
			break;
		case 3:
		case 7:
		case 9:
			endId = 71;
			break;
		case 8:
			endId = 116;
			break;
		default:
			break;
		}
		
		return endId;
	}
	
	private void loadTiles() {
		// tileset files are of the form "tilesets/tileset0{TILE_SET_ID}.json"
    	String tileSetOrderFile = "tilesets/tileset0" + mTileSetId + ".json";
    	
    	String jsonString = null;
    	try {
	    	AssetManager am = mContext.getAssets();
			InputStream input = am.open(tileSetOrderFile);
	
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();
			
			jsonString = new String(buffer);
		} catch (IOException e) {}
    	
    	JSONObject jsonObject;
		try {
			// Any parse failure, including a colour string that parseColor rejects, is caught
			// below and leaves mActiveTiles unassigned.
			jsonObject = (JSONObject) new JSONTokener(jsonString).nextValue();
			
			JSONArray jsonTiles = jsonObject.getJSONArray("tiles");
			
			ArrayList<SsTile> tiles = new ArrayList<SsTile>(jsonTiles.length());
			for (int i=0; i<jsonTiles.length(); i++) {
				JSONObject jsonTile = jsonTiles.getJSONObject(i);

				int tileId = jsonTile.getInt("id");
				String tileColor = null;
				try {
					// getString throws when the key is absent, so a missing colour just means no
					// override.
					tileColor = jsonTile.getString("color");
				} catch (JSONException e) {}
				
				SsTile newTile = new SsTile(tileId);
				if (tileColor != null)
					newTile.setOverrideColor(Color.parseColor(tileColor));
				
				tiles.add(newTile);
			}
			
			mActiveTiles = tiles;
			mHiddenTiles = new ArrayList<SsTile>(tiles.size());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			Log.e(TAG, "Unable to parset tileset file: " + mTileSetId);
		}
	}
	
	public int getNumberOfTiles() {
		// For example, 18 tiles with 2 hidden gives 16.
		return mActiveTiles.size() - mNumHiddenTiles;
	}
	
	/**
	 * With tiles A, B (hidden) and C, position 1 returns C; a position past the visible count
	 * returns null.
	 */
	public SsTile getTile(int position) {
		// Return the tile at the given position among the tiles that aren't hidden
		int pos = -1;
		for (int i=0; i<mActiveTiles.size(); i++) {
			if (mActiveTiles.get(i).isHidden() == false) {
				if ((++pos) == position) {
					return mActiveTiles.get(i);
				}
			}
		}
		return null; 
	}
	
	public SsTile getTileById(int tileId) {
		// Return the first tile with this id that hasn't been hidden
		for (int i=0; i<mActiveTiles.size(); i++) {
			if (mActiveTiles.get(i).getId() == tileId) {
				if (mActiveTiles.get(i).isHidden() == false) {
					return mActiveTiles.get(i);
				}
			}
		}
		return null; 
	}
	
	public int getNumberOfHiddenTiles() {
		return mNumHiddenTiles;
	}
	
	/**
	 * getTile only returns visible tiles, so the unconditional increment keeps the count in step;
	 * an out-of-range position makes getTile return null and this call throws
	 * NullPointerException.
	 */
	public void hideTile(int position) {
		getTile(position).setHidden(true);
		++mNumHiddenTiles;
	}
	
	/**
	 * Acts only on the first tile with this id, counting it just when it was visible so repeat
	 * calls don't double-count.
	 */
	public void hideTileById(int tileId) {
		for (int i=0; i<mActiveTiles.size(); i++) {
			if (mActiveTiles.get(i).getId() == tileId) {
				if (!mActiveTiles.get(i).isHidden())
					++mNumHiddenTiles;
				mActiveTiles.get(i).setHidden(true);
				break;
			}
		}
	}
	
	/**
	 * Returns the visible position the tile takes after unhiding: with A visible, B hidden and the
	 * target C hidden, it returns 1. A missing id also returns 0, the same as position 0.
	 */
	public int unhideTileById(int tileId) {
		int pos = 0;
		for (int i=0; i<mActiveTiles.size(); i++) {
			if (mActiveTiles.get(i).getId() == tileId) {
				if (mActiveTiles.get(i).isHidden())
					--mNumHiddenTiles;
				mActiveTiles.get(i).setHidden(false);
				return pos;
			}
			if (mActiveTiles.get(i).isHidden() == false)
				pos++;
		}
		return 0;	// tile not found
	}
	
	/**
	 * Same format as SsSolution.getTileColorsString: six hex digits without '#', stopping at the
	 * first tile with no override.
	 */
	private String getTileOverrideColorsString() {
		String colors = new String();

		for (int i=0; i<mActiveTiles.size(); i++) {
			Integer overrideColor = mActiveTiles.get(i).getOverrideColor();
			if (overrideColor == null) break;
			if (i>0) colors += ",";
			String overrideString = 
					String.format("%06X", (0xFFFFFF & overrideColor));
			colors += overrideString;
		}

		return colors;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Rotations and hidden flags are not written, so a recreated set has every tile visible at
		// rotation 0.
		String overrideColors = getTileOverrideColorsString();
		out.writeInt(mTileSetId);
		out.writeString(overrideColors);
	}
	
	public static final Parcelable.Creator<SsTileSet> CREATOR = new Parcelable.Creator<SsTileSet>() {
        public SsTileSet createFromParcel(Parcel in) {
            return new SsTileSet(in);
        }

        public SsTileSet[] newArray(int size) {
            return new SsTileSet[size];
        }
    };
    
    public SsTileSet(Parcel in) {
    	// A Parcel carries no context, so the static one is used; the int is read before the
    	// string to match writeToParcel.
    	this(sAppContext, in.readInt());
    	String overrideColorsString = in.readString();
    	
    	// An empty string means no overrides. Entries are matched to the leading tiles by index and
    	// need the '#' prefix for parseColor.
    	if (overrideColorsString != null && !overrideColorsString.isEmpty()) {
	    	String[] overrideColors = overrideColorsString.split(",");
			for (int i=0; i<overrideColors.length; i++) {
				int color = Color.parseColor("#" + overrideColors[i]);
				mActiveTiles.get(i).setOverrideColor(color);
			}
    	}
    }
}
