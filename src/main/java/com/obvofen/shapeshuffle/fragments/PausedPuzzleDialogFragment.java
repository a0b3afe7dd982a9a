package com.obvofen.shapeshuffle.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.activities.SettingsActivity;
import com.obvofen.shapeshuffle.activities.ShapeShuffleActivity;

/**
 * Pauses the game by stopping the game timer and covering the board.
 */
public class PausedPuzzleDialogFragment extends DialogFragment {

	/**
	 * This listener consumes clicks on the dialog background so that they do not reach the board
	 * underneath.
	 */
	private View.OnClickListener mEmptyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicked on the background and we want nothing to do but lock out
			// the screen by displaying on top of it.
		}
	};

	private View.OnClickListener mMuteListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The tag "on" means mute is currently on, so this click turns music and effects back
			// on and flips the tag. The tag must be set in onCreateView before any click.
			if (((String) v.getTag()).equals("on")) {
				SettingsActivity.toggleMusic(getActivity(), true);
				SettingsActivity.toggleEffects(getActivity(), true);
				v.setBackgroundResource(R.drawable.btn_mute_off);
				v.setTag("off");
				Toast.makeText(getActivity(), R.string.music_sound_on,
						Toast.LENGTH_SHORT).show();
			} else {
				SettingsActivity.toggleMusic(getActivity(), false);
				SettingsActivity.toggleEffects(getActivity(), false);
				v.setBackgroundResource(R.drawable.btn_mute_on);
				v.setTag("on");
				Toast.makeText(getActivity(), R.string.music_sound_off,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Closes the game.
	 */
	private View.OnClickListener mListListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((ShapeShuffleActivity) getActivity()).closeGame(Activity.RESULT_CANCELED);
		}
	};

	/**
	 * Resumes the puzzle and dismisses the dialog.
	 */
	private View.OnClickListener mPlayListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((ShapeShuffleActivity) getActivity()).unPausePuzzle();
			// Resume the timer through the activity before dismissing, since the timer stays
			// stopped while the dialog is shown.
			dismiss();
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_puzzle_paused,
				container, false);

		view.setOnClickListener(mEmptyListener);

		final Button playButton = (Button) view.findViewById(R.id.play);
		playButton.setOnClickListener(mPlayListener);

		final Button puzzleListButton = (Button) view.findViewById(R.id.puzzleList);
		puzzleListButton.setOnClickListener(mListListener);

		final Button muteButton = (Button) view.findViewById(R.id.mute);

		// Shows the Mute button as on only when both music and effects are
		// turned off in the audio preferences.
		if (!SettingsActivity.isOn(getActivity(), SettingsActivity.PREFS_AUDIO_MUSIC)
				&& !SettingsActivity.isOn(getActivity(), SettingsActivity.PREFS_AUDIO_EFFECTS)) {
			muteButton.setBackgroundResource(R.drawable.btn_mute_on);
			muteButton.setTag("on");
		} else {
			muteButton.setBackgroundResource(R.drawable.btn_mute_off);
			muteButton.setTag("off");
		}
		muteButton.setOnClickListener(mMuteListener);

		final TimerFragment timerFragment = (TimerFragment) getFragmentManager()
				.findFragmentById(R.id.timerFragment);
		// The timer stops whenever this view is created, including when it is re-created. Only
		// mPlayListener restarts it.
		timerFragment.stopTimer();

		return view;
	}
}
