/*
 * Stores puzzles per puzzle set in the puzzle_record table of the app's SQLite database, with each
 * row keeping a puzzle id, its set id, the puzzle's raw JSON, and later its solve time. Set 0 is
 * seeded from the bundled raw resource basepuzzles, whose JSON is split into one row per puzzle.
 * Most methods open the database, run one query or update, and close it again, while
 * getPuzzlesByPuzzleSetId hands back an open cursor. Recording a first solve also raises the
 * puzzle set's finished count and clears the percent-complete cache of SsPuzzleSetRecord.
 */
package com.obvofen.shapeshuffle;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SsPuzzleRecord extends SsDatabaseHelper {

	private Context mContext;
	public SsPuzzleRecord(Context context) {
		super(context, SsDatabase.DATABASE_NAME, null, SsDatabase.DATABASE_VERSION);
		mContext = context;
	}
	
	// add any puzzle set json
	public void loadPuzzleSetJson(int puzzleSetId, String puzzleSetJson) {
		// Expects {"puzzleSet": {"puzzles": [...]}} with an id on each puzzle. Rows are inserted
		// one at a time with no transaction, so a failure part-way keeps the rows already
		// inserted, and any exception is only logged.
		if (puzzleSetJson != null) {
	        SQLiteDatabase db = getWritableDatabase();
	        try {
	        	JSONObject puzzleSet = (JSONObject)new JSONTokener(puzzleSetJson).nextValue();
	        	JSONArray jsonPuzzles = puzzleSet.getJSONObject("puzzleSet").getJSONArray("puzzles");
			    for (int i = 0; i < jsonPuzzles.length(); i++) {
		            JSONObject jsonPuzzle = jsonPuzzles.getJSONObject(i);
		            int puzzleId = jsonPuzzle.getInt("id");
		            ContentValues values = new ContentValues();
		            values.put("puzzle_id", puzzleId);
		            values.put("puzzle_set_id", puzzleSetId);
		            values.put("puzzle_json", jsonPuzzle.toString());
		            db.insert("puzzle_record", null, values);
			    }
	        } catch (Exception e) {
	        	Log.i("ssPuzzle","Exception: " + e.getMessage());
	        }
	        db.close();
		} else {
		    Log.i("ssPuzzle","puzzle set json is empty");
		}
	}
	
	public void updatePuzzleJson(int puzzleSetId, int puzzleId, String puzzleJSON) {
		SQLiteDatabase db = getWritableDatabase();
	    String sql = SsDatabase.PuzzleRecordTable.updatePuzzleJson(puzzleSetId, puzzleId, puzzleJSON);
	    db.execSQL(sql);
	    db.close();
	}
	
	/**
	 * Only set 0 is loaded, from the raw resource, and other ids do nothing. If reading fails,
	 * puzzles stays null and loadPuzzleSetJson only logs it.
	 */
	public void loadPuzzleSet(int puzzleSetId) {
		String puzzles = null;
	    if (puzzleSetId == 0) {
	    	 Resources res = mContext.getResources();
	         String packageName = mContext.getPackageName();
	         int puzzlesResourceId = res.getIdentifier("basepuzzles", "raw", packageName);
	         try {
	             InputStream is = res.openRawResource(puzzlesResourceId);
	             // The buffer is sized by available() and filled by a single read, and the bytes
	             // are decoded with the platform default charset.
	             int size = is.available();
	             // Read the entire resource into a local byte buffer.
	             byte[] buffer = new byte[size];
	             is.read(buffer);
	             is.close();
	             puzzles = new String(buffer);
	         } catch (IOException e) {
	         }
	         loadPuzzleSetJson(puzzleSetId, puzzles);
	    }
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Only rows with no solved_timestamp are updated, so the first solve time sticks, and a repeat
	 * solve updates nothing and is not counted again. The timestamp is in seconds since the epoch.
	 */
	public void setSolveTime(int puzzleSetId, int puzzleId, int timeSeconds) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("solve_time", timeSeconds);
		values.put("solved_timestamp", (System.currentTimeMillis()/1000));
		String where = "puzzle_id = ? AND puzzle_set_id = ? AND solved_timestamp IS NULL";
		String[] args = { String.valueOf(puzzleId), String.valueOf(puzzleSetId) };
		int numUpdated = db.update("puzzle_record", values, where, args);
		if (numUpdated > 0) {
			String sql = SsDatabase.PuzzleSetRecordTable.incrementFinishedPuzzles(puzzleSetId);
			db.execSQL(sql);
			SsPuzzleSetRecord.clearPercentCompleteCache();
		}
		db.close();
	}
	
	/**
	 * Returns the cursor while its database is still open, and the caller owns the cursor and must
	 * close it.
	 */
	public Cursor getPuzzlesByPuzzleSetId(int puzzleSetId) {
		SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
        		"_id",
        		"puzzle_id",
        		"puzzle_set_id",
        		"solve_time"
        	};
        String where = "puzzle_set_id = " + puzzleSetId;
        Cursor c = db.query("puzzle_record", columns, where, null, null, null, null);
        return c;
	}

	/**
	 * cursorPosition is a row position in this same query over the set, which has no ORDER BY, and
	 * the method returns the puzzle id of the row after it. Example: position 2 gives the id at
	 * row 3, and at the last row moveToPosition fails and null comes back.
	 */
	public Integer getNextPuzzleId(int puzzleSetId, int cursorPosition) {
		SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
        		"puzzle_id",
        	};
        String where = "puzzle_set_id = " + puzzleSetId;
        Cursor cursor = db.query("puzzle_record", columns, where, null, null, null, null);
    	Integer nextPuzzleId = null;
    	boolean moved = cursor.moveToPosition(cursorPosition+1);
    	if (moved) {
        	nextPuzzleId = cursor.getInt(cursor.getColumnIndex("puzzle_id"));
    	}
    	cursor.close();
    	db.close();
    	return nextPuzzleId;
	}
	
	// collects the ids stored in the record table
	public HashSet<Integer> getGamesPlayed() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("SELECT id FROM record", null);
		HashSet<Integer> puzzleSets = new HashSet<Integer>();
		// Duplicate ids collapse into a single entry in the HashSet.
		while (c.moveToNext()) {
			puzzleSets.add(c.getInt(0));
		}
		c.close();
		db.close();
		return puzzleSets;
	}
	
}
