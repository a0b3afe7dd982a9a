/*
 * Holds SharedPreferences file name and key strings for app-wide settings, with no behavior.
 */
package com.obvofen.shapeshuffle;

public class SsSharedPreferences {
	
	public static String GLOBAL_PREFERENCES = "SsSharedPrefences";
	public static String APP_VERSION_NUMBER = "appVersionNumber";
	public static String BASE_PUZZLES_LOADED = "basePuzzlesLoaded";
	public static String VIEWED_TUTORIAL = "viewedTutorial";
	
	
}
