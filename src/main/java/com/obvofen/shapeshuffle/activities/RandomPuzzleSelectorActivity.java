/*
 * Starts a random puzzle game. The tile set chosen in the spinner and the piece-count button that
 * was tapped become intent extras for ShapeShuffleActivity. All five piece-count buttons share one
 * click listener.
 */
package com.obvofen.shapeshuffle.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.obvofen.shapeshuffle.R;

public class RandomPuzzleSelectorActivity extends FragmentActivity {
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_randompuzzle_selector );

		findViewById( R.id.btnTwoPieces ).setOnClickListener( mClickListener );
		findViewById( R.id.btnThreePieces ).setOnClickListener( mClickListener );
		findViewById( R.id.btnFourPieces ).setOnClickListener( mClickListener );
		findViewById( R.id.btnFivePieces ).setOnClickListener( mClickListener );
		findViewById( R.id.btnSixPieces ).setOnClickListener( mClickListener );
	}

	/**
	 * Spinner positions 0–7 map to tile sets 2–9, with random puzzle set ids 7 and then 29–35. For
	 * example, position 3 gives tile set 5 and puzzle set 31. Any other position, such as no
	 * selection, keeps the defaults of tile set 4 and puzzle set 14.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener( ) {
		@Override
		public void onClick( View btn ) {
			int tileSetId = 4;
			int puzzleSetId = 14;

			// Map the selected tile set to its tile set id and random puzzle set id
			Spinner tileSetIdSpinner = (Spinner)findViewById( R.id.tileSetSpinner );
			switch ( tileSetIdSpinner.getSelectedItemPosition( ) ) {
				case 0:
					tileSetId = 2;
					puzzleSetId = 7;
					break;
				case 1:
					tileSetId = 3;
					puzzleSetId = 29;
					break;
				case 2:
					tileSetId = 4;
					puzzleSetId = 30;
					break;
				case 3:
					tileSetId = 5;
					puzzleSetId = 31;
					break;
				case 4:
					tileSetId = 6;
					puzzleSetId = 32;
					break;
				case 5:
					tileSetId = 7;
					puzzleSetId = 33;
					break;
				case 6:
					tileSetId = 8;
					puzzleSetId = 34;
					break;
				case 7:
					tileSetId = 9;
					puzzleSetId = 35;
					break;
			}

			// Stays 2 if the clicked view is not one of the five piece buttons.
			int numTiles = 2;

			int id = btn.getId( );
			switch ( id ) {
				case R.id.btnTwoPieces:
					numTiles = 2;
					break;
				case R.id.btnThreePieces:
					numTiles = 3;
					break;
				case R.id.btnFourPieces:
					numTiles = 4;
					break;
				case R.id.btnFivePieces:
					numTiles = 5;
					break;
				case R.id.btnSixPieces:
					numTiles = 6;
					break;
			}
			Log.d( "RandomPuzzleSelectorActivity", "numTiles: " + numTiles );
			// The receiving activity reads all three extras by these exact key names.
			Intent shapeShuffleIntent = new Intent( RandomPuzzleSelectorActivity.this, ShapeShuffleActivity.class );
			shapeShuffleIntent.putExtra( "ShapeShuffleActivityNumRandomTiles", numTiles );
			shapeShuffleIntent.putExtra( "ShapeShuffleActivityTileSetId", tileSetId );
			shapeShuffleIntent.putExtra( "ShapeShuffleActivityRandomPuzzleSetId", puzzleSetId );
			RandomPuzzleSelectorActivity.this.startActivity( shapeShuffleIntent );
		}
	};
}
