package com.obvofen.shapeshuffle.fragments;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SoundEffectsManager;
import com.obvofen.shapeshuffle.SsSolution;
import com.obvofen.shapeshuffle.SsTile;
import com.obvofen.shapeshuffle.UiUtil;
import com.obvofen.shapeshuffle.activities.ShapeShuffleActivity;
import com.obvofen.shapeshuffle.adapters.PlayedTileAdapter;

import java.util.Random;

/**
 * Displays the game board and player solution which the user updates with
 * tiles from the {@link PlayableTileFragment}.
 */
public class BoardFragment extends Fragment {
	private static String TAG = "BoardFragment";

	private ImageView mUserSolutionImg;
	private PlayedTileAdapter mPlayedTileAdapter;
	private SsSolution mUserSolution;
	private int mTileSize;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_board, container, false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final View fragment = getView();
		mUserSolutionImg = (ImageView) fragment
				.findViewById(R.id.userSolutionImg);

		final Point point = new Point();
		final Display display = getActivity().getWindowManager()
				.getDefaultDisplay();

		final int sideBuffer = 32;
		final int heightOfUnderTiles = UiUtil.dpToPixels(getActivity(), 20);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(point);
			// The tile size is one sixth of the screen width after the under-tile strip and
			// buffer. For example, 1080 px wide at density 3: (1080 - 60 + 32) / 6 = 175 px.
			mTileSize = (int) Math.ceil((point.x - heightOfUnderTiles
					+ sideBuffer) / 6);
		} else {
			mTileSize = (int) Math.ceil((display.getWidth()
					- heightOfUnderTiles + sideBuffer) / 6);
		}

		final ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
		// The adapter is built on this same solution. After every adapter edit, the bitmap and the
		// onPause save read the tiles back from mUserSolution.
		mUserSolution = new SsSolution(activity.getPuzzle());
		mPlayedTileAdapter = new PlayedTileAdapter(mUserSolution, activity);

		final DragSortListView playedTiles = (DragSortListView) fragment
				.findViewById(R.id.placedShapeList);
		playedTiles.setAdapter(mPlayedTileAdapter);
		playedTiles.setDropListener(mOnPlayedTileDrop);
		playedTiles.setRemoveListener(mOnPlayedTileRemove);
		playedTiles.setDragListener(mOnTabTileDrag);
		playedTiles.setOnItemClickListener(mOnPlayedTileClicked);

		// Sets the width and height of the ListView based width and height of
		// the tiles and spaces to hold them.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playedTiles
				.getLayoutParams();
		// Five tile rows fill the list, matching the five-tile cap in canPlayNewTile().
		params.height = mTileSize * 5;
		params.width = mTileSize;
		final ViewGroup.LayoutParams listViewParams = playedTiles
				.getLayoutParams();
		listViewParams.width = mTileSize;
		playedTiles.setLayoutParams(listViewParams);

		// Sets the width and height of the solution image based on the width
		// and height of the tiles and spaces.
		RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) mUserSolutionImg
				.getLayoutParams();
		// The solution image is square, five tiles high minus the under-tile strip. For example,
		// 175 * 5 - 60 = 815 px.
		iParams.height = mTileSize * 5 - heightOfUnderTiles;
		iParams.width = iParams.height;
		mUserSolutionImg.setLayoutParams(iParams);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Handles a tile being dropped on the Solution ImageView
			mUserSolutionImg.setOnDragListener(new View.OnDragListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public boolean onDrag(View v, DragEvent event) {
					if (event.getAction() == DragEvent.ACTION_DROP) {
						if (canPlayNewTile()) {
							ClipData data = event.getClipData();
							// The drag payload is the tile id as text in the first clip item. Text
							// that is not a number throws NumberFormatException.
							int tileId = Integer.parseInt(data.getItemAt(0)
									.getText().toString());
							PlayableTileFragment playableTileFragment = (PlayableTileFragment) getFragmentManager()
									.findFragmentById(
											R.id.playableTileFragment);
							SsTile selectedTile = playableTileFragment
									.getTileById(tileId);
							if (selectedTile != null) {
								// Played tiles start unrotated, whatever rotation they had in the
								// palette.
								selectedTile.setRotation(0);
								playableTileFragment.removeTileById(tileId);
								mPlayedTileAdapter.addTile(selectedTile);

								mUserSolutionImg.setImageBitmap(mUserSolution
										.getBitmap(getActivity()));
								activity.incrementNumberOfOperations();
								activity.playSoundEffect(SoundEffectsManager.SOUND_FX_TILE_DROP);

								hideRevealActionButtons();
								hideRevealUnderTiles();
								checkSolution();
							}
						} else {
							Toast.makeText(getActivity(),
									R.string.max_tiles_played,
									Toast.LENGTH_SHORT).show();
						}
					}
					// Returning true for every event, including ACTION_DRAG_STARTED, keeps this
					// view registered to receive the later ACTION_DROP.
					return true;
				}
			});
		}

		this.getView().findViewById(R.id.btnDeleteShape)
				.setOnClickListener(mOnDeleteButtonClicked);
		this.getView().findViewById(R.id.btnRotateShapeClockwise)
				.setOnClickListener(mOnRotateButtonClicked);
		this.getView().findViewById(R.id.btnRotateShapeCounterClockwise)
				.setOnClickListener(mOnRotateButtonClicked);

		mUserSolutionImg.setOnTouchListener(mOnUserSolutionTouch);
	}

	/**
	 * Two-finger twists rotate the selected tile and single taps select a tile. startRotation
	 * doubles as a flag: it is nonzero after a twist, so the ACTION_UP that ends the twist is not
	 * taken as a tap.
	 */
	private View.OnTouchListener mOnUserSolutionTouch = new View.OnTouchListener() {
		float startRotation = 0f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The conversion ratio to transform the image size to the actual
			// comparison size for calculating tile sizes/positions.
			float ratio = 400f / v.getWidth();
			int x;
			int y;

			int actionMasked = MotionEventCompat.getActionMasked(event);
			switch (actionMasked) {
			case MotionEvent.ACTION_POINTER_DOWN:
				startRotation = rotation(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				float endRotation = rotation(event);
				float diff = endRotation - startRotation;
				SsTile.Rotation direction = diff < 0f ? SsTile.Rotation.COUNTER_CLOCKWISE
						: SsTile.Rotation.CLOCKWISE;
				diff = Math.abs(diff);
				// The twist angle is rounded to whole quarter turns. For example, 30 degrees gives
				// 0 rotations and 60 degrees gives 1.
				int rotations = (int) (diff / 90f);
				if (diff % 90f > 45f) {
					rotations++;
				}
				int curTile = mPlayedTileAdapter.getSelectedTile();
				if (curTile >= 0) {
					for (int i = 0; i < rotations; i++) {
						mPlayedTileAdapter.rotateTile(curTile, direction);
					}

					final ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
					activity.playSoundEffect(SoundEffectsManager.SOUND_FX_TILE_ROTATE);

					// The rotate sound plays even for a twist too small to turn the tile, but only
					// an actual turn counts as an operation.
					if (rotations > 0) {
						activity.incrementNumberOfOperations();
					}
					mUserSolutionImg
							.setImageBitmap(mUserSolution.getBitmap(getActivity()));
					checkSolution();
				}
				break;
			case MotionEvent.ACTION_UP:
				// ratio maps view pixels onto the 400-unit board used for tile positions. For
				// example, on an 800 px wide view a touch at x=600 becomes 300.
				x = (int) (event.getX() * ratio);
				y = (int) (event.getY() * ratio);

				// Only clicks here on the tiles
				if (x > 400 || y > 400) {
					return true;
				}

				// A twist just ended. Reset the flag instead of selecting, so the next plain tap
				// selects again.
				if (startRotation == 0f) {
					mPlayedTileAdapter.setSelectedTile(x, y);
					hideRevealUnderTiles();
				} else {
					startRotation = 0f;
				}
				break;
			}

			return true;
		}

		/**
		 * @param event
		 * @return The current degrees of the two fingers.
		 */
		private float rotation(MotionEvent event) {
			double delta_x = (event.getX(0) - event.getX(1));
			double delta_y = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(delta_y, delta_x);
			return (float) Math.toDegrees(radians);
		}
	};

	/**
	 * Listens for clicks to initiate saving the puzzle to the server.
	 */
	private View.OnClickListener mOnSavePuzzleClick = new View.OnClickListener() {
		@Override
		public void onClick(View btn) {
			ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
			activity.getPuzzle().saveToServer(activity, null, activity
					.getSavePuzzleSetId());
		}
	};

	/**
	 * Plays a sound effect and highlights the under-tile at the position the
	 * tile is being dragged to.
	 */
	private DragSortListView.DragListener mOnTabTileDrag = new DragSortListView.DragListener() {
		@Override
		public void drag(int from, int to) {
			((ShapeShuffleActivity) getActivity()).playSoundEffect(SoundEffectsManager.SOUND_FX_TILE_DROP);
			hideRevealUnderTiles(to);
		}
	};

	/**
	 * When the tile is dropped, the puzzle solution is updated and then attempt
	 * is made to check the solution to see if it is complete.
	 */
	private DragSortListView.DropListener mOnPlayedTileDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();

			if (activity.isPuzzleSolved()) {
				return;
			}

			// Fetch the tile before removing it, because removal shifts the positions.
			// Re-inserting at 'to' performs the reorder.
			SsTile tmp = mPlayedTileAdapter.getItem(from);
			mPlayedTileAdapter.removeTile(from);
			mPlayedTileAdapter.addTilePosition(to, tmp);

			// Grab the solution as it was updated by the mPlayedTileAdapter
			SsSolution userSolution = mPlayedTileAdapter.getSolution();
			mUserSolutionImg.setImageBitmap(userSolution
					.getBitmap(getActivity()));
			// Dropping a tile back where it started is not counted as an operation.
			if (from != to) {
				activity.incrementNumberOfOperations();
			}
			activity.playSoundEffect(SoundEffectsManager.SOUND_FX_TILE_DROP);

			hideRevealUnderTiles();
			checkSolution();
		}
	};

	/**
	 * When the tile is removed, attempt is made to check the solution to see if
	 * it is complete.
	 */
	private DragSortListView.RemoveListener mOnPlayedTileRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			SsTile removedTile = mPlayedTileAdapter.getItem(which);
			mPlayedTileAdapter.removeTile(which);
			mUserSolutionImg.setImageBitmap(mUserSolution.getBitmap(getActivity()));
			((PlayableTileFragment) getFragmentManager().findFragmentById(R.id.playableTileFragment))
					.addTileById(removedTile.getId());

			final ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
			activity.incrementNumberOfOperations();
			activity.playSoundEffect(SoundEffectsManager.SOUND_FX_TILE_REMOVE);

			hideRevealUnderTiles();
			checkSolution();
		}
	};

	/**
	 * The listener for when a tile is selected and should get highlighted.
	 */
	private AdapterView.OnItemClickListener mOnPlayedTileClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPlayedTileAdapter.setSelectedTile(position);
			checkSolution();
		}
	};

	/**
	 * Removes a tile from the playing board and puts it back in the palette.
	 */
	private View.OnClickListener mOnDeleteButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();

			// Once solved, the board is frozen, so edits are ignored.
			if (activity.isPuzzleSolved()) {
				return;
			}

			int currentlySelectedTile = mPlayedTileAdapter.getSelectedTile();
			if (currentlySelectedTile != ListView.INVALID_POSITION) {
				// Fetch the tile before removal so its id can be returned to the palette.
				SsTile removedTile = mPlayedTileAdapter
						.getItem(currentlySelectedTile);
				mPlayedTileAdapter.removeTile(currentlySelectedTile);
				mUserSolutionImg.setImageBitmap(mUserSolution
						.getBitmap(getActivity()));
				PlayableTileFragment playableTileFragment = (PlayableTileFragment) getFragmentManager()
						.findFragmentById(R.id.playableTileFragment);
				playableTileFragment.addTileById(removedTile.getId());

				// If the last tile was selected, move the selection back one. Removing the only
				// tile gives 0 - 1, which equals ListView.INVALID_POSITION.
				if (currentlySelectedTile >= mUserSolution.getNumTiles()) {
					mPlayedTileAdapter
							.setSelectedTile(currentlySelectedTile - 1);
				}
				activity.playSoundEffect(SoundEffectsManager.SOUND_FX_TILE_REMOVE);
				activity.incrementNumberOfOperations();

				hideRevealActionButtons();
				hideRevealUnderTiles();
				checkSolution();
			}
		}
	};

	/**
	 * Rotates a selected tile either clockwise or counter-clockwise.
	 */
	private View.OnClickListener mOnRotateButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();

			if (activity.isPuzzleSolved()) {
				return;
			}

			int currentlySelectedTile = mPlayedTileAdapter.getSelectedTile();
			if (currentlySelectedTile != ListView.INVALID_POSITION) {
				activity.playSoundEffect(SoundEffectsManager.SOUND_FX_TILE_ROTATE);
				if (v.getId() == R.id.btnRotateShapeClockwise) {
					mPlayedTileAdapter.rotateTile(currentlySelectedTile, SsTile.Rotation.CLOCKWISE);
				} else {
					mPlayedTileAdapter.rotateTile(currentlySelectedTile,
							SsTile.Rotation.COUNTER_CLOCKWISE);
				}

				mUserSolutionImg.setImageBitmap(mUserSolution
						.getBitmap(getActivity()));
				activity.incrementNumberOfOperations();
				checkSolution();
			}
		}
	};

	/**
	 * The Fragment has taken a pause in operation. Thus, we should save any
	 * progress that has been made to SharedPreferences using a private mode
	 * call which sets permission to only this app to be able to see them.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Save the state of the puzzle if it hasn't been solved ...
		ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
		// When the puzzle is solved, nothing is written, so any values saved by an earlier pause
		// stay in the preferences.
		if (!activity.isPuzzleSolved()) {
			SharedPreferences.Editor ed = activity.getPreferences(
					Context.MODE_PRIVATE).edit();
			String tileIds = mUserSolution.getTileIdsString();
			String tileRotations = mUserSolution.getTileRotationsString();

			ed.putString("playedTileIds", tileIds);
			ed.putString("playedTileRotations", tileRotations);
			// Stores -1 when no tile is selected.
			ed.putInt("selectedTilePosition", mPlayedTileAdapter.getSelectedTile());
			ed.commit();
		}
		// ... otherwise if the puzzle is solved we don't save anything.
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Updates the "stacked" effect of the under-tiles by changing the highlight
	 * tile to match the position of the currently active tile.
	 */
	private void hideRevealUnderTiles() {
		hideRevealUnderTiles(mPlayedTileAdapter.getSelectedTile());
	}

	/**
	 * Updates the "stacked" effect of the under-tiles by changing the highlight
	 * tile to match the position of the selected tile.
	 * 
	 * @param selectedTile
	 *            The index of the tile to display as selected.
	 */
	private void hideRevealUnderTiles(int selectedTile) {
		final int numTiles = mPlayedTileAdapter.getCount();
		final Resources res = getActivity().getResources();
		final String packageName = getActivity().getPackageName();

		final int padding = UiUtil.dpToPixels(getActivity(), 12);
		final int heightOfUnderTiles = UiUtil.dpToPixels(getActivity(), 20);
		// Up to five stacked layers use the view ids userSolutionImg, userSolutionImg2 …
		// userSolutionImg5, looked up by name. An id with no view is skipped.
		for (int i = 1; i <= 5; i++) {
			// Figures out the id of the view to grab for determining
			// visibility
			String viewResourceName = "userSolutionImg";
			if (i > 1) {
				viewResourceName += i;
			}

			// Grabs each full size progressive tile and manipulates the display
			// according to how many tiles are actually played
			int resourceId = res.getIdentifier(viewResourceName, "id",
					packageName);
			View view = getActivity().findViewById(resourceId);
			if (view != null) {
				// Layer i shows tile index i - 1. The fifth layer has its own selected drawable.
				if (selectedTile == (i - 1)) {
					if (i == 5) {
						view.setBackgroundResource(R.drawable.tile_drawable_large_05_selected);
					} else {
						view.setBackgroundResource(R.drawable.tile_drawable_large_selected);
					}
				} else {
					final int tileBackgroundId = res.getIdentifier(String
							.format("tile_drawable_large_%02d", i), "drawable",
							packageName);
					view.setBackgroundResource(tileBackgroundId);
				}

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
						.getLayoutParams();

				params.height = mTileSize * 5 - heightOfUnderTiles;
				// Layers 1–4 narrow by 4 dp each and layer 5 by 2 dp each. For example, with 2 dp
				// = 4 px and height 800, layer 3 is 784 px wide and layer 5 is also 784 px wide.
				if (i < 5) {
					params.width = params.height - ((i - 1) * UiUtil.dpToPixels(
							this.getActivity(), 2) * 2);
				} else {
					params.width = params.height - ((i - 1) * UiUtil.dpToPixels(
							this.getActivity(), 2));
				}
				view.setLayoutParams(params);

				view.setPadding(padding, padding, padding, padding);
				// The first layer stays visible even when no tiles are played.
				if (i <= numTiles) {
					view.setVisibility(View.VISIBLE);
				} else if (i != 1) {
					view.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * @return True if another tile can be added to the board, false if not.
	 */
	public boolean canPlayNewTile() {
		// The cap of five matches the five under-tile layers.
		return mPlayedTileAdapter.getCount() < 5;
	}

	/**
	 * Plays a tile down on the board by adding it to the adapter of SsTile's
	 * that are rotated, in place, and in the order they are played.
	 * 
	 * @param tile
	 *            The SsTile to play down.
	 */
	public void playTile(SsTile tile) {
		mPlayedTileAdapter.addTile(tile);
		mUserSolutionImg.setImageBitmap(mUserSolution.getBitmap(getActivity()));

		((ShapeShuffleActivity) getActivity()).incrementNumberOfOperations();

		hideRevealActionButtons();
		hideRevealUnderTiles();
		checkSolution();
	}

	/**
	 * User tile solution
	 * 
	 * @return a SsSolution based on where and how the user has currently played
	 *         the tiles.
	 */
	public SsSolution getUserSolution() {
		return mUserSolution;
	}

	/**
	 * Shows the action buttons (delete and rotate) as enabled or disabled
	 * depending on whether any tiles are played.
	 */
	private void hideRevealActionButtons() {
		// Only the button images change. The click handlers themselves guard on INVALID_POSITION.
		if (mUserSolution.getNumTiles() == 0) {
			((ImageView) this.getView().findViewById(R.id.btnDeleteShape))
					.setImageResource(R.drawable.btn_remove_disabled);
			((ImageView) this.getView().findViewById(
					R.id.btnRotateShapeClockwise))
					.setImageResource(R.drawable.btn_rotate_cw_disabled);
			((ImageView) this.getView().findViewById(
					R.id.btnRotateShapeCounterClockwise))
					.setImageResource(R.drawable.btn_rotate_ccw_disabled);
		} else {
			((ImageView) this.getView().findViewById(R.id.btnDeleteShape))
					.setImageResource(R.drawable.btn_remove);
			((ImageView) this.getView().findViewById(
					R.id.btnRotateShapeClockwise))
					.setImageResource(R.drawable.btn_rotate_cw);
			((ImageView) this.getView().findViewById(
					R.id.btnRotateShapeCounterClockwise))
					.setImageResource(R.drawable.btn_rotate_ccw);
		}
	}

	/**
	 * Checks the current puzzle solution against the real solution. If the
	 * solution matches it stops the timer, plays a sound effect and finishes
	 * the game in the Activity.
	 */
	private void checkSolution() {
		// The time spent checking the solution is subtracted from the user's
		// time.
		long start = System.currentTimeMillis();

		if (mUserSolution.equals(mUserSolution.getPuzzle().getSolution(),
				getActivity())) {
			long end = System.currentTimeMillis();
			long diff = end - start;

			((ShapeShuffleActivity) getActivity()).setPuzzleSolved();

			// Grabs the timer fragment and stops the timer.
			TimerFragment timerFragment = (TimerFragment) getFragmentManager()
					.findFragmentById(R.id.timerFragment);
			int timeInSeconds = timerFragment.stopTimer();
			timeInSeconds -= (int) (diff / 1000L);

			// Plays one of the success sound effects at random
			ShapeShuffleActivity activity = (ShapeShuffleActivity) getActivity();
			Random rand = new Random(System.currentTimeMillis());
			// Picks 1–3 with equal odds, mapped to the three win effects.
			int effectNum = rand.nextInt(3) + 1;
			switch (effectNum) {
			case 1:
				activity.playSoundEffect(SoundEffectsManager.SOUND_FX_WIN_01);
				break;
			case 2:
				activity.playSoundEffect(SoundEffectsManager.SOUND_FX_WIN_02);
				break;
			case 3:
				activity.playSoundEffect(SoundEffectsManager.SOUND_FX_WIN_03);
				break;
			}

			activity.finishGame(timeInSeconds);
		}
	}
}
