/*
 * Shows how-to instructions by loading a bundled HTML page into a web view, with a back button
 * that finishes the activity. Resume logs an app-activation event and starts the music, and pause
 * pauses it once onResume has cleared the continue flag.
 */
package com.obvofen.shapeshuffle.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.facebook.AppEventsLogger;
import com.obvofen.shapeshuffle.MusicManager;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsActivities;

public class HowToActivity extends FragmentActivity
{
	boolean mContinueMusic = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howto);
		
		WebView w = (WebView) findViewById(R.id.webview);
		// The android_asset path reads the page from the packaged assets, so no network is needed.
		w.loadUrl("file:///android_asset/howto/howto.html");

	    findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		v.setSelected(true);
                finish();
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

		// Only after this does onPause pause the music.
		mContinueMusic = false;

		MusicManager.start(this, 1);
	}

}
