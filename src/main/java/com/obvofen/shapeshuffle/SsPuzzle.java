/*
 * Models one puzzle as a tile set plus the ordered tiles of its correct solution, at a fixed 400
 * by 400 size. Puzzles come from a JSON record in the puzzle_record table (getPuzzle, then
 * createFromJson), from a random generator that drops tiles which make no visible difference, or
 * from a parcel. A static map keyed by puzzle set id holds lists registered through addPuzzleSet
 * and is shared by every caller in the process. As a Parcelable, the solution is flattened into
 * comma-separated id and rotation strings with the tile set written after them, so override colors
 * are restored only once the tile set is read.
 */
package com.obvofen.shapeshuffle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// a puzzle contains a tile set and a correct solution
public class SsPuzzle implements Parcelable {

	private SsTileSet mTileSet;
	private SsSolution mCorrectSolution;
        private int      mId;
        private int        mPuzzleSetId = 0;
        private static int PUZZLE_WIDTH  = 400;
        private static int PUZZLE_HEIGHT = 400;
	private static String TAG = "SsPuzzle";
	/**
	 * Filled only through addPuzzleSet, so getPuzzlesBySetId returns null for a set id never
	 * added.
	 */
	private static HashMap<Integer, ArrayList<SsPuzzle>> sPuzzleSets = new HashMap<Integer, ArrayList<SsPuzzle>>();
	
	/**
	 * Tiles are added in tileIds order, each taking its override color from tileSet, so tileSet
	 * must hold every id. A null tileIds gives an empty solution, as in createFromJson.
	 */
	public SsPuzzle(int id, int puzzleSetId, ArrayList<Integer> tileIds, SsTileSet tileSet) {
	    mId = id;
	    mPuzzleSetId = puzzleSetId;
	    mCorrectSolution = new SsSolution(this);
	    if (tileIds != null) {
		    for (int i=0; i < tileIds.size(); i++) {
			SsTile tile = new SsTile(tileIds.get(i));
			// Looks the tile up by id rather than by index, so the tile set's own order does not
			// matter here.
			Integer override = tileSet.getTileById(tileIds.get(i)).getOverrideColor();
			tile.setOverrideColor(override);
			mCorrectSolution.addTile(i, tile);
		    }
	    }
    
	    mTileSet = tileSet;
	}
	
	/**
	 * A null count falls back to five tiles. Each tile gets a random rotation of 0 to 3 quarter
	 * turns.
	 */
	public SsPuzzle(SsTileSet tileSet, Context context, Integer numPuzzleTiles) {
	    mId = 0; // randomly generated puzzles have no id
	    mTileSet = tileSet;
	    mCorrectSolution = new SsSolution(this);
	    Random generator = new Random(System.currentTimeMillis());
		
	    // generate a random selection of tiles and place them in the solution
	    int numPuzzleTilesValue;
	    if (numPuzzleTiles == null) {
	    	numPuzzleTilesValue = 5;
	    } else {
	    	numPuzzleTilesValue = numPuzzleTiles;
	    }
	    // generate one extra tile, which is removed again at the end
	    int numGeneratedTiles = numPuzzleTilesValue + 1;
	    ArrayList<Integer> tileIds = new ArrayList<Integer>(numGeneratedTiles);
		// Tiles are drawn by index into the tile set, retrying until an index not yet in tileIds
		// comes up, so the solution holds distinct tile set entries.
		int maxSize = tileSet.getNumberOfTiles();
		for (int i=0; i < numGeneratedTiles; i++) {
			int index;
			while (true) {
			    index = generator.nextInt(maxSize);
			    if (tileIds.indexOf(index) == -1)
			    	break;
			}
		    SsTile tileSetTile = mTileSet.getTile(index);
		    SsTile tile = new SsTile(tileSetTile.getId());
		    tile.setOverrideColor(tileSetTile.getOverrideColor());
		    int rotation = generator.nextInt(4);
		    tile.setRotation(rotation);
		    mCorrectSolution.addTile(i, tile);
		    tileIds.add(index);
		}
		// render the full solution to compare against
		Bitmap solutionBitmap = mCorrectSolution.getBitmap(context);
		
		ArrayList<Integer> removeIds = new ArrayList<Integer>();
		// first figure out which tiles don't do anything
		for (int i = 0; i < numGeneratedTiles; i++) {
		    // Each tile is taken out, the picture is rendered again and compared with the full
		    // one, and the tile is put back in the same slot, so every test runs with all other
		    // tiles present.
		    SsTile trial = mCorrectSolution.getTile(i);
		    mCorrectSolution.removeTile(i);
		    Bitmap trialBitmap = mCorrectSolution.getBitmap(context);
		    if (SsSolution.sameBitmap(solutionBitmap, trialBitmap, null)) {
			// the picture looks the same without this tile
			removeIds.add(i);
		    }
		    mCorrectSolution.addTile(i, trial);
		}
		
		// Removes from the highest index down so earlier removals do not shift slots still waiting
		// in removeIds. Example: with removeIds [1, 4], slot 4 goes first, then slot 1.
		for (int i = removeIds.size()-1; i >=0;i--) {
			mCorrectSolution.removeTile(removeIds.get(i));
		}
		
		// drop any tiles beyond the requested count
		for (int i = mCorrectSolution.getNumTiles()-1; i >=0;i--) {
			// Example: asking for 5 generates 6 tiles. If none was dropped as redundant, slot 5 is
			// removed here, and if one was, all 5 remaining tiles stay.
			if (i >= numPuzzleTilesValue) {
				mCorrectSolution.removeTile(i);
			} else { 
				mCorrectSolution.getTile(i);
			}
		}

	}
	
	/**
	 * Loads the stored JSON for one puzzle by set and puzzle id and builds the puzzle through
	 * createFromJson, passing the set id as its string id argument. Returns null when the
	 * tokenizer throws a JSONException.
	 */
	public static SsPuzzle getPuzzle(int puzzleSetId, int puzzleId, Context context) {
		// get the puzzle json from the record class
		SsPuzzleRecord puzzleRecord = new SsPuzzleRecord(context);
		String[] columns = { "puzzle_json" };
		String where = "puzzle_id = " + puzzleId + " and puzzle_set_id = " + puzzleSetId;
		SQLiteDatabase db = puzzleRecord.getReadableDatabase();
		Cursor c = db.query("puzzle_record", columns, where, null, null, null, null);
		c.moveToFirst();
		String puzzleJSON = c.getString(c.getColumnIndex("puzzle_json"));
		c.close();
		db.close();
		SsPuzzle puzzleObject = null;
		
		// provide the json to the puzzle
        try {
    		JSONObject puzzle = (JSONObject)new JSONTokener(puzzleJSON).nextValue();
        	puzzleObject = SsPuzzle.createFromJson(context, String.valueOf(puzzleSetId), puzzleSetId, puzzle);
        } catch (JSONException e) {
        	Log.e("ssPuzzle","JSON Exception: " + e.getMessage());
        }
        return puzzleObject;
	}
	
	public static ArrayList<SsPuzzle> getPuzzlesBySetId(int puzzleSetId, Context context) {
	    return sPuzzleSets.get(puzzleSetId);
	}
	
	public int getPuzzleSetId() {
	    return mPuzzleSetId;
	}
	
	public static void addPuzzleSet(int puzzleSetId, ArrayList<SsPuzzle> puzzles) {
	    sPuzzleSets.put(puzzleSetId, puzzles);
	}
	
	/**
	 * Expects an object with id, tileSetId and a tiles array whose entries carry id and rotation.
	 * A JSONException part-way returns the puzzle with the tiles added so far, or null if the
	 * failure came before the puzzle was built.
	 */
	public static SsPuzzle createFromJson(Context context, String id, int puzzleSetId, JSONObject jsonPuzzle) {
		SsPuzzle puzzle = null; 
		try {
		
			int puzzleId = jsonPuzzle.getInt("id"); // 123
			int tileSetId = jsonPuzzle.getInt("tileSetId"); // 456
			SsTileSet tileSet = new SsTileSet(context, tileSetId);
			puzzle = new SsPuzzle(puzzleId, puzzleSetId, null, tileSet);
			SsSolution solution = puzzle.getSolution();
			
			JSONArray jsonTiles = jsonPuzzle.getJSONArray("tiles");
		    for (int j = 0; j < jsonTiles.length(); j++) {
		    	JSONObject jsonTile = jsonTiles.getJSONObject(j);
		    	int tileId = jsonTile.getInt("id"); // 0
		    	SsTile tileSetTile = tileSet.getTileById(tileId);
		    	SsTile tile = new SsTile(tileId);
				// A tile missing from the tile set is still added, but without an override color.
				if (tileSetTile == null) {
					Log.d(TAG, String.format("didn't find tile %d in tile set %d", tileId, tileSetId));
				} else {
		    		tile.setOverrideColor(tileSetTile.getOverrideColor());
				}
				int rotation = jsonTile.getInt("rotation"); // 0 which is the same as saying rotate 0 degrees
				// Rotation is accepted either as quarter turns or as degrees, so 2 and 180 both
				// become setRotation(2). Zero or any other value leaves the tile's default
				// rotation.
				switch (rotation) {
					case 90:
					case 1:
						tile.setRotation(1);
						break;
					case 180:
					case 2:
						tile.setRotation(2);
						break;
					case 270:
					case 3:
						tile.setRotation(3);
						break;
					default:
						break;
				}
					
		    	solution.addTile(j, tile);
		    }
		} catch (JSONException e) {
			Log.e("ssPuzzle","JSON Exception: " + e.getMessage());
		} 
		
		return puzzle;
	}
	
	public void saveToServer(Context context, Integer numRatingStars, int puzzleSetId) {
	    mCorrectSolution.saveToServer(context, numRatingStars, puzzleSetId);
	}
	
	/**
	 * Joins the solution's tile ids in order, so tiles 3, 7 and 12 give "3,7,12". No tiles give an
	 * empty string, which the Parcel constructor checks for.
	 */
	private String getTileIdsString() {
	    String ids = new String();
	    if (mCorrectSolution.getNumTiles() > 0) {
		for (int i = 0; i < mCorrectSolution.getNumTiles(); i++) {
		    if (i > 0) {
		    	ids += ",";
		    }
		    ids += mCorrectSolution.getTile(i).getId();
		}
	    }
	    return ids;
	}
	
	/**
	 * Writes rotations in degrees from getRotationDegrees, such as "0,90,270", and the Parcel
	 * constructor reads them back through setRotationDegrees.
	 */
	private String getTileRotationsString() {
	    String rotations = new String();
	    if (mCorrectSolution.getNumTiles() > 0) {
		for (int i = 0; i < mCorrectSolution.getNumTiles(); i++) {
		    if (i > 0) {
		    	rotations += ",";
		    }
		    rotations += mCorrectSolution.getTile(i).getRotationDegrees(); 
		}
	    }
	    return rotations;
	}
	
	public int getId() {
	    return mId;
	}
	
	public SsTileSet getTileSet() {
		return mTileSet;
	}
	
	public int getWidth() {
		return PUZZLE_WIDTH;
	}
	
	public int getHeight() {
		return PUZZLE_HEIGHT;
	}
	
	public SsSolution getSolution() {
		return mCorrectSolution;
	}
	
	/**
	 * Delegates to SsSolution.equals, so that method decides what counts as correct.
	 */
	public boolean isCorrectSolution(SsSolution solution) {
		return mCorrectSolution.equals(solution);
	}
	
    public static final Parcelable.Creator<SsPuzzle> CREATOR
    = new Parcelable.Creator<SsPuzzle>() {
	@Override
	public SsPuzzle createFromParcel(Parcel in) {
	    return new SsPuzzle(in);
	}
	
	@Override
	public SsPuzzle[] newArray(int size) {
	    return new SsPuzzle[size]; 
	}
    };
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
    	// The two ids, two comma strings, then the tile set. The Parcel constructor reads them in
    	// this order.
    	out.writeInt(mId);
    	out.writeInt(mPuzzleSetId);
    	out.writeString(getTileIdsString());
    	out.writeString(getTileRotationsString());
    	mTileSet.writeToParcel(out, flags);
	}
	
    private SsPuzzle(Parcel in) {
	mCorrectSolution = new SsSolution(this);
    	mId = in.readInt();
    	mPuzzleSetId = in.readInt();
    	String tileIdsString = in.readString();
    	String tileRotationsString = in.readString();
    	// Splitting an empty string yields one empty element, so the empty case is mapped to no
    	// tiles instead of reaching parseInt.
    	String[] tileIds = tileIdsString.isEmpty() ? new String[0] : tileIdsString.split(",");
    	String[] tileRotations = tileRotationsString.split(",");
    	for (int i=0; i < tileIds.length; i++) {
    	    SsTile tile = new SsTile(Integer.parseInt(tileIds[i]));
    	    // Covers a rotations list shorter than the ids list, in which case a tile with no
    	    // entry keeps its default rotation.
    	    if (i < tileRotations.length)
    	    {
    		tile.setRotationDegrees(Integer.parseInt(tileRotations[i]));
    	    }
		    mCorrectSolution.addTile(i, tile);
    	}
    	// The tile set follows the two strings in the parcel, so colors can be copied only after
    	// this read.
    	mTileSet = new SsTileSet(in);

    	// set the color for each tile
	for (int i=0; i<tileIds.length; i++) {
	    int id = Integer.parseInt(tileIds[i]);
	    // Colors are matched by tile id between the solution and the tile set.
	    mCorrectSolution.getTileById(id).setOverrideColor(mTileSet.getTileById(id).getOverrideColor());
	}
	
    }

}
