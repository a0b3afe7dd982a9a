/*
 * Groups constants used between screens: a distinct ACTIVITY_ID from 1 to 4 for each screen and
 * the string keys for intent extras. The nested abstract classes hold only constants and serve as
 * namespaces.
 */
package com.obvofen.shapeshuffle;

public class SsActivities {

	public static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";


	public abstract static class LoginActivity {

		public static final int ACTIVITY_ID = 1;
	}

	public abstract static class PuzzleSelectorActivity {
		/**
		 * Holds the same string as the ShapeShuffleActivity puzzle set key, so the two keys are
		 * interchangeable.
		 */
		public static final String PARAM_PUZZLE_SET_ID = "ShapeShuffleActivityPuzzleSetId";
		public static final int ACTIVITY_ID = 2;
	}

	public abstract static class ShapeShuffleActivity {
		public static final String PARAM_PUZZLE_OBJECT = "ShapeShuffleActivityPuzzleObject";
		public static final String PARAM_PUZZLE_SET_POSITION_ID = "ShapeShuffleActivityPuzzleSetPositionId";
		public static final String PARAM_PUZZLE_ID = "ShapeShuffleActivityPuzzleId";
		public static final String PARAM_PUZZLE_SET_ID = "ShapeShuffleActivityPuzzleSetId";
		public static final String PARAM_RANDOM_PUZZLESET_ID = "ShapeShuffleActivityRandomPuzzleSetId";
		public static final String PARAM_TILE_SET_ID = "ShapeShuffleActivityTileSetId";
		public static final String PARAM_GAME_OBJECT = "ShapeShuffleActivityGameObject";
		public static final String PARAM_NEXT_PUZZLE_ID = "ShapeShuffleActivityNextPuzzleId";
		public static final String PARAM_GAME_ID = "ShapeShuffleActivityGameId";
		/**
		 * Each extra key is prefixed with ShapeShuffleActivity, keeping it apart from keys of
		 * other screens in the same intent.
		 */
		public static final String PARAM_NUM_RANDOM_TILES = "ShapeShuffleActivityNumRandomTiles";

		public static final int ACTIVITY_ID = 3;
	}

	public abstract static class FacebookPickerActivity {
		public static final int ACTIVITY_ID = 4;
	}
}
