package com.obvofen.shapeshuffle;

/* DO NOT EDIT! */

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
