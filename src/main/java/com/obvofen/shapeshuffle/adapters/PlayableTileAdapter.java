package com.obvofen.shapeshuffle.adapters;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SoundEffectsManager;
import com.obvofen.shapeshuffle.SsTile;
import com.obvofen.shapeshuffle.SsTileSet;
import com.obvofen.shapeshuffle.UiUtil;
import com.obvofen.shapeshuffle.activities.ShapeShuffleActivity;

	/**
	 * Positions map straight onto the tile set's indexes; hide and unhide change what each
	 * position refers to.
	 */
	public class PlayableTileAdapter extends BaseAdapter {
		private SsTileSet mTileSet;
		private Context mContext;

		public PlayableTileAdapter(SsTileSet tileSet, Context c){
			mTileSet = tileSet;
			mContext = c;
		}

		public int getCount() {
			return mTileSet.getNumberOfTiles();
		}

		public SsTile getItem(int position) {
			return mTileSet.getTile(position);
		}

		/**
		 * Every item id is 0, so ids cannot tell tiles apart. Tiles are identified by the view tag
		 * instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public SsTile getItemById(int tileId) {
			return mTileSet.getTileById(tileId);
		}

		public void removeTile(int position) {
			mTileSet.hideTile(position);
			notifyDataSetChanged();
		}
		public void removeTileById(int tileId) {
			mTileSet.hideTileById(tileId);
			notifyDataSetChanged();
		}
		public int addTileById(int tileId) {
			int position = mTileSet.unhideTileById(tileId);
			notifyDataSetChanged();
			return position;
		}

		// fill an ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {  // if it's not recycled, create a new one
				imageView = new ImageView(mContext);
			} else {
				imageView = (ImageView) convertView;
			}

			SsTile tile = mTileSet.getTile(position);

			int playableTilePaddingDp = 5;
			int padding = UiUtil.dpToPixels(mContext, playableTilePaddingDp);

			imageView.setImageDrawable(tile.getDrawable(mContext));
			// onDoubleTap reads the tile id back from this tag.
			imageView.setTag(tile.getId());
			imageView.setBackgroundResource(R.drawable.tile_drawable_small);
			imageView.setPadding(padding, padding, padding, padding);

			// Set OnTouch listener for tile selection
			imageView.setOnTouchListener(new PlayableTileTouchListener(tile.getId()));

			return imageView;
		}

		/**
		 * One listener per bound view. The velocity tracker is obtained on each down and recycled
		 * when the touch ends.
		 */
		private class PlayableTileTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
			private VelocityTracker mVelocityTracker = null;
			private GestureDetector mDetector = new GestureDetector(mContext, this);
			private View mView;
			private int mTileId;

			public PlayableTileTouchListener(int tileId) {
				mTileId = tileId;
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event) {
				mView = v;
				// Every event also goes to the detector so double taps are recognised alongside
				// drags.
				mDetector.onTouchEvent(event);

				int index = event.getActionIndex();
				int action = MotionEventCompat.getActionMasked(event);
				int pointerId = event.getPointerId(index);

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (mVelocityTracker == null) {
						// Retrieve a new VelocityTracker object to watch the velocity of a motion.
						mVelocityTracker = VelocityTracker.obtain();
					}
					else {
						// Reset the velocity tracker back to its initial state.
						mVelocityTracker.clear();
					}
					// Add a user's movement to the tracker.
					mVelocityTracker.addMovement(event);
					break;

				case MotionEvent.ACTION_MOVE:  
					mVelocityTracker.addMovement(event);
					// velocity in pixels per second
					mVelocityTracker.computeCurrentVelocity(1000);
					// Units are pixels per second, and negative Y is upward. A drag starts when
					// moving up faster than 200 px/s with horizontal speed under 800 px/s.
					int velocityVertThreshold = -200;
					int velocityHorizThreshold = 800;
					float velX = VelocityTrackerCompat.getXVelocity(mVelocityTracker, pointerId);
					float velY = VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId);
					if (velY < velocityVertThreshold && Math.abs(velX) < velocityHorizThreshold) {
						// drag is upward and slow enough to be a drag
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							// The drop target receives the tile id as plain text.
							ClipData data = ClipData.newPlainText("Pos", Integer.toString(mTileId));
							// Start Drag
							v.startDrag(data, new View.DragShadowBuilder(v), null, 0);
							// Play drag/pick effect
							ShapeShuffleActivity activity = (ShapeShuffleActivity) mContext;
							activity.playSoundEffect(SoundEffectsManager.SOUND_FX_TILE_PICKUP);
						}
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mVelocityTracker.recycle();
					mVelocityTracker = null;
					break;
				}
				// Consuming every event keeps the following moves and ups arriving here.
				return true;
			}

			// detect a double tap to play the tile
			public boolean onDoubleTap(MotionEvent e) {
				// mView is the view last passed to onTouch, whose tag holds its tile id.
				int tileId = (Integer) mView.getTag();
				ShapeShuffleActivity activity = (ShapeShuffleActivity) mContext;
				activity.playSoundEffect(SoundEffectsManager.SOUND_FX_TILE_DROP);
				activity.playTile(tileId);
				return true;
			}
		}



	}
