/*
 * Models one puzzle set: its id, drawable resource ids found by naming pattern, and row data read
 * from the puzzle_set table through SsPuzzleSetRecord. Static helpers read the set's bundled JSON
 * asset, insert the puzzle_set row from its header, rewrite one puzzle's stored JSON, and track a
 * per-set highwater index in SharedPreferences. loadFromDatabase only sees data that
 * loadInDatabase has already inserted; without that row, the numeric fields stay 0.
 */
package com.obvofen.shapeshuffle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SsPuzzleSet {
	private static String				TAG							= "SsPuzzleSet";
	
	// keep a distinction between base and premium puzzle sets
	public static Integer[]	sBasePuzzleSetIds		= { 1, 2, 8, 14, 9, 12, 17 };
	public static Integer[]	sPremiumPuzzleSetIds	= { 3, 11, 26, 6, 16, 15 };
	public static Integer[]	sAllPuzzleSetIds		= { 1, 2, 8, 14, 9, 12, 17, 3, 11, 26, 6, 16, 15 };
	
	/**
	 * Only the id is set by the constructor; every other field keeps its default until
	 * loadFromDatabase fills it.
	 */
	private int							mPuzzleSetId;
	
	private int							mTileSetId;
	private int							mNumPuzzles;
	private int							mNumPuzzlesFinished;
	private int							mRating;
	private int							mMainImageResourceId;
	private int							mSmallTitleResourceId;
	private int							mLargeTitleResourceId;
	/**
	 * Starts as an empty string so isPremiumSet returns false before loading, instead of failing
	 * on null.
	 */
	private String					mStatus							= "";
	private boolean					mIsPurchased;
	
	public static String		PUZZLE_SET_HIGHWATER_PREFS	= "puzzleSetHighwaterPrefs";
	public static String		PUZZLE_SET_HIGHWATER_IDX		= "puzzleHighwaterIdx";
	
	public SsPuzzleSet(int puzzleSetId) {
		mPuzzleSetId = puzzleSetId;
	}
	
	public int getId() {
		return mPuzzleSetId;
	}
	
	public String getProductId() {
	  // Two-digit padded id, e.g. set 3 gives "com.obvofen.shapeshuffle.puzzleset.03".
	  return String.format("com.obvofen.shapeshuffle.puzzleset.%02d", getId());
  }
	
	public int getTileSetId() {
		return mTileSetId;
	}
	
	public void setTileSetId(int tileSetId) {
		mTileSetId = tileSetId;
	}
	
	public int getNumPuzzles() {
		return mNumPuzzles;
	}
	
	public void setNumPuzzles(int numPuzzles) {
		mNumPuzzles = numPuzzles;
	}
	
	public int getNumPuzzlesFinished() {
		return mNumPuzzlesFinished;
	}
	
	public void setNumPuzzlesFinished(int numPuzzlesFinished) {
		mNumPuzzlesFinished = numPuzzlesFinished;
	}
	
	public int getRating() {
		return mRating;
	}
	
	public void setRating(int rating) {
		mRating = rating;
	}
	
	public int getSmallTitleResourceId() {
		return mSmallTitleResourceId;
	}
	
	public int getLargeTitleResourceId() {
		return mLargeTitleResourceId;
	}
	
	public int getMainImageResourceId() {
		return mMainImageResourceId;
	}
	
	public boolean isPremiumSet() {
		// The status comes from the is_premium column, so only the exact text "premium" counts.
		return mStatus.equals("premium");
	}
	
	public void setStatus(String status) {
		mStatus = status;
	}
	
	public boolean isPurchased() {
		return mIsPurchased;
	}
	
	public void setPurchased(int isPurchased) {
		// Takes the stored integer column; only 1 gives true, so 0 or any other value reads as not
		// purchased.
		mIsPurchased = (isPurchased == 1);
	}
	
	/**
	 * Resolves the three drawables by name, then lets SsPuzzleSetRecord copy the row fields into
	 * this object. getIdentifier yields 0 for a name with no resource.
	 */
	public void loadFromDatabase(Context context) {
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		
		// For example, set 14 gives "btn_puzzleset_14".
		String puzzleSetResourceName = String.format("btn_puzzleset_%02d", getId());
		int id = res.getIdentifier(puzzleSetResourceName, "drawable", packageName);
		mMainImageResourceId = id;
		
		String puzzleTitleResourceName = String.format("title_puzzleset_small_%02d", getId());
		id = res.getIdentifier(puzzleTitleResourceName, "drawable", packageName);
		mSmallTitleResourceId = id;
		
		puzzleTitleResourceName = String.format("title_puzzleset_large_%02d", getId());
		id = res.getIdentifier(puzzleTitleResourceName, "drawable", packageName);
		mLargeTitleResourceId = id;
		
		SsPuzzleSetRecord record = new SsPuzzleSetRecord(context);
		record.loadPuzzleSetObject(this);
	}
	
	public static void loadInDatabase(Context context, int puzzleSetId) {
		String puzzleSetJson = getPuzzleSetJson(context, puzzleSetId);
		// A missing or unreadable asset gives null, and then no row is inserted.
		if (puzzleSetJson != null)
			loadInDatabase(context, puzzleSetId, puzzleSetJson);
	}
	
	/**
	 * Set 8 reads "puzzlesets/puzzleset08.json". Any IOException, such as a missing file, returns
	 * null rather than throwing.
	 */
	public static String getPuzzleSetJson(Context context, int puzzleSetId) {
		String puzzleSetFile = String.format("puzzlesets/puzzleset%02d.json", puzzleSetId);
		
		String json = null;
		
		try {
			AssetManager assetManager = context.getAssets();
			InputStream is = assetManager.open(puzzleSetFile);
			// The buffer is sized from available() and filled by a single read call.
			int size = is.available();
			
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			// Convert the buffer into a string.
			json = new String(buffer);
			
		}
		catch (IOException ex) {
			return null;
		}
		
		return json;
	}
	
	/**
	 * Expects a top-level object whose "puzzleSet" holds "puzzles", "rating", "tileSetId" and
	 * "status". The puzzle count is the array length, not a stored field. On a JSONException the
	 * error is logged and no row is added.
	 */
	private static void loadInDatabase(Context context, int puzzleSetId, String puzzleSetJson) {
		try {
			JSONObject obj = (JSONObject) new JSONTokener(puzzleSetJson).nextValue();
			JSONObject puzzleSet = obj.getJSONObject("puzzleSet");
			
			JSONArray jsonPuzzles = puzzleSet.getJSONArray("puzzles");
			
			// add the puzzle set record
			SsPuzzleSetRecord puzzleSetRecord = new SsPuzzleSetRecord(context);
			// The status string goes into the is_premium column, where loadPuzzleSetObject later
			// reads it back through setStatus.
			puzzleSetRecord.addPuzzleSet(puzzleSetId, jsonPuzzles.length(), puzzleSet.getInt("rating"),
					puzzleSet.getInt("tileSetId"), puzzleSet.getString("status"));
		}
		catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * The key appends the set id, so set 3 uses "puzzleHighwaterIdx3", with a default of 1. The
	 * mark rises by exactly one per call, whatever puzzleIndex is. For example, with mark 1, index
	 * 0 passes (1 >= 1) and stores 2; replaying index 0 then fails (1 >= 2) and changes nothing.
	 */
	public static void incrementHighwaterMark(Activity activity, int puzzleSetId, int puzzleIndex) {
		String prefName = new StringBuilder(PUZZLE_SET_HIGHWATER_IDX).append(Integer.toString(puzzleSetId))
				.toString();
		SharedPreferences prefs = activity.getSharedPreferences(PUZZLE_SET_HIGHWATER_PREFS, Context.MODE_PRIVATE);
		
		int currentHighwaterIdx = prefs.getInt(prefName, 1);
		if (puzzleIndex + 1 >= currentHighwaterIdx) {
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt(prefName, currentHighwaterIdx + 1);
			// commit writes synchronously before returning.
			ed.commit();
		}
	}
	
	/**
	 * Looks up the puzzle whose "id" matches and stores its JSON text through
	 * SsPuzzleRecord.updatePuzzleJson. It stops at the first match. If nothing matches, or the
	 * asset is missing or empty, nothing is written.
	 */
	public static void reloadPuzzleSolution(Context context, int puzzleSetId, int puzzleId) {
		SsPuzzleRecord puzzleRecord;

		String puzzleSetJson = getPuzzleSetJson(context, puzzleSetId);
		if (puzzleSetJson == null || puzzleSetJson.length() == 0) return;
	
	  try {
      JSONObject obj = (JSONObject) new JSONTokener(puzzleSetJson).nextValue();
      JSONObject puzzleSet = obj.getJSONObject("puzzleSet");
      JSONArray jsonPuzzles = puzzleSet.getJSONArray("puzzles");

      for (int j = 0; j < jsonPuzzles.length(); ++j) {
        JSONObject jsonPuzzle = jsonPuzzles.getJSONObject(j);
        int jsonPuzzleId = jsonPuzzle.getInt("id");
        if (jsonPuzzleId == puzzleId) {
          puzzleRecord = new SsPuzzleRecord(context);
          puzzleRecord.updatePuzzleJson(puzzleSetId, puzzleId, jsonPuzzle.toString());
          return;
        }
      }
    }
    catch (JSONException e) {
      Log.e(TAG, e.getMessage());
      return;
    }

  }

}
