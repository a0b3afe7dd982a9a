/*
 * Shows a running minutes:seconds puzzle clock and keeps its count across pauses and restarts.
 * Elapsed time is the seconds carried in mStartSeconds plus the time since mStartTime on the
 * uptime clock. A self-rescheduling Runnable on a Handler refreshes the two text views once per
 * second while mRunning is set. pauseTimer folds the current total into the carried seconds,
 * onPause saves the total to activity preferences, and onResume restores it when the saved puzzle
 * or game id matches the current one.
 */
package com.obvofen.shapeshuffle.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.activities.ShapeShuffleActivity;

public class TimerFragment extends Fragment {
    private boolean mRunning = false;
    /**
     * Seconds accumulated before the current run began; set by pauseTimer and restored from
     * preferences in onResume.
     */
    private int mStartSeconds = 0;
    /**
     * Uptime in milliseconds when the current run began; it uses the same clock that
     * Handler.postAtTime expects.
     */
    private long mStartTime = 0;
    private Handler mTimerHandler = new Handler();

    private TextView mMinutesTextView;
    private TextView mSecondsTextView;

    private Runnable mUpdateTimerTask = new Runnable() {

        @Override
        public void run() {
            long start = mStartTime;
            int seconds = getElapsedSeconds();
            // Calculate minutes
            int minutes = seconds / 60;
            // Keep only the seconds within the current minute
            seconds = seconds % 60;

            if (mRunning) {
                mMinutesTextView.setText(minutes < 10 ? "0" + minutes : "" + minutes);
                mSecondsTextView.setText(seconds < 10 ? "0" + seconds : "" + seconds);
            }

            // Schedule the next update at the start of the next whole second
            long post_at_time = start + ((minutes * 60) + seconds + 1) * 1000 - (mStartSeconds * 1000);
            // The task reposts itself whether or not mRunning is set, so only removeCallbacks ends
            // the loop.
            mTimerHandler.postAtTime(mUpdateTimerTask, post_at_time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_timer, container, false);

        mMinutesTextView = (TextView) v.findViewById(R.id.minutes);
        mSecondsTextView = (TextView) v.findViewById(R.id.seconds);

        return v;
    }

    public void startTimer() {

        // Restarts the run clock, so counting resumes from the carried mStartSeconds.
        mStartTime = SystemClock.uptimeMillis();

        showTime(getElapsedSeconds());

        mRunning = true;
        mTimerHandler.postDelayed(mUpdateTimerTask, 100);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Removing first leaves a single pending copy of the task after the repost.
        mTimerHandler.removeCallbacks(mUpdateTimerTask);
        mTimerHandler.postDelayed(mUpdateTimerTask, 100);
    }

    public int stopTimer() {
        mRunning = false;
        mTimerHandler.removeCallbacks(mUpdateTimerTask);
        // Same total as getElapsedSeconds, computed after the task is cancelled.
        return (int) ((SystemClock.uptimeMillis() - mStartTime + (mStartSeconds * 1000)) / 1000);
    }

    public void pauseTimer() {
        // Keeping the total as the new base lets a later startTimer continue from it.
        mStartSeconds = this.stopTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        mTimerHandler.removeCallbacks(mUpdateTimerTask);

        // Save the elapsed puzzle time
        SharedPreferences.Editor ed = this.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        // While stopped, the carried base already holds the whole time.
        int seconds = mRunning ? getElapsedSeconds() : mStartSeconds;
        ed.putInt("currentPuzzleTime", seconds);
        ed.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = this.getActivity().getPreferences(Context.MODE_PRIVATE);

        ShapeShuffleActivity activity = (ShapeShuffleActivity) this.getActivity();

        // Time spent away is not counted; only the carried seconds survive a pause.
        mStartTime = SystemClock.uptimeMillis();

        if (!activity.isPuzzleSolved() && !activity.isPaused()) {

            int puzzleId = prefs.getInt("puzzleId", 0);
            int gameId = prefs.getInt("gameId", 0);

            // Saved ids default to 0 when none exist, so the saved time is restored only for a
            // matching positive puzzle or game id.
            if ((puzzleId > 0 && activity.getPuzzle().getId() == puzzleId) ||
                    (gameId > 0 && activity.getGameId() == gameId)) {

                int currentPuzzleTime = prefs.getInt("currentPuzzleTime", 0);
                mStartSeconds = currentPuzzleTime;
            }

            showTime(getElapsedSeconds());
        }
    }

    private int getElapsedSeconds() {
        // Integer division truncates: base 65 s plus 1500 ms gives (1500 + 65000) / 1000 = 66.
        return (int) ((SystemClock.uptimeMillis() - mStartTime + (mStartSeconds * 1000)) / 1000);
    }

    private void showTime(int seconds) {
        int minutes = seconds / 60;
        seconds = seconds % 60;
        // Pads to two digits: 125 s shows "02" and "05"; 100 or more minutes show three digits.
        mMinutesTextView.setText(minutes < 10 ? "0" + minutes : "" + minutes);
        mSecondsTextView.setText(seconds < 10 ? "0" + seconds : "" + seconds);
    }
}
