// Stand-in for svg-android's SVG (see README, Stand-ins).
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

/**
 * Stand-in for svg-android's SVG, whose served build lacks the members the code calls: a parsed
 * SVG as a Picture. SVGParser does the parsing through androidsvg.
 */
public class SVG {
	private final Picture mPicture;

	SVG(Picture picture) {
		mPicture = picture;
	}

	public Picture getPicture() {
		return mPicture;
	}

	public PictureDrawable createPictureDrawable() {
		return new PictureDrawable(mPicture);
	}
}
