/*
 * Reads and writes the puzzle_set and puzzle_record tables through the SsDatabaseHelper base.
 * Almost every method opens its own database handle and closes it before returning.
 * getPuzzlesByPuzzleSetId is the exception: it hands back an open cursor. Percent-complete values
 * are cached in a static table that all instances share, and they stay there until
 * clearPercentCompleteCache is called. Set ids are built into the WHERE clause text as integers.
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
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SsPuzzleSetRecord extends SsDatabaseHelper {

  /**
   * Keyed by puzzle set id. A later change to num_finished or num_puzzles stays invisible here
   * until the cache is cleared.
   */
  static Hashtable<Integer, Integer> sPercentComplete = new Hashtable<Integer, Integer>();

  /**
   * Used only by loadPuzzleSet to reach raw resources.
   */
  private Context mContext;

  public SsPuzzleSetRecord(Context context) {
    super(context, SsDatabase.DATABASE_NAME, null, SsDatabase.DATABASE_VERSION);
    mContext = context;
  }

  /**
   * Copies the first matching row into the given object. When there is no row, the object is left
   * as it was.
   */
  public void loadPuzzleSetObject(SsPuzzleSet puzzleSet) {
    SQLiteDatabase db = getReadableDatabase();

    Cursor cursor = db.query("puzzle_set", null, "puzzle_set_id = " + puzzleSet.getId(), null,
        null, null, null);

    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      puzzleSet.setTileSetId(cursor.getInt(cursor.getColumnIndex("tile_set_id")));
      puzzleSet.setNumPuzzles(cursor.getInt(cursor.getColumnIndex("num_puzzles")));
      puzzleSet.setNumPuzzlesFinished(cursor.getInt(cursor.getColumnIndex("num_finished")));
      puzzleSet.setRating(cursor.getInt(cursor.getColumnIndex("rating")));
      puzzleSet.setStatus(cursor.getString(cursor.getColumnIndex("is_premium")));
      puzzleSet.setPurchased(cursor.getInt(cursor.getColumnIndex("purchased")));

    }

    cursor.close();
    db.close();
  }

  public void setPurchased(int puzzleSetId) {
    SQLiteDatabase db = getWritableDatabase();
    String sql = SsDatabase.PuzzleSetRecordTable.setPurchased(puzzleSetId);
    db.execSQL(sql);
    db.close();
  }

  /**
   * Every new row starts with nothing finished and not purchased. This method does not check for
   * an existing row; puzzleSetInstalled reports whether one exists.
   */
  public void addPuzzleSet(int puzzleSetId, int numPuzzles, int rating, int tileSetId, String isPremium) {
    SQLiteDatabase db = getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put("puzzle_set_id", puzzleSetId);
    values.put("num_finished", 0);
    values.put("num_puzzles", numPuzzles);
    values.put("rating", rating);
    values.put("tile_set_id", tileSetId);
    values.put("is_premium", isPremium);
    values.put("purchased", 0);

    db.insert("puzzle_set", null, values);
    db.close();
  }

  /**
   * True when at least one puzzle_set row has this id.
   */
  public boolean puzzleSetInstalled(int puzzleSetId) {
    SQLiteDatabase db = getWritableDatabase();

    Cursor cursor = db.query("puzzle_set", new String[] { "_id" },
        "puzzle_set_id = " + puzzleSetId, null, null, null, null);

    boolean installed = cursor.getCount() > 0;

    cursor.close();
    db.close();

    return installed;
  }

  /**
   * Inserts one puzzle_record per array element, holding that element's JSON text. Any exception
   * ends the loop and is logged at info level, but rows already inserted remain. Null input does
   * nothing.
   */
  public void loadPuzzleSetJson(int puzzleSetId, String puzzleSetJson) {
    if (puzzleSetJson != null) {
      SQLiteDatabase db = getWritableDatabase();

      try {
        JSONObject obj = (JSONObject) new JSONTokener(puzzleSetJson).nextValue();
        JSONObject puzzleSet = obj.getJSONObject("puzzleSet");

        JSONArray jsonPuzzles = puzzleSet.getJSONArray("puzzles");

        // add the individual puzzle records
        for (int j = 0; j < jsonPuzzles.length(); ++j) {
          JSONObject jsonPuzzle = jsonPuzzles.getJSONObject(j);
          int puzzleId = jsonPuzzle.getInt("id");

          ContentValues values = new ContentValues();
          values.put("puzzle_id", puzzleId);
          values.put("puzzle_set_id", puzzleSetId);
          values.put("puzzle_json", jsonPuzzle.toString());

          // create the puzzle_record
          db.insert("puzzle_record", null, values);
        }
      }
      catch (Exception e) {
        Log.i("ssPuzzle", "Exception: " + e.getMessage());
      }

      db.close();
    }
  }

  /**
   * Only id 0 has any effect: it reads the "basepuzzles" raw resource and inserts its puzzles.
   * Other ids return without change, and an IOException returns before any insert.
   */
  public void loadPuzzleSet(int puzzleSetId) {

    // puzzlesetid == 0 is base puzzle set
    if (puzzleSetId == 0) {
      String json = null;
      Resources res = mContext.getResources();
      String packageName = mContext.getPackageName();

      // load the basepuzzles raw resource
      int puzzlesResourceId = res.getIdentifier("basepuzzles", "raw", packageName);
      try {
        InputStream is = res.openRawResource(puzzlesResourceId);
        int size = is.available();

        // Read the entire resource into a local byte buffer.
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        // Convert the buffer into a string.
        json = new String(buffer);

      }
      catch (IOException ex) {
        return;
      }

      loadPuzzleSetJson(puzzleSetId, json);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  /**
   * The caller owns the returned cursor and must close it. The database is left open here so the
   * cursor stays readable.
   */
  public Cursor getPuzzlesByPuzzleSetId(int puzzleSetId) {
    SQLiteDatabase db = getReadableDatabase();

    Cursor cursor = db.query("puzzle_record", new String[] { "_id", "puzzle_id",
        "puzzle_set_id",
        "solve_time" }, "puzzle_set_id = " + puzzleSetId, null, null, null, null);

    return cursor;

  }

  public static void clearPercentCompleteCache() {
    sPercentComplete.clear();
  }

  /**
   * Served from the cache when possible. Otherwise the value is the floor of finished over total
   * as a percentage: for example, 3 of 8 gives 37.5, stored as 37. With 0 of 0 the quotient is
   * NaN, which the cast turns into 0.
   */
  public int getPercentComplete(int puzzleSetId) {
    Integer percentComplete = sPercentComplete.get(puzzleSetId);
    if (percentComplete != null) { return percentComplete.intValue(); }

    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("SELECT num_finished, num_puzzles"
        + " FROM puzzle_set WHERE puzzle_set_id = "
        + puzzleSetId, null);

    // 0 when the set has no row.
    percentComplete = 0;
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      int numFinished = cursor.getInt(cursor.getColumnIndex("num_finished"));
      int numPuzzles = cursor.getInt(cursor.getColumnIndex("num_puzzles"));
      percentComplete = (int) Math.floor(((double) numFinished / numPuzzles) * 100.0);
    }

    Log.d("db", String.format("percent complete: %d (%d)", percentComplete, puzzleSetId));

    cursor.close();
    db.close();

    // A missing row is cached as 0 too, so a set inserted later still reads 0 until the cache is
    // cleared.
    sPercentComplete.put(puzzleSetId, percentComplete);
    return percentComplete.intValue();
  }

  /**
   * Returns 0 when the set has no row.
   */
  public int getRating(int puzzleSetId) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("SELECT rating FROM puzzle_set"
        + " WHERE puzzle_set_id = " + puzzleSetId, null);

    int rating = 0;
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      rating = cursor.getInt(cursor.getColumnIndex("rating"));
    }
    cursor.close();
    db.close();
    return rating;

  }

  /**
   * Returns 0 when the set has no row.
   */
  public int getTileSetId(int puzzleSetId) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("SELECT tile_set_id FROM puzzle_set"
        + " WHERE puzzle_set_id = " + puzzleSetId, null);

    int tileSetId = 0;
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      tileSetId = cursor.getInt(cursor.getColumnIndex("tile_set_id"));
    }
    cursor.close();
    db.close();
    return tileSetId;

  }

}
