/*
 * Shows a six-page swipeable tutorial with a row of progress dots and a close control, and
 * restarts the background music on resume. The pager adapter creates one fragment per page, each
 * drawing a page image it finds by name. As the page-change listener, the same adapter highlights
 * the dot of the selected page. Closing returns to the puzzle screen with the extras this activity
 * was started with, or simply finishes when there were none.
 */
package com.obvofen.shapeshuffle.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.AppEventsLogger;
import com.obvofen.shapeshuffle.MusicManager;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsActivities;

public class TutorialActivity extends FragmentActivity {
    private TutorialPagerAdapter mAdapter;

    /**
     * Pages are numbered 0 to NUM_PAGES - 1, and both the dot view ids and the page images are
     * looked up by that number, so a resource must exist for each page.
     */
    public static int NUM_PAGES = 6;

    // Extras bundle needed to navigate back to the puzzle we just came from
    private Bundle mExtras;
    //When true, the music is not paused in onPause
    boolean mContinueMusic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        mAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), this);

        ViewPager pager = (ViewPager)findViewById(R.id.pager);

        pager.setOnPageChangeListener(mAdapter);
        pager.setAdapter(mAdapter);
        View closeView = this.findViewById(R.id.close);

        closeView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                // mExtras is read at click time, by which point onCreate has already set it.
                if (mExtras != null) {
                    Intent intent = new Intent(TutorialActivity.this, ShapeShuffleActivity.class);
                    intent.putExtras(mExtras);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });

        Intent intent = getIntent();
        // getExtras returns null when the intent carried no extras, and the close handler then
        // just finishes.
        mExtras = intent.getExtras();

    }

    @Override
    public void onPause(){
        super.onPause();

        //pause the music
        if (mContinueMusic == false)
            MusicManager.pause();
    }

    @Override
    public void onResume(){
        // Because each resume clears the flag, a later pause stops the music unless the flag is
        // true by then; start is called with 1 on every resume.
        super.onResume();
        AppEventsLogger.activateApp(this, SsActivities.FACEBOOK_APP_ID);
        // Reset this flag
        mContinueMusic = false;
        // Restart the music when this activity resumes
        MusicManager.start(this, 1);
    }

    public class TutorialPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
        private Activity mActivity;

        public TutorialPagerAdapter(FragmentManager fm, Activity activity) {
            super(fm);
            mActivity = activity;
        }

        @Override
        public Fragment getItem(int i) {
            // This method is called when showing image i
            // Create a new fragment whose image is i
            return TutorialPageListFragment.newInstance(i);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public void onPageScrolled(int i, float v, int i2){
        }

        @Override
        public void onPageSelected(int pageNum){
            // Resolves the ids progressDot0 to progressDot5 by name on every page change and
            // updates each dot in turn.
            Resources res = mActivity.getResources();
            String packageName = mActivity.getPackageName();
            int dotResourceId = 0;
            ImageView iv = null;

            // Highlight the progress dot of the selected page
            for (int curPage = 0; curPage < NUM_PAGES; curPage++) {
                // For example, selecting page 2 gives progressDot2 the active image and the other
                // five dots the inactive one.
                dotResourceId = res.getIdentifier(String.format("progressDot%d", curPage), "id", packageName);
                iv = (ImageView)mActivity.findViewById(dotResourceId);

                if (pageNum == curPage)
                    iv.setImageResource(R.drawable.ic_carousel_active);
                else
                    iv.setImageResource((R.drawable.ic_carousel_inactive));
            }
        }

        @Override
        public void onPageScrollStateChanged(int i){
        }
    }

    // Tutorial Page ListFragment
    public static class TutorialPageListFragment extends ListFragment {
        private int mPageNum;

        /**
         * The page number is passed in the arguments bundle, which the framework keeps when it
         * recreates the fragment.
         */
        public static TutorialPageListFragment newInstance(int num) {
            TutorialPageListFragment f = new TutorialPageListFragment();

            // Supply pageNum input as an argument.
            Bundle args = new Bundle();
            args.putInt("pageNum", num);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to page 0 when no arguments were set.
            mPageNum = getArguments() != null ? getArguments().getInt("pageNum") : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_tutorial_page, container, false);

            Resources res = getActivity().getResources();
            String packageName = getActivity().getPackageName();
            // For page 3 this looks up the drawable tutorial_page_03; a missing name yields 0,
            // which leaves the page with no background.
            int tutorialImageId = res.getIdentifier(String.format("tutorial_page_%02d", mPageNum), "drawable", packageName);

            v.setBackgroundResource(tutorialImageId);

            return v;
        }
    }
}
