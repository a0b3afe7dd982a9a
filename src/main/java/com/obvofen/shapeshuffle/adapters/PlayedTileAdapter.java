/*
 * Binds the tiles the user has placed in a solution to a stack of overlapping tab views and tracks
 * which one is selected. New tiles are inserted at index 0, so index 0 is always the most recently
 * placed tile. Hit-testing and getView both depend on that order. Each change to the solution or
 * selection calls notifyDataSetChanged so the views are rebuilt. getView sizes each tile from the
 * screen width and draws it through a rotate-then-scale image matrix.
 */
package com.obvofen.shapeshuffle.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsSolution;
import com.obvofen.shapeshuffle.SsTile;
import com.obvofen.shapeshuffle.UiUtil;

	public class PlayedTileAdapter extends BaseAdapter {
		private static String TAG = "PlayedTileAdapter";
		private SsSolution mUserSolution;
		private Context mContext;
		/**
		 * A value of -1 means no tile is selected.
		 */
		private int mSelectedPosition = -1;

		public PlayedTileAdapter(SsSolution userSolution, Context c){
			mUserSolution = userSolution;
			mContext = c;
		}

		public int getCount() {
			return mUserSolution.getNumTiles();
		}

		public SsTile getItem(int position) {
			return mUserSolution.getTile(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Selects the tile whose drawn shape covers the puzzle-space point (x, y). Points outside
		 * the puzzle's width and height are ignored.
		 */
		public void setSelectedTile(int x, int y) {
			if (x < 0 || y < 0) // invalid touch
				return;
			if (x >= mUserSolution.getPuzzle().getWidth() || y >= mUserSolution.getPuzzle().getHeight()) // invalid touch
				return;
			// Goes from index 0 upward, which means newest tile first, so the topmost tile at the
			// point wins. If no tile covers the point, the selection is left unchanged.
			for (int i = 0; i < mUserSolution.getNumTiles(); ++i) {
				//loop through tiles (starting with last added)
				SsTile tile = mUserSolution.getTile(i);
				// Each tile is drawn alone onto a new transparent bitmap the size of the puzzle. A
				// non-zero pixel at (x, y) therefore means that tile covers the point.
				Bitmap bitmap = Bitmap.createBitmap(mUserSolution.getPuzzle().getWidth(), mUserSolution.getPuzzle().getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				tile.drawTile(canvas, mContext);
				int pixel = bitmap.getPixel(x, y);
				Log.i(TAG, "pixel: "+pixel);
				if (pixel != 0) { // is this tile selected?
					setSelectedTile(i);
					return;
				}
			}
		}

		public void addTile(SsTile tile) {
			// Puts the tile on top of the stack and selects it.
			mUserSolution.addTile(0, tile);
			setSelectedTile(0);
			notifyDataSetChanged();
		}

		public void addTilePosition(int position, SsTile tile) {
			mUserSolution.addTile(position, tile);
			setSelectedTile(position);
			notifyDataSetChanged();
		}

		public void removeTile(int position) {
			mUserSolution.removeTile(position);
			notifyDataSetChanged();
		}

		public void rotateTile(int position, SsTile.Rotation direction) {
			mUserSolution.rotateTile(position, direction);
			notifyDataSetChanged();
		}

		public void setTileRotation(int position, int rotation) {
			mUserSolution.setTileRotation(position, rotation);
			notifyDataSetChanged();
		}

		public SsSolution getSolution() {
			return mUserSolution;
		}

		public void setSelectedTile(int position) {
			mSelectedPosition = position;
			notifyDataSetChanged();
		}
		public int getSelectedTile() {
			return mSelectedPosition;
		}

		private class ViewHolder {
			ImageView backgroundImg;
			ImageView tileImg;
			ImageView shadowImg;
		}

		// create a new View for each item referenced by the Adapter
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
		public View getView(int position, View convertView, ViewGroup parent) {
			Point size = new Point();
			// Display metrics are read through the context cast to Activity, so the adapter must
			// be built with an Activity.
			Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
			int sideBuffer = 32;
			int playedTileImgPaddingDp = 6; // how much space to create around the tile img inside the ImageView 
			int underTilesImgSkewDp = 20;
			int underImgSkewPixels = UiUtil.dpToPixels(mContext, underTilesImgSkewDp);
			int imageSize;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				display.getSize(size);
				// The division is integer, so the result is already floored before ceil runs. A
				// 1080-pixel-wide screen with a 60-pixel skew gives (1080 - 60 + 32) / 6 = 175.
				imageSize = (int) Math.ceil((size.x - underImgSkewPixels + sideBuffer) / 6);
			} else {
				imageSize = (int) Math.ceil((display.getWidth() - underImgSkewPixels + sideBuffer) / 6);
			}
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			// Each call inflates a new row and ignores convertView. Layout params and selection
			// state therefore never carry over from another position.
			View playedTile = inflater.inflate(R.layout.played_tile, null);

			ViewHolder holder = new ViewHolder();
			holder.backgroundImg = (ImageView) playedTile.findViewById(R.id.playedTileImgTab);
			holder.tileImg = (ImageView) playedTile.findViewById(R.id.playedTileImg);
			holder.shadowImg = (ImageView) playedTile.findViewById(R.id.playedTileShadow);
			playedTile.setTag(holder);
			holder.tileImg.setScaleType(ImageView.ScaleType.FIT_START);
			holder.tileImg.setAdjustViewBounds(true);

			Resources res = mContext.getResources();
			String packageName = mContext.getPackageName();
			// Check if tile is selected for highlighting
			if (mSelectedPosition == position) {
				// The selected tab uses a highlighted background. Only tiles below the top one, at
				// position 1 and up, get the shadowed variant.
				holder.backgroundImg.setBackgroundResource(R.drawable.tile_drawable_tab_selected_noshadow);
				// if first tile, don't show shadow
				if (position == 0) {
					holder.shadowImg.setVisibility(View.INVISIBLE);
				} else {
					holder.backgroundImg.setBackgroundResource(R.drawable.tile_drawable_tab_selected);
					holder.shadowImg.setVisibility(View.VISIBLE);
				}
			} else {
				holder.backgroundImg.setBackgroundResource(R.drawable.tile_drawable_tab_noshadow);
				// if first tile, don't show shadow
				if (position == 0) {
					holder.shadowImg.setVisibility(View.INVISIBLE);
				} else {
					// The drawable is looked up by name from the position. Position 2 resolves to
					// "tile_drawable_tab_noshadow_03", so a drawable must exist under that name
					// for each position shown.
					int tileBackgroundId = res.getIdentifier("tile_drawable_tab_noshadow_0" + (position+1), "drawable", packageName); // tab (folded corner) colors
					holder.backgroundImg.setBackgroundResource(tileBackgroundId);
					holder.shadowImg.setVisibility(View.VISIBLE);
				}
			}

			int playedTileImgPadding = UiUtil.dpToPixels(mContext, playedTileImgPaddingDp);
			holder.tileImg.setPadding(playedTileImgPadding, playedTileImgPadding, playedTileImgPadding, playedTileImgPadding);
			SsTile tile = mUserSolution.getTile(position);
			Drawable d = tile.getDrawable(mContext);
			float angle = (float) (tile.getRotation() * 90.0);
			holder.tileImg.setImageDrawable(d);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				holder.tileImg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.tileImg.getLayoutParams();
			layoutParams.height = imageSize;
			layoutParams.width = imageSize;
			// Moves each deeper tile 2 pixels further right, so position 3 is offset by 6 pixels
			// more than the top tile.
			layoutParams.leftMargin += position * 2;
			int tileImgWidth = holder.tileImg.getWidth();
			// A freshly inflated view has not been laid out and reports width 0, so the size
			// assigned above stands in for the scale.
			if (tileImgWidth == 0) tileImgWidth = imageSize; // use image size we're about to set to for matrix calculations if image view not ready 
			// rotate the tile image about its center, then scale it to fit the view
			Matrix matrix = new Matrix();
	    	// Rotates by a quarter turn per rotation step around the tile's own center in the
	    	// tile's pixel coordinates. The scale is applied afterward.
	    	matrix.setRotate(angle, tile.getWidth() / 2, tile.getHeight() / 2);
			if (tileImgWidth > 0) { 
				// Shrinks the tile so it fits inside the padding on both sides. A 175-pixel view
				// with 18 pixels of padding and a 300-pixel-wide tile gives (175 - 36) / 300,
				// about 0.46.
				float scale = (float) (tileImgWidth - playedTileImgPadding * 2) / tile.getWidth();
				matrix.postScale(scale, scale);
	    	}
			holder.tileImg.setScaleType(ImageView.ScaleType.MATRIX);
			holder.tileImg.setImageMatrix(matrix);
			// The same params object is given to all three images, so the tab, the shadow and the
			// tile share one size and offset.
			holder.tileImg.setLayoutParams(layoutParams);
			holder.backgroundImg.setLayoutParams(layoutParams);
			holder.shadowImg.setLayoutParams(layoutParams);
			// Tags the tile image with the tile's id, so the id can be read back from the view
			// that was touched.
			holder.tileImg.setTag(tile.getId());
			return playedTile;
		}
	}
