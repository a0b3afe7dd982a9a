/*
 * Shows a grid of the puzzles in one puzzle set, picked by an id in the launching intent, and
 * opens the tapped puzzle or the tutorial. If the set is not recorded as installed, it asks the
 * SsWebservice service for it. The result receiver then parses the returned JSON into records,
 * builds the adapter and sets the set's high-water mark to 1. If the set is installed but has no
 * puzzle rows, it loads the set's JSON through SsPuzzleSet and queries again. One cursor, mCursor,
 * is shared with the adapter: loadCursor replaces it, onPause closes it, and onResume queries it
 * again.
 */
package com.obvofen.shapeshuffle.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvofen.shapeshuffle.MusicManager;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsPuzzle;
import com.obvofen.shapeshuffle.SsPuzzleRecord;
import com.obvofen.shapeshuffle.SsPuzzleSet;
import com.obvofen.shapeshuffle.SsPuzzleSetRecord;
import com.obvofen.shapeshuffle.SsSharedPreferences;
import com.obvofen.shapeshuffle.SsWebservice;
import com.obvofen.shapeshuffle.adapters.PuzzleSetPuzzlesAdapter;
import com.obvofen.shapeshuffle.fragments.SsWebserviceResponderFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PuzzleSelectorActivity extends FragmentActivity
{
	
	private static String TAG = "PuzzleSelectorActivity";

	boolean mContinueMusic = true;
	
    public JSONObject mAllPuzzles;

    /**
     * Owned by this activity: loadCursor replaces it, and onPause and onDestroy close it. It is
     * null from onPause until onResume reloads it.
     */
    public Cursor mCursor;
    public PuzzleSetPuzzlesAdapter mPuzzlesAdapter;
    public GridView mPuzzleGrid;
    public int mPuzzleSetId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puzzle_grid);
		ImageButton ib = (ImageButton)findViewById(R.id.backButton);
		// A resource id of 0 removes the button's background.
		ib.setBackgroundResource(0);
		ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		v.setSelected(true);
                finish();
            }
        });
    	
	    mPuzzleGrid = (GridView) findViewById(R.id.puzzleGrid);

	    // Zero means no set id was passed. Then no cursor or adapter is set up, and only the title
	    // lookup and click listener run.
	    mPuzzleSetId = 0;
	    Intent intent = getIntent();
	    if (intent != null)
	    {
	    	Bundle bundle = intent.getExtras();
	    	if (bundle != null)
	    	{
			    mPuzzleSetId = bundle.getInt("ShapeShuffleActivityPuzzleSetId");
	    	}
	    }
	    
	    if (mPuzzleSetId != 0)
	    {
	    	// Check whether the puzzle set has been installed
	    	SsPuzzleSetRecord puzzleSetRecord = new SsPuzzleSetRecord(this);
		    if (!puzzleSetRecord.puzzleSetInstalled(mPuzzleSetId))
			{
				SsWebserviceResponderFragment.getInstance(this);
				// The request carries the service name, the set id and mWebserviceReceiver, which
				// gets the reply.
				Intent service = new Intent(this, SsWebservice.class);
				Bundle params = new Bundle();
				params.putString(".shapeshuffle.SERVICE_NAME", "puzzleSetPuzzles");
				params.putInt("puzzleSetId", mPuzzleSetId);
				service.putExtra(".shapeshuffle.EXTRA_PARAMS", params);
				service.putExtra(".shapeshuffle.EXTRA_RESULT_RECEIVER", mWebserviceReceiver);
				startService(service);
			}
		    else
		    {
			    loadCursor();
		    	// An installed set with no puzzle rows is filled from its JSON, then queried again
		    	// so the adapter sees the new rows.
		    	if (mCursor.getCount() == 0)
		    	{
			    	loadPuzzleSetPuzzles(mPuzzleSetId);
			    	
			    	loadCursor();
		    	}
				mPuzzlesAdapter = new PuzzleSetPuzzlesAdapter(this, mCursor, mPuzzleSetId);
				mPuzzleGrid.setAdapter(mPuzzlesAdapter);
		    }		    
	    }
	    
        // Load puzzle set title
        Resources res = getResources();
        String packageName = getPackageName();
		// Example: set 7 gives title_puzzleset_small_07. For set 0 the name ends in 00, and
		// getIdentifier returns 0 when no drawable has that name.
		String puzzleTitleResourceName = String.format("title_puzzleset_small_%02d", mPuzzleSetId);
        int id = res.getIdentifier(puzzleTitleResourceName, "drawable", packageName);
        ImageView titleImage = (ImageView)findViewById(R.id.puzzleSetTitle);
        titleImage.setImageResource(id);
        
	    mPuzzleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    	{
	    		// For set 1 the grid has an extra tutorial cell first. Position 0 opens the
	    		// tutorial with no extras, and position 3 becomes puzzle index 2.
	    		int puzzlePosition = position;

	    		SharedPreferences globalPrefs = getSharedPreferences(SsSharedPreferences.GLOBAL_PREFERENCES, Context.MODE_PRIVATE);
		    	boolean viewedTutorial = globalPrefs.getBoolean(SsSharedPreferences.VIEWED_TUTORIAL, false);
		    	if (mPuzzleSetId == 1)
		    	{
		    		puzzlePosition--;
		    		if (position == 0)
		    		{
		    			launchTutorial(globalPrefs, null);
		    			return;
		    		}
		    	}
		    	
			    // The high-water mark is stored per set under a key ending in the set id, and
			    // defaults to 1. Index p opens only when the mark is at least p + 1, so with the
			    // default only index 0 opens.
			    String prefName = SsPuzzleSet.PUZZLE_SET_HIGHWATER_IDX + Integer.toString(mPuzzleSetId);
			    SharedPreferences prefs = getSharedPreferences(SsPuzzleSet.PUZZLE_SET_HIGHWATER_PREFS, Context.MODE_PRIVATE);
			    int currentHighwaterIdx = prefs.getInt(prefName, 1);
			    if (currentHighwaterIdx >= puzzlePosition + 1)
			    {
			    	// OK - we have at least completed the previous puzzle and can
			    	// re-run this one.
			    	SsPuzzleSet.incrementHighwaterMark(PuzzleSelectorActivity.this, mPuzzleSetId, puzzlePosition);
					View puzzleNumber = view.findViewById(R.id.puzzleNumber);
			    	// The puzzle id is read from the Integer tag on the tapped cell's number view.
			    	int puzzleId = (Integer) puzzleNumber.getTag();
				    
					SsPuzzleSetRecord puzzleSetRecord = new SsPuzzleSetRecord(PuzzleSelectorActivity.this);
				    int tileSetId = puzzleSetRecord.getTileSetId(mPuzzleSetId);
				    SsPuzzleRecord puzzleRecord = new SsPuzzleRecord(PuzzleSelectorActivity.this);
				    Integer nextPuzzleId = puzzleRecord.getNextPuzzleId(mPuzzleSetId, puzzlePosition);

				    Bundle extras = new Bundle();
					extras.putInt("ShapeShuffleActivityPuzzleSetId", mPuzzleSetId);
			    	extras.putInt("ShapeShuffleActivityPuzzleId", puzzleId);
			    	extras.putInt("ShapeShuffleActivityTileSetId", tileSetId);
				   	extras.putInt("ShapeShuffleActivityPuzzleSetPositionId", puzzlePosition);
				    // When no next id is returned, that extra is left out.
				    if (nextPuzzleId != null)
				    {
				    	extras.putInt("ShapeShuffleActivityNextPuzzleId", nextPuzzleId);
				    }

			    	// If the tutorial has not been viewed, it opens instead of the puzzle and gets
			    	// the same extras.
			    	if (!viewedTutorial)
			    	{
			    		launchTutorial(globalPrefs, extras);
			    	}
			    	else
			    	{
					    Intent intent = new Intent(PuzzleSelectorActivity.this, ShapeShuffleActivity.class);
					    intent.putExtras(extras);
					    PuzzleSelectorActivity.this.startActivity(intent);
			    	}
			    }
			    else
			    {
			    	Toast.makeText(PuzzleSelectorActivity.this, R.string.puzzle_locked, Toast.LENGTH_SHORT).show();
			    }
	    	}

    	});
	}
	
	/**
	 * Marks the tutorial viewed before starting it, so a puzzle tap opens it automatically at most
	 * once. Null extras start it with none, as for the tutorial cell.
	 */
	private void launchTutorial(SharedPreferences prefs, Bundle extras)
	{
    	SharedPreferences.Editor edit = prefs.edit();
    	edit.putBoolean(SsSharedPreferences.VIEWED_TUTORIAL, true);
		edit.commit();

	    Intent intent = new Intent(this, TutorialActivity.class);
	    if (extras != null)
	    {
	    	intent.putExtras(extras);
	    }
	    startActivity(intent);
	}
	
	@Override
	public void onPause() {
	    super.onPause();

	    if (!mContinueMusic)
	    {
    		MusicManager.pause();
	    }
	    
	    if (mCursor != null)
	    {
		    mCursor.close();
	    }
	    // Nulled after closing, so loadCursor and onDestroy do not close the same cursor twice.
	    mCursor = null;
	}	
	
	@Override
	protected void onResume() {
		super.onResume();

		mContinueMusic = false;
		MusicManager.start(this, 1);
		
	    // Refresh current puzzle set
		if (mPuzzlesAdapter != null)
		{
			loadCursor();
	        mPuzzlesAdapter.notifyDataSetChanged();
		}
	}
	
	public int getPuzzleSetId()
	{
		return mPuzzleSetId;
	}
	
	/**
	 * Closes the previous cursor before replacing it and, if an adapter exists, points it at the
	 * new one. Callers that build a new adapter afterwards pass mCursor to it themselves.
	 */
	private void loadCursor()
	{
		if (mCursor != null)
		{
			mCursor.close();
		}
	    SsPuzzleRecord puzzleRecord = new SsPuzzleRecord(this);
    	Cursor c = puzzleRecord.getPuzzlesByPuzzleSetId(mPuzzleSetId);
    	mCursor = c;
    	
    	if (mPuzzlesAdapter != null)
    	{
    		mPuzzlesAdapter.setCursor(mCursor);
    	}
	}
	
	private void loadPuzzleSetPuzzles(int puzzleSetId)
	{
		String puzzleSetJson = SsPuzzleSet.getPuzzleSetJson(this, puzzleSetId);
		// A null JSON string leaves the records unchanged.
		if (puzzleSetJson != null)
			loadPuzzleSetPuzzlesJson(puzzleSetId, puzzleSetJson, false);
	}
	
	/**
	 * Expects an object whose puzzleSet member holds name and puzzles. loadPuzzleSetRecord is true
	 * only for downloaded sets, which also need a set record with the puzzle count, rating, tile
	 * set id and status. A JSONException is logged and ends the method, so no step after the
	 * failing one is stored.
	 */
	private void loadPuzzleSetPuzzlesJson(int puzzleSetId, String puzzleSetJson, boolean loadPuzzleSetRecord)
	{
		try
		{
			// Parse the puzzles
			JSONObject object = (JSONObject)new JSONTokener(puzzleSetJson).nextValue();
			object = object.getJSONObject("puzzleSet");
	        
			JSONArray jsonPuzzles = object.getJSONArray("puzzles");
	        
	        String puzzleSetName = object.getString("name");
			ArrayList<SsPuzzle> puzzles = new ArrayList<SsPuzzle>();
			
			if (loadPuzzleSetRecord)
			{
				SsPuzzleSetRecord puzzleSetRecord = new SsPuzzleSetRecord(this);
				puzzleSetRecord.addPuzzleSet(mPuzzleSetId, jsonPuzzles.length(), object.getInt("rating"), object.getInt("tileSetId"), object.getString("status"));
			}
			
			// Each entry becomes an SsPuzzle. The list is registered with SsPuzzle.addPuzzleSet,
			// and the raw JSON then goes to SsPuzzleRecord.
			for (int i=0; i < jsonPuzzles.length(); i++)
			{
				JSONObject jsonPuzzle = jsonPuzzles.getJSONObject(i); 
				SsPuzzle puzzle = SsPuzzle.createFromJson(this, puzzleSetName, mPuzzleSetId, jsonPuzzle);
				puzzle.getId();
				puzzles.add(puzzle);
			}
			
			SsPuzzle.addPuzzleSet(0, null);
			SsPuzzle.addPuzzleSet(mPuzzleSetId, puzzles);

			SsPuzzleRecord puzzleRecord = new SsPuzzleRecord(this);
			puzzleRecord.loadPuzzleSetJson(mPuzzleSetId, puzzleSetJson);
		}
		catch (JSONException e)
		{
			Log.i("PuzzleSetSelector", "JSON Exception: " + e.getMessage());
		}
	}	

    /**
     * Its Handler is created with the activity, so replies run on the main thread. Only a
     * puzzleSetPuzzles reply that carries a result string is handled, and other replies are
     * dropped.
     */
    private ResultReceiver mWebserviceReceiver = new ResultReceiver(new Handler()) {
    	
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) { 
        	if (resultData != null)
        	{
        		String serviceName = resultData.getString(".shapeshuffle.SERVICE_NAME");
        		// TODO - error handling
        		String result = null;
        		if (resultData.containsKey(".shapeshuffle.REST_RESULT"))
        		{
        			result = resultData.getString(".shapeshuffle.REST_RESULT");
        		}
        		if (serviceName.equals("puzzleSetPuzzles") && result != null)
        		{
        			Log.d("PuzzleSetSelector", result);
        			loadPuzzleSetPuzzlesJson(mPuzzleSetId, result, true);
        			loadCursor();
        			
        			// A new adapter is built here because onCreate builds none for a set that was
        			// not installed.
        			mPuzzlesAdapter = new PuzzleSetPuzzlesAdapter(PuzzleSelectorActivity.this, mCursor, mPuzzleSetId);
    				mPuzzleGrid.setAdapter(mPuzzlesAdapter);
    				
    				// TODO - get from resultData
    				SharedPreferences.Editor ed = getSharedPreferences(SsPuzzleSet.PUZZLE_SET_HIGHWATER_PREFS, Context.MODE_PRIVATE).edit();
    				// A mark of 1 unlocks only the first puzzle in the set.
    				ed.putInt(SsPuzzleSet.PUZZLE_SET_HIGHWATER_IDX + Integer.toString(mPuzzleSetId), 1);
    				ed.commit();
        		}
        	}
        }
    };

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	    // Closes the cursor if the activity is destroyed while it is still open.
	    if (mCursor != null)
	    {
		    mCursor.close();
	    }
	}
}
