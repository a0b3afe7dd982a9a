/*
 * Shows the about screen: a back button closes it, and the studio text, studio logo and
 * social-page logo each open a web page through a view intent in whatever app handles it. On
 * resume it logs an app-activation event and starts the music. On pause it pauses the music once
 * onResume has cleared the continue flag.
 */
package com.obvofen.shapeshuffle.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.AppEventsLogger;
import com.obvofen.shapeshuffle.MusicManager;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsActivities;

public class AboutActivity extends FragmentActivity
{
	/**
	 * Read in onPause. It starts true, and onResume sets it to false, so only a pause that follows
	 * a resume pauses the music.
	 */
	boolean mContinueMusic = true;
	
	/**
	 * One listener shared by the studio name and logo views, so both open the same page.
	 */
	private View.OnClickListener mSlyClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent webpage = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse("http://www.studio.example");
			webpage.setData(u);

			startActivity(webpage);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about); 
	    // Sets the selected state on the button, then finishes, which returns to the screen below
	    // on the back stack.
	    findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		v.setSelected(true);
                finish();
            }
        });
		findViewById(R.id.obvofen_com).setOnClickListener(mSlyClick);
		findViewById(R.id.obvofen_com_logo).setOnClickListener(mSlyClick);
		findViewById(R.id.facebookLogo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent webpage = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse("http://www.facebook.com/ExampleGame");
				webpage.setData(u);

				startActivity(webpage);
			}
		});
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

		mContinueMusic = false;
		MusicManager.start(this, 1);
	}

}
