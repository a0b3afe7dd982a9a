/*
 * Dialog for saving a puzzle. Tapping one of four star images sets a rating in mNumStars and
 * redraws the stars, and the OK button calls the hosting ShapeShuffleActivity's savePuzzle and
 * then dismisses the dialog. While the dialog's view exists, the activity can read the rating and
 * the solution choice back through getNumStars and isPuzzleSolution.
 */
package com.obvofen.shapeshuffle.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.activities.ShapeShuffleActivity;

public class SavePuzzleDialogFragment extends DialogFragment {
	/**
	 * Ranges from 0 to 4, where 0 means no star has been tapped yet.
	 */
	private int mNumStars = 0;

	/**
	 * Setting a listener makes the root view clickable, so taps on empty parts of the dialog are
	 * consumed and do nothing.
	 */
	private OnClickListener mEmptyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	private OnClickListener mRateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any other view id leaves mNumStars unchanged, but the stars are still redrawn.
			switch (v.getId()) {
			case R.id.stars1:
				mNumStars = 1;
				break;
			case R.id.stars2:
				mNumStars = 2;
				break;
			case R.id.stars3:
				mNumStars = 3;
				break;
			case R.id.stars4:
				mNumStars = 4;
				break;
			}
			
			Log.d("savepuzzledialog", "numStars:"+mNumStars);
			updateStars();
		}		
	};
	
	private OnClickListener mOkListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
			activity.savePuzzle();
			dismiss();
		}
	};
	
	public SavePuzzleDialogFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_save_puzzle, container, false);
		view.setOnClickListener(mEmptyListener);
		
		Button button = (Button) view.findViewById(R.id.ok);
		button.setOnClickListener(mOkListener);

		view.findViewById(R.id.stars1).setOnClickListener(mRateListener);
		view.findViewById(R.id.stars2).setOnClickListener(mRateListener);
		view.findViewById(R.id.stars3).setOnClickListener(mRateListener);
		view.findViewById(R.id.stars4).setOnClickListener(mRateListener);
		
		return view;
	}

	public int getNumStars() {
		return mNumStars;
	}
	
	public boolean isPuzzleSolution() {
		// Works only after onCreateView, because getView() is null before then.
		return ((RadioButton) getView().findViewById(R.id.radioPuzzleSolution)).isChecked();
	}

	private void updateStars() {
		Resources res = getActivity().getResources();
		String packageName = getActivity().getPackageName();

		//TODO: make this public constants variables
		for (int i=1; i<=4; i++) {
			String viewResourceName = "stars";
			viewResourceName += i;
			
			// Resolves the ids stars1 to stars4 by name. For example, with mNumStars = 2, stars1
			// and stars2 are drawn filled and stars3 and stars4 are drawn empty.
			int resourceId = res.getIdentifier(viewResourceName, "id", packageName);
			ImageView iv = (ImageView) getView().findViewById(resourceId);
			
			if (i <= mNumStars) {
				iv.setImageResource(R.drawable.ic_rating_important);
			} else {
				iv.setImageResource(R.drawable.ic_rating_not_important);
			}
		}
	}
}
