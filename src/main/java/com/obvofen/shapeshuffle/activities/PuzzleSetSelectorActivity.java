/*
 * Shows the puzzle sets as a list and either opens a set's puzzle list or starts an in-app
 * purchase for a locked premium set. onCreate builds the adapter, which loads every set from the
 * database, and then starts the billing helper. When setup succeeds, the helper queries the
 * inventory. The inventory listener stores the result and has the adapter mark sets already owned
 * on the store as purchased. Purchases started from a row return through onActivityResult to the
 * helper, whose callback records the purchase and unlocks that row in place.
 */
package com.obvofen.shapeshuffle.activities;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.obvofen.shapeshuffle.LoginUser;
import com.obvofen.shapeshuffle.MusicManager;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsActivities;
import com.obvofen.shapeshuffle.SsPuzzleSet;
import com.obvofen.shapeshuffle.SsPuzzleSetRecord;
import com.obvofen.shapeshuffle.UiUtil;
import com.obvofen.util.IabHelper;
import com.obvofen.util.IabResult;
import com.obvofen.util.Inventory;
import com.obvofen.util.Purchase;

import java.util.Hashtable;

public class PuzzleSetSelectorActivity extends ListActivity {
	private static String TAG =  PuzzleSetSelectorActivity.class.getSimpleName( );

	static final int NUM_PUZZLE_SETS = 4;

	/**
	 * Billing helper created in onCreate and disposed and nulled in onDestroy; onActivityResult
	 * and the purchase flow both depend on it.
	 */
	private IabHelper mHelper;

	private PuzzleSetArrayAdapter mPuzzleSetAdapter;
	private ListView mPuzzleSetListView;
	
	/**
	 * On failure the user only sees a toast and mInventory stays null. On success the inventory is
	 * stored before loadPremium runs, because loadPremium reads the field rather than its
	 * argument.
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener( ) {
		public void onQueryInventoryFinished( IabResult result, Inventory inventory ) {
			if ( result.isFailure( ) ) {
				Toast.makeText( PuzzleSetSelectorActivity.this, R.string.shape_store_unavailable, Toast.LENGTH_LONG ).show( );
			} else {
				PuzzleSetSelectorActivity.this.mInventory = inventory;
				// The adapter is built in onCreate before setup starts, so it is normally present
				// by the time this callback fires.
				if ( PuzzleSetSelectorActivity.this.mPuzzleSetAdapter != null ) {
					PuzzleSetSelectorActivity.this.mPuzzleSetAdapter.loadPremium( mInventory );
				}
			}
		}
	};

	/**
	 * Starts true. onResume sets it to false, so onPause pauses the music only after a resume has
	 * run.
	 */
	boolean mContinueMusic = true;
	private Inventory mInventory = null;
	private LoginUser mLoginUser = null;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.fragment_puzzleset_pager );

		mLoginUser = LoginUser.getInstance(this);
		// A user id of 0 is treated as not logged in; the result receiver only logs the reply and
		// does not block list setup.
		if (mLoginUser.getUserId() == 0) {
			mLoginUser.logIntoShapeShuffle(this, new ResultReceiver(new Handler(  )) {
				@Override
				protected void onReceiveResult( int resultCode, Bundle resultData ) {
					Log.d(TAG, "response from login");
				}
			});
		}

		mPuzzleSetAdapter = new PuzzleSetArrayAdapter( this, 0, SsPuzzleSet.sAllPuzzleSetIds );
		mPuzzleSetListView = getListView( );
		mPuzzleSetListView.setAdapter( mPuzzleSetAdapter );

		Resources res = getResources( );
		// The billing public key is the four string resources joined in order, with no separators.
		String base64EncodedPublicKey = String.format( "%s%s%s%s",
				res.getString( R.string.key_one ), res.getString( R.string.key_two ),
				res.getString( R.string.key_three ), res.getString( R.string.key_four ) );

		mHelper = new IabHelper( this, base64EncodedPublicKey );

		// The inventory query runs only after setup succeeds. If setup fails, no sets are marked
		// as purchased from the store.
		mHelper.startSetup( new IabHelper.OnIabSetupFinishedListener( ) {
			public void onIabSetupFinished( IabResult result ) {
				if ( result.isSuccess( ) ) {
					mHelper.queryInventoryAsync( mGotInventoryListener );
				}
			}
		} );

		ImageButton backButton = (ImageButton)findViewById( R.id.backButton );
		// Clears the button's background drawable and leaves only its image.
		backButton.setBackgroundResource( 0 );
		backButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
	  			v.setSelected( true );
				PuzzleSetSelectorActivity.this.finish( );
			}
		} );

		ImageButton settingsButton = (ImageButton)findViewById( R.id.btnSettings );
		settingsButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
	  			v.setSelected( true );
				Intent settings = new Intent ( PuzzleSetSelectorActivity.this, SettingsActivity.class );
				PuzzleSetSelectorActivity.this.startActivity( settings );
			}
		} );
	}
	
	public Inventory getInventory( ) {
		return mInventory;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Pass on the activity result to the helper for handling
		if ( mHelper != null && !mHelper.handleActivityResult( requestCode, resultCode, data ) ) {
			super.onActivityResult( requestCode, resultCode, data );
		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy( ) {
		super.onDestroy( );

		if ( mHelper != null ) {
			mHelper.dispose( );
		}
		mHelper = null;
	}

	@Override
	public void onPause( ) {
		super.onPause( );
		if ( !mContinueMusic ) {
			MusicManager.pause( );
		}
	}

	@Override
	public void onResume( ) {
		super.onResume( );

		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp( this, SsActivities.FACEBOOK_APP_ID );

		ImageButton settingsButton = (ImageButton)findViewById( R.id.btnSettings );
		// Clears the selected state that the click listener set before opening settings.
		settingsButton.setSelected( false );

		// Rebinds the rows so percent complete, which getView reads fresh from the record each
		// time, reflects progress made in other screens.
		mPuzzleSetAdapter.notifyDataSetChanged( );

		mContinueMusic = false;
		MusicManager.start( this, 1 );
	}
	
	/**
	 * Binds one row per puzzle set id. Sets are loaded once in the constructor and kept by id, and
	 * the same sets are shared by the row views and the click handler.
	 */
	private class PuzzleSetArrayAdapter extends ArrayAdapter<Integer> {
		private Context mContext;
		private Integer[] mPuzzleSetIds;
		/**
		 * Maps difficulty rating 1–3 to the drawable id of its rating tab.
		 */
		private Hashtable<Integer, Integer> mRatingIds = new Hashtable<Integer,Integer>( );
		private Hashtable<Integer, SsPuzzleSet> mPuzzleSets = new Hashtable<Integer,SsPuzzleSet>( );
		/**
		 * Indexed by rating. Slot 0 is never read, because only ratings 1–3 have an entry in
		 * mRatingIds.
		 */
		private Integer[] mDifficultyNames = {
			0,
			R.string.puzzleset_difficulty_easy,
			R.string.puzzleset_difficulty_medium,
			R.string.puzzleset_difficulty_hard
			};
		/**
		 * Width in dp of the rating tab for each rating, using the same indexing as
		 * mDifficultyNames.
		 */
		private Integer[] mDifficultyDps = {
			0,
			76,
			116,
			92
			};

		public PuzzleSetArrayAdapter( Context context, int textViewResourceId, Integer[] objects ) {
			super( context, textViewResourceId, objects );

			mContext = context;
			mPuzzleSetIds = objects;
			
			// Each set is loaded from the database once here. A repeated id would replace the
			// earlier entry in mPuzzleSets.
			for ( int i = 0; i < objects.length; i++ ) {
				int puzzleSetId = mPuzzleSetIds[ i ];
				
				SsPuzzleSet puzzleSet = new SsPuzzleSet( puzzleSetId );
				puzzleSet.loadFromDatabase( PuzzleSetSelectorActivity.this );
				mPuzzleSets.put( puzzleSetId, puzzleSet );
			}

			Resources res = mContext.getResources( );
			String packageName = mContext.getPackageName( );
			
			for ( int i = 1; i <= 3; i++ ) {
				// Builds the names tab_puzzleset_rating_01 to _03 and looks each one up at run
				// time as a drawable in this package.
				String puzzleSetRating = String.format( "tab_puzzleset_rating_%02d", i );
				int id = res.getIdentifier( puzzleSetRating, "drawable", packageName );
				mRatingIds.put( i, id );
			}
		}

		// For those premium sets which have been purchased (e.g. on another device), mark them as purchased.
		public void loadPremium( Inventory inventory ) {
			SsPuzzleSetRecord puzzleSetRecord = new SsPuzzleSetRecord( PuzzleSetSelectorActivity.this );

			for( int i = 0; i < mPuzzleSetIds.length; i++ ) {
				int puzzleSetId = mPuzzleSetIds[ i ];
				SsPuzzleSet puzzleSet = mPuzzleSets.get( puzzleSetId );
				String productId = puzzleSet.getProductId( );
				
				Log.d( TAG, String.format( "Checking to see if %s is purchased" , productId ) );

				if ( puzzleSet.isPremiumSet( ) && !puzzleSet.isPurchased( ) && mInventory.hasPurchase(productId) ) {
					Log.d( TAG, String.format( "Marking %s (%d) as purchased." , productId, puzzleSetId ) );
					puzzleSetRecord.setPurchased( puzzleSetId );
					puzzleSet.setPurchased( 1 );
				}
			}
		}

		@TargetApi(13) // Required for setAlpha method.
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			ViewHolder holder;
			if ( convertView == null ) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				convertView = inflater.inflate( R.layout.puzzleset_pager_item, parent, false );

				holder = new ViewHolder( );
				holder.puzzleSetBtn = (Button)convertView.findViewById( R.id.puzzleSetBtn );
				holder.puzzleSetTitle = (ImageView)convertView.findViewById( R.id.puzzleSetTitle );
				holder.percentComplete = (TextView)convertView.findViewById( R.id.puzzleSetPercentComplete );
				holder.puzzleSetRating = (TextView)convertView.findViewById( R.id.puzzleSetRating );
				holder.puzzleSetLock = (RelativeLayout)convertView.findViewById( R.id.puzzleSetLock );

				convertView.setTag( holder );
			} else {
				holder = (ViewHolder) convertView.getTag( );
			}

			if ( Build.VERSION.SDK_INT >= 13 ) {
				holder.puzzleSetBtn.setAlpha( 1.0f );
				holder.puzzleSetTitle.setAlpha( 1.0f );
				holder.puzzleSetRating.setAlpha( 1.0f );
				holder.percentComplete.setAlpha( 1.0f );
			}
			holder.puzzleSetLock.setVisibility( RelativeLayout.INVISIBLE );

			int puzzleSetId = mPuzzleSetIds[ position ];

			SsPuzzleSet puzzleSet = mPuzzleSets.get( puzzleSetId );

			// Only reload the background image when the recycled view showed a different set
			Integer puzzleSetIdExisting = (Integer) holder.puzzleSetBtn.getTag( );
			// The comparison unboxes the stored tag, so it compares values. A new view has no tag
			// yet, so its background always loads.
			if ( puzzleSetIdExisting == null || puzzleSetIdExisting != puzzleSetId ) {
				holder.puzzleSetBtn.setBackgroundResource( puzzleSet.getMainImageResourceId( ) );
			}

			// The button's tag holds the set id, which both the background check above and the
			// click handler read.
			holder.puzzleSetBtn.setTag( puzzleSetId );
			holder.puzzleSetBtn.setOnClickListener( mPuzzleSetClick );
			holder.puzzleSetBtn.setSelected( false );

			holder.puzzleSetTitle.setImageResource( puzzleSet.getLargeTitleResourceId( ) );

			SsPuzzleSetRecord puzzleSetRecord = new SsPuzzleSetRecord( mContext );
			int percentComplete = puzzleSetRecord.getPercentComplete( puzzleSetId );
			holder.percentComplete.setText( String.valueOf( percentComplete ) + "%" );
			holder.percentComplete.setTextColor( Color.parseColor( "#4A4A4A" ) );
			
			int rating = puzzleSet.getRating( );
			Integer id = mRatingIds.get( rating );
			// A rating outside 1–3 has no entry, so the rating tab keeps its previous look. This
			// also keeps the two array lookups below in range. For example, rating 2 gets drawable
			// _02, the medium label and a width of 116 dp.
			if ( id != null ) {
				holder.puzzleSetRating.setBackgroundResource( id );
				holder.puzzleSetRating.setText( mDifficultyNames[ rating ] );

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.puzzleSetRating.getLayoutParams( );
				params.width = UiUtil.dpToPixels( mContext, mDifficultyDps[ rating ] );

				holder.puzzleSetRating.setLayoutParams( params );
			}
			
			if ( puzzleSet.isPremiumSet( ) && !puzzleSet.isPurchased( ) ) {
				if ( Build.VERSION.SDK_INT >= 13 ) {
					holder.puzzleSetBtn.setAlpha( 0.6f );
					holder.puzzleSetTitle.setAlpha( 0.6f );
					holder.puzzleSetRating.setAlpha( 0.6f );
					holder.percentComplete.setAlpha( 0.6f );
				}
				holder.percentComplete.setText( R.string.puzzleset_coming_soon_price );
				holder.percentComplete.setTextColor( Color.parseColor( "#99CD6E" ) );
				holder.puzzleSetLock.setVisibility( RelativeLayout.VISIBLE );
				// The lock overlay gets the same tag and listener as the button, so tapping either
				// one starts the purchase.
				holder.puzzleSetLock.setTag( puzzleSetId );
				holder.puzzleSetLock.setOnClickListener( mPuzzleSetClick );
			}

			return convertView;
		}

		/**
		 * Shared by set buttons and lock overlays. An unpurchased premium set launches the
		 * purchase flow with the set id as its request code, and any other set opens
		 * PuzzleSelectorActivity with that set id.
		 */
		private View.OnClickListener mPuzzleSetClick = new View.OnClickListener( ) {
			@TargetApi(13) // Required for setAlpha method.
			@Override
			public void onClick( final View v ) {
				final int puzzleSetId = (Integer)v.getTag( );
				final SsPuzzleSet puzzleSet = mPuzzleSets.get( puzzleSetId );

				if ( puzzleSet.isPremiumSet( ) && !puzzleSet.isPurchased( ) ) {
					// Stays empty if no login user instance is available. The value is passed to
					// the purchase flow as its last argument.
					String userIdStringValue = "";
					LoginUser mLoginUser = LoginUser.getInstance(PuzzleSetSelectorActivity.this);

					if (mLoginUser != null) {
						userIdStringValue = mLoginUser.getId().toString();
					}

					mHelper.launchPurchaseFlow(
							PuzzleSetSelectorActivity.this,
							puzzleSet.getProductId( ),
							puzzleSetId,
							new IabHelper.OnIabPurchaseFinishedListener( ) {
								@Override
								public void onIabPurchaseFinished( IabResult result, Purchase info ) {
									final int response = result.getResponse( );
									
									// 7: item already owned, treated as a successful purchase
									if ( !result.isSuccess( ) && response != 7 ) {
										// The failure toast reads "<purchase failed>. <specific
										// reason>." and nothing is recorded.
										String specificMessage;
										
										switch( response ) {
											case -1005: // user cancelled
												specificMessage = getResources( ).getString( R.string.shape_store_user_cancelled );
												break;
											case -1003: // verification failed
												specificMessage = getResources( ).getString( R.string.shape_store_verification_failed );
												break;
											default:
												specificMessage = getResources( ).getString( R.string.shape_store_general_error );
										}
										String failureMessage = getResources( ).getString( R.string.shape_store_purchase_failed );
										Toast.makeText( PuzzleSetSelectorActivity.this, String.format( "%s. %s.", failureMessage, specificMessage ), Toast.LENGTH_LONG ).show( );
										return;
									}
							
									// Success or already-owned: the purchase is written to the
									// record and to the in-memory set, so later rebinds show the
									// row as unlocked.
									SsPuzzleSetRecord puzzleSetRecord = new SsPuzzleSetRecord( PuzzleSetSelectorActivity.this );
									puzzleSetRecord.setPurchased( puzzleSetId );

									puzzleSet.setPurchased( 1 );
									
									// Assumes the tapped button or lock sits two levels below the
									// row's root view, which holds the lock, button, title, rating
									// and percent views.
									View mainView = (View)v.getParent( ).getParent( );

									mainView.findViewById( R.id.puzzleSetLock ).setVisibility( View.GONE );
									TextView percentComplete = (TextView)mainView.findViewById( R.id.puzzleSetPercentComplete );

									if ( Build.VERSION.SDK_INT >= 13 ) {
										mainView.findViewById( R.id.puzzleSetBtn ).setAlpha( 1.0f );
										mainView.findViewById( R.id.puzzleSetTitle ).setAlpha( 1.0f );
										mainView.findViewById( R.id.puzzleSetRating ).setAlpha( 1.0f );
										percentComplete.setAlpha( 1.0f );
									}
									
									// A newly unlocked set shows 0% complete without reading the
									// record.
									percentComplete.setText( "0%" );
									percentComplete.setTextColor( Color.parseColor( "#4A4A4A" ) );

									Toast.makeText( PuzzleSetSelectorActivity.this, String.format( "%s.", getResources( ).getString( R.string.shape_store_purchase_succeeded ) ), Toast.LENGTH_LONG ).show( );
								}
							}
							, userIdStringValue );
				} else {
					v.setSelected( true );
					Intent puzzleSelectorIntent = new Intent( PuzzleSetSelectorActivity.this, PuzzleSelectorActivity.class );
					puzzleSelectorIntent.putExtra( "ShapeShuffleActivityPuzzleSetId", puzzleSetId );
					PuzzleSetSelectorActivity.this.startActivity( puzzleSelectorIntent );
				}
			}
		};

		private class ViewHolder {
			Button puzzleSetBtn;
			ImageView puzzleSetTitle;
			TextView percentComplete;
			TextView puzzleSetRating;
			RelativeLayout puzzleSetLock;
		}
	}
	
}
