/*
 * Shows the player's tiles as a horizontal strip. Once the activity exists, it puts a horizontal
 * LinearLayout inside the allTiles scroll view and fills it with one view for each item of a
 * PlayableTileAdapter built over the activity's tile set. The adapter and the row of child views
 * are kept in step: removeTileById drops the tile from the adapter and then removes the child
 * whose tag matches the id, and addTileById inserts a view at the position the adapter returns.
 * Both methods use mAdapter and mLinearLayout, so onActivityCreated must have run first.
 */
package com.obvofen.shapeshuffle.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsTile;
import com.obvofen.shapeshuffle.UiUtil;
import com.obvofen.shapeshuffle.activities.ShapeShuffleActivity;
import com.obvofen.shapeshuffle.adapters.PlayableTileAdapter;

@TargetApi(13)
public class PlayableTileFragment extends Fragment {
	private LinearLayout.LayoutParams mLayoutParams;
	private PlayableTileAdapter mAdapter;
	private LinearLayout mLinearLayout;
	public PlayableTileFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_playable_tiles, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		HorizontalScrollView allTilesView = (HorizontalScrollView) getView().findViewById(R.id.allTiles);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setLayerType exists only from Honeycomb on, so each call in this class is guarded by
			// the SDK check; the same software layer is applied to the scroll view, the row and
			// every tile.
			allTilesView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		int dp5 = UiUtil.dpToPixels(getActivity(), 5);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) allTilesView.getLayoutParams();
		// Tiles are square and fill the scroll view's height minus 5dp above and below. For
		// example, a height of 100px with dp5 = 10px gives 80px tiles. This relies on the layout
		// giving the scroll view a fixed pixel height.
		int tileSize = params.height - dp5*2;
		
		mLinearLayout = new LinearLayout(getActivity());
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mLinearLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	
		// One params object is shared by every tile view, including views added later by
		// addTileById, so all tiles keep the same size and spacing.
		mLayoutParams = new LinearLayout.LayoutParams(tileSize, tileSize);

		int dp20 = UiUtil.dpToPixels(getActivity(), 20);
		// The 5dp top and bottom margins match the amount taken off the height above, and 20dp
		// separates each tile from the next.
		mLayoutParams.setMargins(0, dp5, dp20, dp5);
		
		ShapeShuffleActivity ss = (ShapeShuffleActivity) getActivity();
		mAdapter = new PlayableTileAdapter(ss.getTileSet(), ss);
		
		for (int i=0; i<mAdapter.getCount(); i++) {
			View view = mAdapter.getView(i, null, mLinearLayout);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			mLinearLayout.addView(view, mLayoutParams);
		}
		
		allTilesView.addView(mLinearLayout);
	}
	
	public SsTile getTileById(int tileId) {
		return mAdapter.getItemById(tileId);
	}
	
	public void removeTileById(int tileId) {
		mAdapter.removeTileById(tileId);
		
		for (int i=0; i<mLinearLayout.getChildCount(); i++) {
			// Assumes every child's tag is the Integer id of its tile; a null or non-Integer tag
			// would throw here.
			int childTileId = (Integer) mLinearLayout.getChildAt(i).getTag();
			if (childTileId == tileId) {
				mLinearLayout.removeViewAt(i);
				// Stops at the first match, so each call removes at most one view.
				break;
			}
		}
	}
	
	public void addTileById(int tileId) {
		int pos = mAdapter.addTileById(tileId);
		// No parent is passed here; the layout params are supplied when the view is added below.
		View view = mAdapter.getView(pos, null, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Inserting at the adapter's position keeps the order of the child views the same as the
		// adapter's order.
		mLinearLayout.addView(view, pos, mLayoutParams);
	}
}
