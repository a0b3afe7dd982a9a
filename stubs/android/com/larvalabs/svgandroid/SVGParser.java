// Stand-in for svg-android's SVGParser (see README, Stand-ins).
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

/**
 * Stand-in for svg-android's SVGParser (see SVG): hands the parsing and rendering on to
 * androidsvg. A document that doesn't parse throws IllegalArgumentException.
 */
public class SVGParser {
	public static SVG getSVGFromString(String svgData) {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromString(svgData).renderToPicture());
		} catch (SVGParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static SVG getSVGFromResource(Resources resources, int resId) {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId).renderToPicture());
		} catch (SVGParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
