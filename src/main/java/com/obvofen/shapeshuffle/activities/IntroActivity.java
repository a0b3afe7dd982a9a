/*
 * Runs the title screen: it starts crash reporting, applies the saved audio settings, and starts
 * one background task that ends by revealing the play button. On a first launch, judged by a
 * stored flag, LoadPuzzles writes every base and premium puzzle set into the database and then
 * sets the flag. On later launches UpgradeVersion applies version-based data changes and records
 * the installed version code. Either task then calls showGameButtons on the UI thread. The
 * single-player button opens the puzzle set list and the settings button opens settings.
 */
package com.obvofen.shapeshuffle.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.obvofen.shapeshuffle.MusicManager;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SoundEffectsManager;
import com.obvofen.shapeshuffle.SsActivities;
import com.obvofen.shapeshuffle.SsPuzzleSet;
import com.obvofen.shapeshuffle.SsSharedPreferences;

public class IntroActivity extends FragmentActivity
{
	/**
	 * Starts true, and onResume sets it to false, so onPause pauses the music after any resume.
	 */
	boolean mContinueMusic = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_intro);
		
		// The flag is written only after every set has loaded, so a first load that is cut off
		// runs again on the next launch instead of the upgrade.
		SharedPreferences prefs = getSharedPreferences(SsSharedPreferences.GLOBAL_PREFERENCES, Context.MODE_PRIVATE);
		boolean basePuzzlesLoaded = prefs.getBoolean(SsSharedPreferences.BASE_PUZZLES_LOADED, false);
		
		if (!basePuzzlesLoaded)
		{
			new LoadPuzzles().execute(getApplicationContext());
		}
		else
		{
			new UpgradeVersion().execute(getApplicationContext());
		}
		
	    TextView singlePlayer = (TextView) findViewById(R.id.btnSinglePlayer);
	    singlePlayer.setOnClickListener(new TextView.OnClickListener() {
	        public void onClick(View btn) {
	            Intent intent = new Intent(IntroActivity.this, PuzzleSetSelectorActivity.class);
	            startActivity(intent);
	        }
	    });

	    ImageButton ib = (ImageButton)findViewById(R.id.btnSettings);
	    ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		v.setSelected(true);
                Intent settings = new Intent(IntroActivity.this, SettingsActivity.class);
                IntroActivity.this.startActivity(settings);
            }
        });

	    // The audio managers get the saved on/off settings here, before onResume calls
	    // MusicManager.start.
	    SoundEffectsManager.setGlobalEffectsOn(
	    		SettingsActivity.isOn(this, SettingsActivity.PREFS_AUDIO_EFFECTS)
				);
	    MusicManager.setGlobalMusicOn(
	    		this,
	    		SettingsActivity.isOn(this, SettingsActivity.PREFS_AUDIO_MUSIC)
				);
	}
	
	@Override
	public void onPause() {
	    super.onPause();

	    if (!mContinueMusic)
	    {
    		MusicManager.pause();
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this, SsActivities.FACEBOOK_APP_ID);

		// Clears the selected state that the settings click set, so the button is back to normal
		// on return from settings.
		ImageButton ib = (ImageButton)findViewById(R.id.btnSettings);
		ib.setSelected(false);

		mContinueMusic = false;
		
		MusicManager.start(this, 1);
	}

    private class LoadPuzzles extends AsyncTask<Context, Void, Void>
    {
		/**
		 * Runs on a worker thread. Only the first Context passed to execute is used.
		 */
		@Override
		protected Void doInBackground(Context... context)
		{
			// Base sets load first, then premium sets, one database load per id.
			for (int i = 0; i < SsPuzzleSet.sBasePuzzleSetIds.length; i++)
			{
				SsPuzzleSet.loadInDatabase(context[0], SsPuzzleSet.sBasePuzzleSetIds[i]);
			}

			for (int i = 0; i < SsPuzzleSet.sPremiumPuzzleSetIds.length; i++)
			{
				SsPuzzleSet.loadInDatabase(context[0], SsPuzzleSet.sPremiumPuzzleSetIds[i]);
			}

			return null;
		}	
		
		/**
		 * Runs on the UI thread once loading is done. commit writes synchronously, so the flag is
		 * saved before the buttons appear.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			SharedPreferences.Editor ed = getSharedPreferences(SsSharedPreferences.GLOBAL_PREFERENCES, Context.MODE_PRIVATE).edit();
			ed.putBoolean(SsSharedPreferences.BASE_PUZZLES_LOADED, true);
			ed.commit();

			showGameButtons();
		}
    }

    private class UpgradeVersion extends AsyncTask<Context, Void, Void>
    {
		@Override
		protected Void doInBackground(Context... context)
		{
			SharedPreferences prefs = getSharedPreferences(SsSharedPreferences.GLOBAL_PREFERENCES, Context.MODE_PRIVATE);
			// An install with no stored version counts as version 1 and so gets the reload below.
			int loadedVersion = prefs.getInt(SsSharedPreferences.APP_VERSION_NUMBER, 1);
			try
			{
				// If the package lookup throws NameNotFoundException, both the reload and the
				// version write are skipped, and onPostExecute still shows the buttons.
				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				// Example: stored version 1 with a current version code of 3 runs the reload once
				// and stores 3, so the next launch skips it.
				if (loadedVersion < 2)
				{
					SsPuzzleSet.reloadPuzzleSolution(IntroActivity.this, 14, 486);
				}
				
				// Update version to latest one
				SharedPreferences.Editor ed = getSharedPreferences(SsSharedPreferences.GLOBAL_PREFERENCES, Context.MODE_PRIVATE).edit();
				ed.putInt(SsSharedPreferences.APP_VERSION_NUMBER, info.versionCode);
				ed.commit();
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}

			return null;
		}	
		
		@Override
		protected void onPostExecute(Void result)
		{
			showGameButtons();
		}
    }
    
	/**
	 * Reached only from either task's onPostExecute, so it runs on the UI thread.
	 */
	private void showGameButtons()
	{
		// Slide in the single-player button
		View btn = findViewById(R.id.btnSinglePlayer);
		btn.setVisibility(View.VISIBLE);
		// The button starts one parent-width to the right and ends at its laid-out spot. The
		// overshoot interpolator at tension 0.8 carries it past the end before it settles, over
		// 800 ms.
		TranslateAnimation buttonSlide = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1f,
				Animation.RELATIVE_TO_PARENT, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f);
        buttonSlide.setInterpolator(new OvershootInterpolator(0.8f));
		buttonSlide.setDuration(800);
		btn.startAnimation(buttonSlide);

		// Slide up the logo
		ImageView logo = (ImageView) findViewById(R.id.logo);
		// Moves the logo up by 17% of the parent height. setFillAfter keeps it there after the
		// animation ends, since a view animation does not move the view's real position.
		TranslateAnimation logoSlide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_PARENT, -.17f);
        logoSlide.setInterpolator(new OvershootInterpolator(0.6f));
		logoSlide.setDuration(800);
		logoSlide.setFillAfter(true);
		logo.startAnimation(logoSlide);

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
