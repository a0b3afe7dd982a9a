/*
 * Defines the schema of the app's SQLite database as table names, column names and ready-made SQL
 * strings for two tables. PuzzleRecordTable stores per-puzzle JSON and timing, and
 * PuzzleSetRecordTable stores per-set progress, rating and purchase state. The builder methods
 * splice integer ids straight into UPDATE statements, and the SELECT prefixes end in an equals
 * sign so the caller appends a set id.
 */
package com.obvofen.shapeshuffle;

import android.provider.BaseColumns;

public class SsDatabase {

	public static final String DATABASE_NAME = "shapeshuffle.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * Each type starts with a space so it can be appended directly after a column name.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String REAL_TYPE = " REAL";
	private static final String BLOB_TYPE = " BLOB";
	private static final String COMMA_SEP = ",";

	private SsDatabase() {
	}

	/**
	 * Its _id column matches the BaseColumns id name; rows are looked up by puzzle set id together
	 * with puzzle id.
	 */
	public static abstract class PuzzleRecordTable implements
			BaseColumns {
		public static final String COLUMN_NAME_ROW_ID = "_id";
		public static final String COLUMN_NAME_PUZZLE_ID = "puzzle_id";
		public static final String COLUMN_NAME_PUZZLE_SET_ID = "puzzle_set_id";
		public static final String COLUMN_NAME_PUZZLE_JSON = "puzzle_json";
		public static final String COLUMN_NAME_SOLVE_TIME = "solve_time";
		public static final String COLUMN_NAME_SOLVED_TIMESTAMP = "solved_timestamp";
		public static final String COLUMN_NAME_CREATED_TIMESTAMP = "created_timestamp";
		
		public static final String TABLE_NAME = "puzzle_record";
		
		/**
		 * For set 3 and puzzle 7 this ends with WHERE puzzle_set_id = 3 AND puzzle_id = 7; a null
		 * json becomes the text null through String.valueOf.
		 */
		public static String updatePuzzleJson(int puzzleSetId, int puzzleId, String json) {
			// Single quotes are doubled so the JSON stays inside the SQL string literal
			return "UPDATE " + TABLE_NAME + " SET " + COLUMN_NAME_PUZZLE_JSON + " = '" + String.valueOf(json).replace("'", "''") + "'  WHERE " + COLUMN_NAME_PUZZLE_SET_ID + " = " + puzzleSetId + " AND " + COLUMN_NAME_PUZZLE_ID + " = " + puzzleId;
		}

		/**
		 * IF NOT EXISTS lets the statement run again without failing once the table exists.
		 */
		public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_NAME_ROW_ID
				+ INTEGER_TYPE
				+ " PRIMARY KEY autoincrement"
				+ COMMA_SEP
				+ COLUMN_NAME_PUZZLE_ID
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_PUZZLE_SET_ID
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_PUZZLE_JSON
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_SOLVE_TIME
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_SOLVED_TIMESTAMP
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_CREATED_TIMESTAMP
				+ INTEGER_TYPE + ")";

		/**
		 * Has no IF EXISTS clause, so it must run only while the table exists.
		 */
		public static final String SQL_DROP_TABLE = "DROP TABLE "
				+ TABLE_NAME;
	}

	public static abstract class PuzzleSetRecordTable implements
			BaseColumns {
		public static final String COLUMN_NAME_ROW_ID = "_id";
		public static final String COLUMN_NAME_PUZZLE_SET_ID = "puzzle_set_id";
		public static final String COLUMN_NAME_TILE_SET_ID = "tile_set_id";
		public static final String COLUMN_NAME_NUM_FINISHED = "num_finished";
		public static final String COLUMN_NAME_NUM_PUZZLES = "num_puzzles";
		public static final String COLUMN_NAME_RATING = "rating";
		/**
		 * The STATUS constant names the is_premium column, which the create statement makes TEXT.
		 */
		public static final String COLUMN_NAME_STATUS = "is_premium";
		public static final String COLUMN_NAME_PURCHASED = "purchased";
		
		public static final String TABLE_NAME = "puzzle_set";
		
		/**
		 * For example setPurchased(5) yields an UPDATE that sets purchased to 1 on every row with
		 * puzzle_set_id 5.
		 */
		public static String setPurchased(int puzzleSetId) {
			return "UPDATE " + TABLE_NAME + " SET " + COLUMN_NAME_PURCHASED + " = 1  WHERE " + COLUMN_NAME_PUZZLE_SET_ID + " = " + puzzleSetId;
		}

		/**
		 * Increments inside SQL, so the caller need not read the current count first.
		 */
		public static String incrementFinishedPuzzles(int puzzleSetId) {
			return "UPDATE " + TABLE_NAME + " SET " + COLUMN_NAME_NUM_FINISHED + " = " + COLUMN_NAME_NUM_FINISHED + " + 1  WHERE " + COLUMN_NAME_PUZZLE_SET_ID + " = " + puzzleSetId;
		}
		
		/**
		 * Each of these ends with an equals sign, so the caller appends the set id, e.g.
		 * SQL_RATING + 5.
		 */
		public static final String SQL_MODEL_LOAD = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_PUZZLE_SET_ID + " = ";
		public static final String SQL_RATING = "SELECT " + COLUMN_NAME_RATING + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_PUZZLE_SET_ID + " = ";
		/**
		 * Returns both counts, leaving the percentage to be computed by the caller.
		 */
		public static final String SQL_PERCENT_COMPLETE = "SELECT " + COLUMN_NAME_NUM_FINISHED + ", " + COLUMN_NAME_NUM_PUZZLES + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_PUZZLE_SET_ID + " = ";
		public static final String SQL_TILE_SET_ID = "SELECT " + COLUMN_NAME_TILE_SET_ID + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_PUZZLE_SET_ID + " = ";
		
		public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_NAME_ROW_ID
				+ INTEGER_TYPE
				+ " PRIMARY KEY autoincrement"
				+ COMMA_SEP
				+ COLUMN_NAME_PUZZLE_SET_ID
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_TILE_SET_ID
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_NUM_FINISHED
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_NUM_PUZZLES
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_RATING
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_STATUS
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_PURCHASED
				+ INTEGER_TYPE
				+ ")";

		public static final String SQL_DROP_TABLE = "DROP TABLE "
				+ TABLE_NAME;
	}
}
