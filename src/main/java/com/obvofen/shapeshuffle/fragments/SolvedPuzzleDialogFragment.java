/*
 * Dialog shown when a puzzle is solved. The caller must set the finish time, the next puzzle id
 * and the next position before the view is created, because onCreateView reads them. A single
 * player, or player 1 of a multiplayer game, sees the solve time, a like toggle, a button back to
 * the list, an optional next button and, in single-player games only, a Facebook share button. The
 * other multiplayer player instead sees both times and a won, lost or tied message. Leaving
 * through the next or list buttons first sends the puzzle statistics to SsWebservice in the
 * background.
 */
package com.obvofen.shapeshuffle.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.obvofen.shapeshuffle.LoginUser;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsMultiplayerGame;
import com.obvofen.shapeshuffle.SsPuzzleSet;
import com.obvofen.shapeshuffle.SsWebservice;
import com.obvofen.shapeshuffle.activities.ShapeShuffleActivity;

import java.util.Arrays;

public class SolvedPuzzleDialogFragment extends DialogFragment {
	private int mFinishSeconds;
	
	private int mNumStars = 0;
	/**
	 * 0 means there is no next puzzle; the next button is shown and wired only when this is
	 * positive.
	 */
	private int mNextPuzzleId = 0;
	private int mNextPuzzlePosition = 0;
			
	private OnClickListener mRateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("savepuzzledialog", "numStars:"+mNumStars);
			updateStars();
		}
	};
	
	private OnClickListener mEmptyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	
	private OnClickListener mLikeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the toggle state as "on" or "off"; it starts as "off" in onCreateView,
			// and getStarRating reads it.
			if (v.getTag().equals("off")) {
				v.setBackgroundResource(R.drawable.btn_yes_pressed);
				v.setTag("on");
			}
			else {
				v.setBackgroundResource(R.drawable.btn_yes_normal);
				v.setTag("off");
			}
		}
	};
	private OnClickListener mNextListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
			// The set's highwater mark is raised to the next position before the next puzzle is
			// launched, while the current activity is still available.
			SsPuzzleSet.incrementHighwaterMark(activity, activity.getPuzzle().getPuzzleSetId(), mNextPuzzlePosition);
			
			submitPuzzleStatistics();
			Intent intent = new Intent(activity, ShapeShuffleActivity.class);
			// With CLEAR_TOP, the running ShapeShuffleActivity and anything above it are cleared,
			// so the next puzzle replaces the current game screen instead of stacking on top of
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ShapeShuffleActivityPuzzleSetId", activity.getPuzzle().getPuzzleSetId());
			intent.putExtra("ShapeShuffleActivityPuzzleId", mNextPuzzleId);
			intent.putExtra("ShapeShuffleActivityPuzzleSetPositionId", mNextPuzzlePosition);
			intent.putExtra("ShapeShuffleActivityTileSetId", activity.getTileSetId());
			startActivity(intent);
		}
	};


	private OnClickListener mPuzzleListListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			submitPuzzleStatistics();
			ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
			activity.closeGame(mFinishSeconds);
		}
	};
	
	public SolvedPuzzleDialogFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
		View view;
		
		// For example, 125 seconds gives 2 minutes and 5 seconds, which are shown as "02" and
		// "05".
		int minutes = mFinishSeconds / 60;
		int seconds = mFinishSeconds % 60;
		
		SsMultiplayerGame game = activity.getGame();
		
		boolean isPlayer1 = false;
		// The game object is read only when the game is multiplayer. The current user counts as
		// player 1 when player 1's id equals the logged-in user's id.
		if (activity.isMultiplayerGame()) {
			if (game.getPlayer1().getId().equals(LoginUser.getInstance(activity).getId())) {
				isPlayer1 = true;
			}
		}
		
		if (!activity.isMultiplayerGame() || isPlayer1) {
			view = inflater.inflate(R.layout.dialog_solvedpuzzle, container, false);
			view.setOnClickListener(mEmptyListener);

			TextView minutesText = (TextView) view.findViewById(R.id.minutesSolution);
			minutesText.setText(String.format("%02d", minutes));
			
			TextView secondsText = (TextView) view.findViewById(R.id.secondsSolution);
			secondsText.setText(String.format("%02d",  seconds));
			
			Button ok = (Button) view.findViewById(R.id.returnToPuzzleList);
			ok.setOnClickListener(mPuzzleListListener);
	
			
			Button next = (Button) view.findViewById(R.id.next);
			
			if (mNextPuzzleId > 0) {
				next.setVisibility(View.VISIBLE);
				next.setOnClickListener(mNextListener);
			}
			
			if (!activity.isMultiplayerGame()) {
				ImageView share = (ImageView) view.findViewById(R.id.share);
				share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disables the share button so that repeated taps do not start more
						// requests; nothing here turns it back on.
						v.setClickable(false);
						Session session = Session.getActiveSession();
						
						ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
						
						// Stores the callback on the activity for a later post. Errors are printed
						// to stderr, but the share-complete toast is shown either way.
						activity.postCallback = new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								FacebookRequestError err = response.getError();
								if (err != null) {
									System.err.println(err);
								}
								Toast.makeText(getActivity(), R.string.share_complete, Toast.LENGTH_LONG).show();
							}
						};
	
						// There are three paths. An open session that lacks publish_actions asks
						// for that permission. An open session that already has it posts at once.
						// With no open session, a new one is built with the app id and opened for
						// publishing. In the first and last paths, this listener does not post
						// anything itself.
						if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
							if (!session.getPermissions().contains("publish_actions")) {
								Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, Arrays.asList("publish_actions"));
								session.requestNewPublishPermissions(request);
	
							} else {
								activity.postToFacebook();
							}
						
						} else {
							session = new Session.Builder(activity).setApplicationId(getResources().getString(R.string.app_id)).build();
							Session.setActiveSession(session);
							Session.OpenRequest request = new Session.OpenRequest(activity).setPermissions(Arrays.asList("publish_actions"));
							session.openForPublish(request);
						}
					}
				});
			}
			
			Button like = (Button) view.findViewById(R.id.likePuzzle);
			like.setTag("off");
			like.setOnClickListener(mLikeListener);
		}
		
		else {
			view = inflater.inflate(R.layout.dialog_solvedpuzzle_multiplayer, container, false);

			Log.d("dialog", String.format("%02d", seconds));
			Log.d("dialog", String.format("%02d", minutes));

			TextView minutesText = (TextView) view.findViewById(R.id.minutesYou);
			minutesText.setText(String.format("%02d", minutes));
			
			TextView secondsText = (TextView) view.findViewById(R.id.secondsYou);
			secondsText.setText(String.format("%02d",  seconds));
			
			// The opponent is player 1, because this branch runs only for the user who is not
			// player 1.
			int themFinishSeconds = game.getPlayer1Time();
			int themMinutes = themFinishSeconds / 60;
			int themSeconds = themFinishSeconds % 60;
			
			TextView themMinutesText = (TextView) view.findViewById(R.id.minutesThem);
			themMinutesText.setText(String.format("%02d", themMinutes));
			
			TextView themSecondsText = (TextView) view.findViewById(R.id.secondsThem);
			themSecondsText.setText(String.format("%02d",  themSeconds));
			
			int messageId;
			
			// The lower time wins. For example, 90 seconds against 120 gives you_won, and equal
			// times give you_tied.
			if (mFinishSeconds < themFinishSeconds) {
				messageId = R.string.you_won;
			} 
			
			else if (mFinishSeconds > themFinishSeconds) {
				messageId = R.string.you_lost;

			} else {
				messageId = R.string.you_tied;
			}
						
			TextView gameResult = (TextView) view.findViewById(R.id.gameResult);
			gameResult.setText(messageId);
			
			//close button
			Button button = (Button) view.findViewById(R.id.callToAction1);
			button.setOnClickListener(mPuzzleListListener);

		}

		// Set here for both layouts; the single-player branch has already set it once.
		view.setOnClickListener(mEmptyListener);
		return view;
	}

	public int getStarRating() {
		ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
		// Looks up the like button through the activity's view hierarchy rather than this
		// fragment's view, and returns 1 when its tag is "on", otherwise 0.
		Button like = (Button) activity.findViewById(R.id.likePuzzle);
		return like.getTag().equals("on") ? 1 : 0;
	}

	public boolean isPuzzleSolution() {
		return ((RadioButton) getView().findViewById(R.id.radioPuzzleSolution)).isChecked();
	}

	private void updateStars() {
		Resources res = getActivity().getResources();
		String packageName = getActivity().getPackageName();

		//TODO: make this public constants variables
		for (int i=1; i<=5; i++) {
			String viewResourceName = "stars";
			viewResourceName += i;
			
			int resourceId = res.getIdentifier(viewResourceName, "id", packageName);
			ImageView iv = (ImageView) getView().findViewById(resourceId);
			
			if (i <= mNumStars) {
				iv.setImageResource(R.drawable.btn_star_pressed);
			} else {
				iv.setImageResource(R.drawable.btn_star_normal);
			}
		}
	}
	
	private void submitPuzzleStatistics() {
		ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();

		Intent rIntent = new Intent(activity, SsWebservice.class);
		Bundle data = new Bundle();
		data.putString(".shapeshuffle.SERVICE_NAME", "userAddPuzzleStats");
		
		LoginUser user = LoginUser.getInstance(activity);
		// Statistics are sent only for a logged-in user with a positive user id; otherwise nothing
		// is sent at all.
		if (user.getUserId() > 0) {
			data.putString("accessToken", user.getSsAccessToken());
			data.putInt("puzzleId", activity.getPuzzle().getId());
			data.putInt("seconds", mFinishSeconds);
			data.putInt("numMoves", activity.getNumberOfOperations());
			
			int liked = getStarRating();
			// The puzzlePuzzleRating key is added only when the puzzle was liked, so an unliked
			// puzzle sends no rating.
			if (liked > 0) {
				data.putInt("puzzleRating", liked);
			}
					
			rIntent.putExtra(".shapeshuffle.EXTRA_PARAMS", data);	
			// The receiver ignores the result, so the request is fire-and-forget.
			rIntent.putExtra(".shapeshuffle.EXTRA_RESULT_RECEIVER", new ResultReceiver(new Handler()) {
				protected void onReceiveResult (int rCode, Bundle resultData) {
					//we don't wait for this to finish
				}
			});
			activity.startService(rIntent);
		}
	}
	
	/**
	 * This and the two setters below must be called before the dialog's view is created.
	 */
	public void setFinishTime(int seconds) {
		mFinishSeconds = seconds;
	}
	
	public void setNextPuzzleId(int puzzleId) {
		mNextPuzzleId = puzzleId;
	}
	
	public void setNextPuzzlePosition(int puzzlePosition) {
		mNextPuzzlePosition = puzzlePosition;
	}
}
