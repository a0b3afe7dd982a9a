package com.obvofen.shapeshuffle.activities;

import android.app.ExpandableListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import com.facebook.AppEventsLogger;
import com.obvofen.shapeshuffle.MusicManager;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SoundEffectsManager;
import com.obvofen.shapeshuffle.SsActivities;
import com.obvofen.shapeshuffle.adapters.SettingsAdapter;

import java.util.ArrayList;

/**
 * Settings screen with three always-expanded groups (Audio, Help, About); also holds the static
 * helpers that read and persist the audio switches.
 */
public class SettingsActivity extends ExpandableListActivity {
    public static String PREFS_AUDIO = "audioPrefs";
    /**
     * Key names are built from the file name, e.g. "audioPrefs" + "Music" gives "audioPrefsMusic";
     * both keys live in the "audioPrefs" file.
     */
    public static String PREFS_AUDIO_MUSIC = PREFS_AUDIO + "Music";
    public static String PREFS_AUDIO_EFFECTS = PREFS_AUDIO + "Effects";


    SettingsAdapter mAdapter;
    boolean mContinueMusic = true;          // This is used to prevent music from stopping if they go from one activity to another in the app

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        String[] groupItems = getResources().getStringArray(R.array.settings_groups);


        ArrayList<Object> childItems = new ArrayList<Object>();


        // Audio
        ArrayList<String[]> items = new ArrayList<String[]>();
        // Child order within each group must match the childPosition cases in onChildClick.
        items.add(getResources().getStringArray(R.array.settings_audio_music));
        items.add(getResources().getStringArray(R.array.settings_audio_sound));
        // Groups are added Audio, Help, About, which is the order onChildClick expects as
        // groupPosition 0, 1 and 2.
        childItems.add(items);


        // Help
        items = new ArrayList<String[]>();
        items.add(getResources().getStringArray(R.array.settings_help_howto));
        items.add(getResources().getStringArray(R.array.settings_help_feedback));
        items.add(getResources().getStringArray(R.array.settings_help_tutorial));
        childItems.add(items);


        // About
        items = new ArrayList<String[]>();
        items.add(getResources().getStringArray(R.array.settings_about_about));
        items.add(getResources().getStringArray(R.array.settings_about_rate));
        childItems.add(items);


        mAdapter = new SettingsAdapter(this, groupItems, childItems);
        setListAdapter(mAdapter);

        ExpandableListView view = getExpandableListView();

        // Keep lists expanded
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            view.expandGroup(i);
        }

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                finish();
            }
        });
    }

    // Do not automatically pause music if application goes from one activity to another
    @Override
    public void onPause() {
        super.onPause();

        if (!mContinueMusic) {
            MusicManager.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(this, SsActivities.FACEBOOK_APP_ID);


        // Cleared on every resume, so the next onPause pauses the music unless the flag is set
        // back to true before leaving.
        mContinueMusic = false;

        MusicManager.start(this, 1);
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        switch (groupPosition) {
            // Returning false leaves the click unconsumed; the toggles call onMusicToggleClicked
            // and onEffectsToggleClicked instead.
            case 0: // Audio
                // Not handled here (this is for the toggle buttons)
                return false;
            case 1:
                switch (childPosition) {
                    case 0: // How To
                        Intent intent = new Intent(this, HowToActivity.class);
                        startActivity(intent);
                        break;
                    case 1: // Send Feedback
                        String[] address = {"feedback@studio.example"};
                        String subject = getResources().getString(R.string.settings_help_send_feedback_subject);
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, address);
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.setType("text/plain");

                        startActivity(intent);
                        break;
                    case 2: // Tutorial
                        intent = new Intent(this, TutorialActivity.class);
                        startActivity(intent);
                        break;
                }
                break;
            case 2:
                switch (childPosition) {
                    case 0: // About
                        Intent intent = new Intent(this, AboutActivity.class);
                        startActivity(intent);
                        break;
                    case 1: // Rate Application!
                        // Open the store app, falling back to the web page
                        try {
                            String url = "market://details?id=com.obvofen.shapeshuffle";
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent1);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            String url = "https://play.google.com/store/apps/details?id=com.obvofen.shapeshuffle";
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent1);
                        }
                        break;
                }
                break;

        }

        // Every row outside Audio counts as handled, including positions that match no case.
        return true;
    }


    /**
     * Used to detect if the user turned an audio preference (music or effects) on or off
     */
    public static boolean isOn(Context context, String preferenceName) {
        // The same file name must be used by isOn, toggleMusic and toggleEffects.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_AUDIO, Context.MODE_PRIVATE);
        // A key that was never written reads as true, so a fresh install starts with music and
        // effects on.
        return prefs.getBoolean(preferenceName, true);  // On by default
    }

    public static void toggleMusic(Context context, boolean isChecked) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_AUDIO, Context.MODE_PRIVATE);

        // Save what was selected so if you close the application it will stay this way
        SharedPreferences.Editor ed = prefs.edit();
        // commit writes synchronously before the session setting changes, so the stored value
        // survives an immediate close.
        ed.putBoolean(PREFS_AUDIO_MUSIC, isChecked);
        ed.commit();

        // Set for current session
        MusicManager.setGlobalMusicOn(context, isChecked);
    }

    public static void toggleEffects(Context context, boolean isChecked) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_AUDIO, Context.MODE_PRIVATE);

        // Save what was selected so if you close the application it will stay this way
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(PREFS_AUDIO_EFFECTS, isChecked);
        ed.commit();

        // Set for current session
        SoundEffectsManager.setGlobalEffectsOn(isChecked);
    }

    /**
     * Toggle music on or off from sound preferences screen
     */
    public void onMusicToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();

        toggleMusic(this, on);
    }

    /**
     * Toggle effects on or off from sound preferences screen
     */
    public void onEffectsToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();

        toggleEffects(this, on);
    }


}
