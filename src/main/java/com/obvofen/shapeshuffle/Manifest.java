package com.obvofen.shapeshuffle;

/*
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Permission name used to restrict delivery of this app's cloud messages.
		 */
		public static final String C2D_MESSAGE = "com.obvofen.shapeshuffle.permission.C2D_MESSAGE";
	}
}
