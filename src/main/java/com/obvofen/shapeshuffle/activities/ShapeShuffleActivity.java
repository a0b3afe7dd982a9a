package com.obvofen.shapeshuffle.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.obvofen.shapeshuffle.LoginUser;
import com.obvofen.shapeshuffle.MusicManager;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SoundEffectsManager;
import com.obvofen.shapeshuffle.SsActivities;
import com.obvofen.shapeshuffle.SsMultiplayerGame;
import com.obvofen.shapeshuffle.SsPuzzle;
import com.obvofen.shapeshuffle.SsPuzzleRecord;
import com.obvofen.shapeshuffle.SsSolution;
import com.obvofen.shapeshuffle.SsTile;
import com.obvofen.shapeshuffle.SsTileSet;
import com.obvofen.shapeshuffle.SsWebservice;
import com.obvofen.shapeshuffle.UiUtil;
import com.obvofen.shapeshuffle.fragments.BoardFragment;
import com.obvofen.shapeshuffle.fragments.PausedPuzzleDialogFragment;
import com.obvofen.shapeshuffle.fragments.PlayableTileFragment;
import com.obvofen.shapeshuffle.fragments.SavePuzzleDialogFragment;
import com.obvofen.shapeshuffle.fragments.SolvedPuzzleDialogFragment;
import com.obvofen.shapeshuffle.fragments.TimerFragment;

// Requires API Level 13 since we are referencing Display.getSize

@TargetApi(13)
public class ShapeShuffleActivity extends FragmentActivity
{
	// Tag for logging
	private static String TAG = "ShapeShuffleActivity";
	
	// The tile set
    private SsTileSet mTileSet;

    // ID of tile set to use
    private int mTileSetId;
    
    // The puzzle
    private SsPuzzle mPuzzle;
    
    // Whether or not the solution view has been set up
    private boolean mSolutionViewInitialized = false;
    
    // Set the sound effects manager (singleton)
    private SoundEffectsManager mSoundEffects;
    
    // Handle the solution button touch
    private View.OnTouchListener mSolutionTouch = new View.OnTouchListener()
    {
    	@Override
		public boolean onTouch(View view, MotionEvent event)
    	{
    		// The masked action drops the pointer-index bits, so down and up still match during
    		// multi-touch.
    		int action = MotionEventCompat.getActionMasked(event);
    		switch (action)
    		{
    		case MotionEvent.ACTION_DOWN:
    			playSoundEffect(SoundEffectsManager.SOUND_FX_SOLUTION_OPENCLOSE);
    			// Passing false shows only the large solution image, without building the user's
    			// tile thumbnails.
    			displayFullSolution(false);
    			break;
    		case MotionEvent.ACTION_UP:
    			mSolutionLightbox.setVisibility(View.INVISIBLE);
    		}
    		
    		// Consuming ACTION_DOWN by returning true is what makes the matching ACTION_UP reach
    		// this listener and close the lightbox.
    		return true;
		}
    };
    
    // Handle the puzzle back button
    private View.OnClickListener mPuzzleBack = new View.OnClickListener()
    {
    	@Override
		public void onClick(View v)
    	{
    		finish();
    	}
    };

    // Handle the puzzle pause button
    private View.OnClickListener mPuzzlePause = new View.OnClickListener()
    {
    	@Override
		public void onClick(View v)
    	{
    		 pausePuzzle();
    	}
    };

    // Puzzle save button click
    private View.OnClickListener mOnSavePuzzleClick = new View.OnClickListener()
    {
    	@Override
		public void onClick(View btn)
    	{
    		FragmentManager fm = getSupportFragmentManager();
    		FragmentTransaction ft = fm.beginTransaction();
    		
    		SavePuzzleDialogFragment newFragment = new SavePuzzleDialogFragment();
            newFragment.setCancelable(false);
            // This tag must match the lookup in savePuzzle. The dialog cannot be dismissed, so it
            // closes only through savePuzzle.
            ft.add(android.R.id.content, newFragment, "savePuzzleDialog").addToBackStack(null).commit();
    	}
   	};

    /**
     * The Handler is created while the activity is constructed, so results are delivered on the
     * main thread.
     */
    private ResultReceiver mWebserviceReceiver = new ResultReceiver(new Handler())
    {
    	@Override
    	protected void onReceiveResult(int resultCode, Bundle resultData)
    	{
    		String result = resultData.getString(".shapeshuffle.REST_RESULT");
    		
    		Log.d(TAG, result);
    	}
    };

	// ID of the puzzle to show
    private int mPuzzleId = 1;

    // The time it took the user to complete the puzzle
	private int mTime = 0;

    // Keep track of whether the puzzle is paused
    private boolean mPaused = false;

    // Keep track of whether the puzzle is solved
    private boolean mSolved = false;

    // The solution lightbox
    private View mSolutionLightbox = null;

    // The number of tile manipulation operations performed
    private int mNumOperations = 0;

    // The multiplayer game ID if applicable
    private Integer mGameId = null;

    // Keep track of if this puzzle is a multiplayer game
    private boolean mIsMultiplayerGame = false;

    // Keep track of if the puzzle if randomly generated (not coming from a puzzle set)
    private boolean mIsRandom = false;

    // The default puzzle set to use if saving random puzzle
    private int mRandomPuzzleSetId = 14;

    // Handle to the solution tile size
    private int mTileSize;

    // Handle for Facebook UI
    private UiLifecycleHelper uiHelper;

    // Handle the game object if set directly
    private SsMultiplayerGame mGame = null;

    // Handle to puzzle set position so that a puzzle clear can go to next puzzle in set
    private Integer mPuzzleSetPosition = null;

    // Handle to next puzzle ID
    private Integer mNextPuzzleId = null;

    // Set if we should continue music playback
    public boolean mContinueMusic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize facebook UI
        uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback()
        {
            @Override
            public void call(Session session, SessionState state, Exception exception)
            {
                // A non-null postCallback marks a pending Open Graph post, so a session that opens
                // later finishes that post. postToFacebook clears it, so later session-state
                // callbacks do not post again.
                if (state.isOpened() && exception == null && postCallback != null)
                {
                    postToFacebook();
                }
            }
        });

        setContentView(R.layout.activity_shape_shuffle);
        
        // Set the puzzle and tile set
    	int puzzleSetId = 1;
        SsPuzzle puzzle = null;
        int numRandomTiles = 0;
        mTileSetId = 2;
        Intent intent = getIntent();
        if (intent != null)
        {
        	if (intent.hasExtra("ShapeShuffleActivityPuzzleSetId"))
        		puzzleSetId = intent.getIntExtra("ShapeShuffleActivityPuzzleSetId", puzzleSetId);
        	
        	if (intent.hasExtra("ShapeShuffleActivityPuzzleId"))
        		mPuzzleId = intent.getIntExtra("ShapeShuffleActivityPuzzleId", mPuzzleId);
        	
        	if (intent.hasExtra("ShapeShuffleActivityTileSetId"))
        		mTileSetId = intent.getIntExtra("ShapeShuffleActivityTileSetId", mTileSetId);

            if (intent.hasExtra("ShapeShuffleActivityNextPuzzleId"))
                mNextPuzzleId = intent.getIntExtra("ShapeShuffleActivityNextPuzzleId", 0);

            if (intent.hasExtra("ShapeShuffleActivityPuzzleSetPositionId"))
            {
                mPuzzleSetPosition = intent.getIntExtra("ShapeShuffleActivityPuzzleSetPositionId", 0);

                // An explicit next-puzzle extra wins. The record lookup runs only when a set
                // position is given, and uses the set ID read above, so that extra must be read
                // first.
                if (mNextPuzzleId == null)
                {
                    SsPuzzleRecord puzzleRecord = new SsPuzzleRecord(ShapeShuffleActivity.this);
                    mNextPuzzleId = puzzleRecord.getNextPuzzleId(puzzleSetId, mPuzzleSetPosition);
                }
            }

        	Bundle bundle = intent.getExtras();
        	if (bundle != null)
        	{
        		puzzle = bundle.getParcelable("ShapeShuffleActivityPuzzleObject");
        		mGame = bundle.getParcelable("ShapeShuffleActivityGameObject");
                // getInt yields 0 when the key is absent, so whenever a bundle exists mGameId
                // becomes 0 rather than null. Only a positive ID marks a multiplayer game.
                mGameId = bundle.getInt("ShapeShuffleActivityGameId");

                if (mGameId > 0)
                    mIsMultiplayerGame = true;
        	}

            if (intent.hasExtra("ShapeShuffleActivityNumRandomTiles"))
                numRandomTiles = intent.getIntExtra("ShapeShuffleActivityNumRandomTiles", 0);

            if (intent.hasExtra("ShapeShuffleActivityRandomPuzzleSetId"))
                mRandomPuzzleSetId = intent.getIntExtra("ShapeShuffleActivityRandomPuzzleSetId", mRandomPuzzleSetId);
        }

        // If we need to generate a random puzzle
        if (numRandomTiles > 0)
        {
            // Random generation takes precedence even if a puzzle object was also passed in.
            mTileSet = new SsTileSet(this, mTileSetId);
            mPuzzle = new SsPuzzle(mTileSet, this, Integer.valueOf(numRandomTiles));
            mIsRandom = true;
        }
        else if (puzzle == null)
        {
        	mTileSet = new SsTileSet(this, mTileSetId);
            mPuzzle = SsPuzzle.getPuzzle(puzzleSetId, mPuzzleId, this);
        }
        else
        {
        	mPuzzle = puzzle;
        	// A passed puzzle brings its own tile set, and mTileSetId keeps whatever the intent
        	// gave.
        	mTileSet = puzzle.getTileSet();        	
        }
        
        // Every branch above assigns mPuzzle, and the solution bitmap feeds both the small and the
        // large solution images.
        SsSolution puzzleSolution = mPuzzle.getSolution();
        Bitmap puzzleBitmap = puzzleSolution.getBitmap(this);

        // Set the puzzle solution image
        ImageView solutionImg = (ImageView) findViewById(R.id.solutionImg);
        solutionImg.setImageBitmap(puzzleBitmap);
        
        // Get the tile size
        Point point = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        
        int sideBuffer = 32;
        int heightOfUnderTiles = UiUtil.dpToPixels(this, 20);
        
        // Get the device screen size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
        	display.getSize(point);

        	// A tile is one sixth of the screen width, less the strip under the tiles, plus a 32
        	// px side buffer. For example, 720 px wide with 20 dp at 40 px gives (720 - 40 + 32) /
        	// 6 = 118 px.
        	mTileSize = (int) Math.ceil((point.x - heightOfUnderTiles + sideBuffer) / 6);
        }
        else
        {
        	mTileSize = (int) Math.ceil((display.getWidth() - heightOfUnderTiles + sideBuffer) / 6);
        }

        ImageView solutionImgLarge = (ImageView) findViewById(R.id.solutionImgLarge);
        
        solutionImgLarge.setImageBitmap(puzzleBitmap);
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) solutionImg.getLayoutParams();
        // The small solution image is shifted right by one tile width.
        params.leftMargin = mTileSize;
        solutionImg.setLayoutParams(params);
        
        mSolutionLightbox = findViewById(R.id.solutionImgLightbox);
        
        solutionImg.setOnTouchListener(mSolutionTouch);
        
        // Set up puzzle back button
        View btn = findViewById(R.id.btnPuzzleBack);
        btn.setOnClickListener(mPuzzleBack);

        // Set up puzzle pause button
        btn = findViewById(R.id.btnPuzzlePause);
        btn.setOnClickListener(mPuzzlePause);

        // Set up puzzle save button
        if (mIsRandom)
        {
            // Only random puzzles get a save button.
            ImageView saveButton = (ImageView) findViewById(R.id.btnPuzzleSave);
            saveButton.setVisibility(View.VISIBLE);

            saveButton.setOnClickListener(mOnSavePuzzleClick);
        }

        // Instantiates the factory for getting sound effects
        mSoundEffects = SoundEffectsManager.getInstance(this);
    }

    /**
     * Function used to play sound effect
     * @param soundId   The constant representing the sound id
     */
    public void playSoundEffect(int soundId)
    {
        mSoundEffects.playEffect(soundId);
    }

    public Request.Callback postCallback;

    public void postToFacebook()
    {
        Bundle params = new Bundle();
        params.putString("puzzle", "http://api.puzzle-host.example/puzzle/object?puzzleId=" + mPuzzleId);
        params.putString("time", Integer.toString(mTime));

        // The request keeps its own reference to the callback, so clearing the field afterwards
        // does not cancel it.
        Request request = new Request(Session.getActiveSession(), "me/shapeshuffle:solve", params, HttpMethod.POST, postCallback);
        request.executeAsync();

        postCallback = null;
    }

    // Pause the Facebook UI and stop music playback
    @Override
    public void onPause()
    {
        super.onPause();
        uiHelper.onPause();

        // Music stops whenever the activity leaves the foreground and restarts in onResume.
        MusicManager.pause();

        // Save the puzzle or multiplayer game
        SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
        // Exactly one of the two keys is kept, so a later restore can tell a multiplayer game from
        // a plain puzzle. putInt unboxes mGameId, which is safe here because this branch needs a
        // positive ID.
        if (this.isMultiplayerGame())
        {
            ed.putInt("gameId", mGameId);
            ed.remove("puzzleId");
        }
        else
        {
            ed.putInt("puzzleId", mPuzzle.getId());
            ed.remove("gameId");
        }
        // commit writes synchronously, so the record is on disk before the activity can be killed
        // after pausing.
        ed.commit();
    }

    // Resume the Facebook UI and music playback
    @Override
    public void onResume()
    {
        super.onResume();

        // App activation is reported to Facebook on every resume.
        AppEventsLogger.activateApp(this, SsActivities.FACEBOOK_APP_ID);

        uiHelper.onResume();

        MusicManager.start(this, 1);

        // Set up the countdown views
        final TextView tv = (TextView) findViewById(R.id.countdown);
        final View background = findViewById(R.id.countdownBackground);

        // Load the animator
        final AnimationSet countdown = (AnimationSet) AnimationUtils.loadAnimation(this, R.animator.countdown);
        // Each countdown step lasts one second.
        countdown.setDuration(1000);
        countdown.getAnimations().get(0).setAnimationListener(new Animation.AnimationListener()
        {
            // The countdown starts at 3, and each repeat of the first child animation shows one
            // less: 2, then 1.
            private int number = 3;

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Set countdown background to invisible (not view)
                background.setVisibility(View.INVISIBLE);

                // Start the timer
                FragmentManager fm = getSupportFragmentManager();
                TimerFragment timerFragment = (TimerFragment) fm.findFragmentById(R.id.timerFragment);
                timerFragment.startTimer();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                number--;
                tv.setText(String.valueOf(number));
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
                // Set countdown background to visible
                background.setVisibility(View.VISIBLE);
            }
        });

        // Start the timer if the puzzle is in progress
        if (!mSolved && !mPaused)
        {
            FragmentManager fm = getSupportFragmentManager();
            TimerFragment timerFragment = (TimerFragment) fm.findFragmentById(R.id.timerFragment);
            timerFragment.startTimer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // UiLifecycleHelper needs each lifecycle callback forwarded so it can track the Facebook
        // session.
        uiHelper.onSaveInstanceState(outState);
    }
    
    public SsTileSet getTileSet()
    {
    	return mTileSet;
    }

    public int getTileSetId()
    {
    	return mTileSetId;
    }
    
    public SsPuzzle getPuzzle()
    {
    	return mPuzzle;
    }

    /**
     * Handle replay puzzle button
     */
    public void replayPuzzle()
    {
    }

    /**
     * Handle play next puzzle button
     */
    public void playNextPuzzle()
    {
        Intent intent = new Intent(ShapeShuffleActivity.this, ShapeShuffleActivity.class);
        intent.putExtra("ShapeShuffleActivityPuzzleSetId", mPuzzle.getPuzzleSetId());
        intent.putExtra("ShapeShuffleActivityPuzzleId", mNextPuzzleId);
        intent.putExtra("ShapeShuffleActivityPuzzleSetPositionId", mPuzzleSetPosition + 1);
        intent.putExtra("ShapeShuffleActivityTileSetId", mTileSetId);
        startActivity(intent);

        finish();
    }

    /**
     * Handle save puzzle button if app user solution or puzzle solution
     */
    public void savePuzzle()
    {
        // Hide save puzzle dialog fragment
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The star count and the solution choice are read from the dialog before it is removed.
        SavePuzzleDialogFragment frag = (SavePuzzleDialogFragment) fm.findFragmentByTag("savePuzzleDialog");
        int numStars = frag.getNumStars();
        boolean isPuzzleSolution = frag.isPuzzleSolution();

        // Either the generated puzzle itself or the user's board arrangement is uploaded. Both go
        // to the set from getSavePuzzleSetId.
        if (isPuzzleSolution)
            getPuzzle().saveToServer(ShapeShuffleActivity.this, numStars, this.getSavePuzzleSetId());
        else
        {
            BoardFragment boardFragment = (BoardFragment) fm.findFragmentById(R.id.boardFragment);
            boardFragment.getUserSolution().saveToServer(ShapeShuffleActivity.this, numStars, this.getSavePuzzleSetId());
        }

        ft.remove(frag).commit();
    }

    /**
     * Get the puzzle set ID to use when saving random puzzle
     */
    public int getSavePuzzleSetId()
    {
        // This is 14 unless the intent supplied a puzzle set for saving random puzzles.
        return mRandomPuzzleSetId;
    }

    /**
     * Return whether or not the current puzzle is a multiplayer game
     */
    public boolean isMultiplayerGame()
    {
        return mIsMultiplayerGame;
    }

    /**
     * Get the ID of the multiplayer game
     *
     * @return
     *      The ID of the multiplayer game or null if the puzzle is not a multiplayer game
     */
    public Integer getGameId()
    {
        // This is null only when the intent carried no extras bundle. With a bundle it is 0 for a
        // single-player puzzle.
        return mGameId;
    }

    /**
     * Get the game object if set directly
     */
    public SsMultiplayerGame getGame()
    {
        return mGame;
    }

    /**
     * Play the tile selected by the user from a tile set
     *
     * @param   tileId
     *          The ID of the tile selected
     */
    public void playTile(int tileId)
    {
        final FragmentManager fm = getSupportFragmentManager();

        BoardFragment boardFragment = (BoardFragment) fm.findFragmentById(R.id.boardFragment);
        // Capacity is checked before the tile leaves the tray, so a rejected tile stays available
        // to play.
        if (boardFragment.canPlayNewTile())
        {
            // Add the new tile to the user's solution
            PlayableTileFragment playableTileFragment = (PlayableTileFragment) fm.findFragmentById(R.id.playableTileFragment);
            // The tile is looked up by ID in the tray, so it has to be fetched before
            // removeTileById takes it out.
            SsTile selectedTile = playableTileFragment.getTileById(tileId);
            
            // set default rotation to 0 degrees
            selectedTile.setRotation(0);
            
            // Remove the tile from the tile set
            playableTileFragment.removeTileById(tileId);
            
            boardFragment.playTile(selectedTile);
        }
        else
        {
            Toast.makeText(this, R.string.max_tiles_played, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clear a saved puzzle by removing associated preferences
     */
    private void clearSavedGame()
    {
        SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
        ed.remove("puzzleId");
        ed.remove("gameId");

        ed.remove("playedTileIds");
        ed.remove("playedTileRotations");
        ed.remove("selectedTilePosition");
        ed.remove("currentPuzzleTime");
        ed.commit();
    }

    /**
     * Called when the game has been completed by the user and all tiles played
     *
     * @param   timeInSeconds
     *          The total time it took the user to solve the game in seconds
     */
    public void finishGame(int timeInSeconds)
    {
        // Clear any saved game
        clearSavedGame();

        // mTime must be set before any Facebook post, because postToFacebook sends it as the solve
        // time.
        mTime = timeInSeconds;

        if (isMultiplayerGame())
        {
            // Take the turn in multiplayer game
            Intent service = new Intent(this, SsWebservice.class);

            Bundle params = new Bundle();
            params.putString(".shapeshuffle.SERVICE_NAME", "gameCreateTurn");
            params.putString("accessToken", LoginUser.getInstance(this).getSsAccessToken());
            // This branch runs only when mGameId is positive, so unboxing it is safe.
            params.putInt("gameId", getGameId());
            params.putInt("seconds", timeInSeconds);
            service.putExtra(".shapeshuffle.EXTRA_PARAMS", params);
            // The web service reports back through this receiver, which only logs the result.
            service.putExtra(".shapeshuffle.EXTRA_RESULT_RECEIVER", mWebserviceReceiver);

            startService(service);

            // Show puzzle solved popup
            SolvedPuzzleDialogFragment newFragment = new SolvedPuzzleDialogFragment();

            // Set some preferences
            newFragment.setCancelable(false);
            newFragment.setFinishTime(timeInSeconds);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, newFragment).addToBackStack(null).commit();
        }
        else
        {
            if (mIsRandom)
                Toast.makeText(this, "You solved the puzzle. Hit back to generate a new puzzle.", Toast.LENGTH_LONG).show();
            else
            {
                // Record the solve time for stats
                SsPuzzleRecord record = new SsPuzzleRecord(this);
				// The set ID comes from the puzzle object rather than from the intent.
				record.setSolveTime(mPuzzle.getPuzzleSetId(), mPuzzleId, timeInSeconds);

                // Show puzzle solved popup
                SolvedPuzzleDialogFragment newFragment = new SolvedPuzzleDialogFragment();

                // Set some preferences
                newFragment.setCancelable(false);
                newFragment.setFinishTime(mTime);
                // A next puzzle is offered only for a positive ID. Its position is one past the
                // current, so position 4 leads to 5.
                if (mNextPuzzleId != null && mNextPuzzleId > 0) {
                    newFragment.setNextPuzzleId(mNextPuzzleId);
                    newFragment.setNextPuzzlePosition(mPuzzleSetPosition + 1);
                }

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.setTransitionStyle(R.drawable.anim_translate_from_bottom);
                ft.add(android.R.id.content, newFragment).addToBackStack(null).commit();

                // The dialog is added first, then the full solution with the user's tiles is laid
                // out behind it.
                displayFullSolution(true);
            }
        }
    }

    /**
     * Display the full solution view
     *
     */
    private void displayFullSolution(boolean showTiles)
    {
        ImageView userSolutionImg = (ImageView) findViewById(R.id.userSolutionImg);
        ImageView solutionImgLarge = (ImageView) findViewById(R.id.solutionImgLarge);

        // Align the solution puzzles
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userSolutionImg.getLayoutParams();

        // If puzzle solved, update layout for solved border and padding
        if (mSolved)
        {
            // The solved border and padding apply only once setPuzzleSolved has run. That flag is
            // never cleared in this class.
            solutionImgLarge.setBackgroundResource(R.drawable.tile_drawable_large_solved);

            int padding = UiUtil.dpToPixels(this, 12);
            solutionImgLarge.setPadding(padding, padding, padding, padding);
        }

        RelativeLayout.LayoutParams paramsLarge = (RelativeLayout.LayoutParams) solutionImgLarge.getLayoutParams();
        // The large solution copies the user solution image's size, so the two line up side by
        // side.
        paramsLarge.width = params.width;
        paramsLarge.height = params.height;
        solutionImgLarge.setLayoutParams(paramsLarge);

        mSolutionLightbox.setVisibility(View.VISIBLE);

        // Tile thumbnails are built once, and only for a finished puzzle. After that, or for a
        // press-and-hold preview, only the lightbox is shown.
        if (!showTiles || mSolutionViewInitialized)
            return;

        Resources res = getResources();
        String packageName = getPackageName();

        // Display the user solution tiles in smaller images
        FragmentManager fm = getSupportFragmentManager();
        BoardFragment boardFragment = (BoardFragment) fm.findFragmentById(R.id.boardFragment);
        SsSolution puzzleSolution = boardFragment.getUserSolution();
        int numTiles = puzzleSolution.getNumTiles();

        // There are exactly five thumbnail slots, named solutionTile1 to solutionTile5 and found
        // by name. Slots beyond the number of played tiles are hidden.
        for (int i = 1; i <= 5; i++)
        {
            // Get the image view to use to display the tile
            String viewResourceName = "solutionTile";
            viewResourceName += i;
            int resourceId = res.getIdentifier(viewResourceName, "id", packageName);
            ImageView iv = (ImageView) findViewById(resourceId);

            // Set the width and height of the view
            RelativeLayout.LayoutParams tileParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            int tilePadding = UiUtil.dpToPixels(this, 10);
            // Thumbnails are square, 10 dp smaller than a tile. For example, 118 px minus 20 px
            // gives 98 px.
            tileParams.width = mTileSize - tilePadding;
            tileParams.height = tileParams.width;
            iv.setLayoutParams(tileParams);

            if (i <= numTiles)
            {
                // Create a bitmap to draw the tile on
                Bitmap bitmap = Bitmap.createBitmap(mPuzzle.getWidth(), mPuzzle.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Slots are numbered from 1 while solution tiles are indexed from 0.
                SsTile tile = puzzleSolution.getTile(i - 1);

                tile.drawTile(canvas, this);

                iv.setImageBitmap(bitmap);
                iv.setVisibility(View.VISIBLE);
            }
            else
            {
                // Hide the tiles that were unused
                iv.setVisibility(View.INVISIBLE);
            }
        }

        mSolutionViewInitialized = true;
    }

    public void closeGame(int finishSeconds)
    {
        // Set the result if this was a multiplayer game
        if (isMultiplayerGame())
        {
            Intent data = new Intent();
            data.putExtra("gameId", getGameId());
            data.putExtra("seconds", finishSeconds);
            // A result is returned only for multiplayer games, carrying the game ID and the
            // finishing seconds.
            setResult(RESULT_OK, data);
        }

        finish();
    }

    /**
     * Return whether or not the puzzle has been solved
     *
     * @return boolean
     */
    public boolean isPuzzleSolved()
    {
        return mSolved;
    }

    /**
     * Set the puzzle as solved
     */
    public void setPuzzleSolved()
    {
        mSolved = true;
    }

    /**
     * Return whether or not the puzzle is currently paused
     */
    public boolean isPaused()
    {
        return mPaused;
    }

    /**
     * Pause the board field for the player to take a break
     */
    public void pausePuzzle()
    {
        mPaused = true;

        // Stop the timer
        FragmentManager fm = getSupportFragmentManager();
        TimerFragment timerFragment = (TimerFragment) fm.findFragmentById(R.id.timerFragment);
        timerFragment.pauseTimer();

        FragmentTransaction ft = fm.beginTransaction();

        PausedPuzzleDialogFragment newFragment = new PausedPuzzleDialogFragment();
        newFragment.setCancelable(false);
        // unPausePuzzle finds this dialog by the "pausedDialog" tag.
        ft.add(android.R.id.content, newFragment, "pausedDialog").addToBackStack(null).commit();
    }

    /**
     * Un-pause the puzzle so the player can continue playing
     */
    public void unPausePuzzle()
    {
        mPaused = false;

        FragmentManager fm = getSupportFragmentManager();
        TimerFragment timerFragment = (TimerFragment) fm.findFragmentById(R.id.timerFragment);
        timerFragment.startTimer();
        FragmentTransaction ft = fm.beginTransaction();
        // This expects the dialog added by pausePuzzle to still be present.
        ft.remove(fm.findFragmentByTag("pausedDialog")).commit();
    }

    /**
     * Get the number of tile manipulation operations performed
     */
    public int getNumberOfOperations()
    {
        return mNumOperations;
    }

    /**
     * Increment the number of tile manipulation operations
     */
    public void incrementNumberOfOperations()
    {
        mNumOperations++;
    }

    /**
     * Ignore the back button
     */
    @Override
    public void onBackPressed()
    {
        // Do nothing
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from Facebook login or dialogs reach the session through the helper.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }
}
