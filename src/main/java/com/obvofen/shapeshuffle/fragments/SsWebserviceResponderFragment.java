/*
 * A fragment with no view, found or added under TAG, that owns a ResultReceiver to be handed to
 * web service calls. Each result is passed to onRESTResult, which acts according to the service
 * name stored in the result bundle. A puzzle set is parsed and stored, a saved puzzle shows a
 * toast, and a login initialises the LoginUser and reports back to the activity. The host activity
 * is cast to PuzzleSelectorActivity or IntroActivity depending on which service answered.
 */
package com.obvofen.shapeshuffle.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.obvofen.shapeshuffle.LoginUser;
import com.obvofen.shapeshuffle.SsActivities;
import com.obvofen.shapeshuffle.SsPuzzle;
import com.obvofen.shapeshuffle.activities.IntroActivity;
import com.obvofen.shapeshuffle.activities.PuzzleSelectorActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SsWebserviceResponderFragment extends Fragment {
	public static final String TAG = "SsWebserviceResponderFragment";
	
	private ResultReceiver mReceiver;
	private static SsWebserviceResponderFragment sFragment = null;
	
	
	/**
	 * Reuses the fragment already registered under TAG, or else adds a new one. commit only
	 * schedules the add, so a new instance is returned before it is attached, and its
	 * getActivity() may still be null.
	 */
	public static SsWebserviceResponderFragment getInstance(FragmentActivity activity) {
		SsWebserviceResponderFragment responder = (SsWebserviceResponderFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);

		if (responder == null) {
			Log.i(TAG, "creating the responder gragment");
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			
			responder = new SsWebserviceResponderFragment();
			ft.add(responder, TAG);
			
			ft.commit();
		}
		
		return responder;
	}
	
	public SsWebserviceResponderFragment() {
		// Handler() binds to the looper of the thread that runs the constructor, so results are
		// delivered on that thread.
		mReceiver = new ResultReceiver(new Handler()) {
			protected void onReceiveResult (int rCode, Bundle resultData) {
				// A bundle with no REST result is still passed on, with a null result.
				if (resultData != null && resultData.containsKey(".shapeshuffle.REST_RESULT")) {
					onRESTResult(rCode, resultData.getString(".shapeshuffle.REST_RESULT"), resultData);
				}
				else {
					onRESTResult(rCode, null, resultData);
				}
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public ResultReceiver getResultReceiver() {
		return mReceiver;
	}
	
	public void onRESTResult(int code, String result, Bundle resultData) {
		// Expects resultData to carry the service name; a null bundle or a missing name would
		// throw here.
		String serviceName = resultData.getString(".shapeshuffle.SERVICE_NAME");
		
		if (serviceName.equals("puzzleSetPuzzles")) {
			PuzzleSelectorActivity puzzleSelectorActivity = (PuzzleSelectorActivity) getActivity();
			
			try {
				// Expects the response to be a JSON object holding a puzzleSet object with name,
				// id and puzzles fields.
				JSONObject jsonObj = (JSONObject) new JSONTokener(result).nextValue();
				JSONObject puzzleSetObj = jsonObj.getJSONObject("puzzleSet");			
				
				String puzzleSetName = puzzleSetObj.getString("name");
				JSONArray puzzleArray = puzzleSetObj.getJSONArray("puzzles");
				ArrayList<SsPuzzle> puzzles = new ArrayList<SsPuzzle>(puzzleArray.length());

				//TODO: it's quite possible the puzzles come back in some random order
				for (int i=0; i<puzzleArray.length(); i++) {
					JSONObject puzzleObj = puzzleArray.getJSONObject(i);
					// Every puzzle is built with the set's name and the value 1.
					SsPuzzle puzzle = SsPuzzle.createFromJson(getActivity(), puzzleSetName, 1, puzzleObj);

					int puzzleId = puzzle.getId();

					Log.i("responder", "adding puzzle with id "+puzzleId);
					// Kept in the order the server sends them.
					puzzles.add(puzzle);
				}

				SsPuzzle.getPuzzlesBySetId(0, puzzleSelectorActivity);
		
				// The parsed list is stored under the id taken from the JSON. If any JSONException
				// is thrown earlier, nothing is stored.
				SsPuzzle.addPuzzleSet(puzzleSetObj.getInt("id"), puzzles);

			} catch (JSONException e) {
				Log.i(TAG, "JSON Exception: "+e.getMessage());
			}
			

			
		}
		
		else if (serviceName.equals("puzzleSetAddPuzzle")) {
			// The fragment may have no activity when the result arrives, so the toast is skipped
			// in that case.
			if (this.getActivity() != null) {
				Toast.makeText(this.getActivity(), "Puzzle Saved!", Toast.LENGTH_LONG).show();			
			}
		}
		
		else if (serviceName.equals("authLogin")) {
			// Assumes IntroActivity is the host when a login result arrives.
			IntroActivity introActivity = (IntroActivity) getActivity();		
			
			LoginUser user = LoginUser.getInstance(introActivity);
			// The raw response string is handed to the user object before the login is reported.
			user.initShapeShuffleUser(introActivity, result);
			
			// Reports the login to IntroActivity under the login request code, with RESULT_OK and no
			// data.
			introActivity.onActivityResult(SsActivities.LoginActivity.ACTIVITY_ID, Activity.RESULT_OK, null);
		}
		
		// Runs for every service name, including names that match none of the branches above.
		Log.i(TAG, "onRESTResult");
		Log.i(TAG, "result: "+result);
	}
}
