/*
 * Represents one shape tile drawn from the SVG asset tiles/tile<id>.svg, with a quarter-turn
 * rotation, an optional override colour and a hidden flag that SsTileSet uses. getPicture parses
 * the SVG once and caches it, and setOverrideColor drops that cache so the next draw picks up the
 * new colour. Both drawTile overloads rotate the canvas about a centre, draw the picture and
 * rotate back, leaving the canvas as they found it for the next tile.
 */
package com.obvofen.shapeshuffle;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.io.IOException;
import java.io.InputStream;

public class SsTile {
	// for color testing
	public static String[] sTestColors = {"#0715CD","#1F9400","#F2A400","#FF6FF2"};
	
	public enum Rotation { CLOCKWISE, COUNTER_CLOCKWISE };
	
	public static int TILE_WIDTH = 400;
	public static int TILE_HEIGHT = 400;

	private static String TAG = "SsTile";
	private int mTileId;
	private Picture mPicture = null;
	private SVG mSvg = null;
	private int mRotation = 0; // quarter turns, 0-3
	private boolean mHidden = false;
	private Integer mOverrideColor = null;
	
	public SsTile(int tileId) {
		mTileId = tileId;
	}
	
	public int getId() {
		return mTileId;
	}
	
	public int getWidth() {
		return TILE_WIDTH;
	}
	
	public int getHeight() {
		return TILE_HEIGHT;
	}
	
	public Integer getOverrideColor() {
		return mOverrideColor;
	}
	
	public void setOverrideColor(Integer color) {
		mOverrideColor = color;
		mPicture = null;
	}
	
	public int getRotation() {
		return mRotation;
	}
	
	public int getRotationDegrees() {
		return mRotation * 90;
	}
	
	/**
	 * Counter-clockwise from 0 gives (0-1+4)%4 = 3; adding 4 keeps the remainder non-negative.
	 */
	public void rotate(Rotation direction) {
		if (direction == Rotation.CLOCKWISE)
			mRotation = (mRotation+1) % 4;
		else
			mRotation = (mRotation-1+4) % 4;
	}
	
	public void setRotation(int rotation) {
		mRotation = rotation;
	}
	
	public void setRotationDegrees(int degrees) {
		// Integer division: 270 gives 3 and 45 gives 0.
		mRotation = degrees / 90;	// should be 0, 90, 180, 270
	}
	
	/**
	 * Parses the SVG anew on each call; the cached picture is not used.
	 */
	public Drawable getDrawable(Context context) {   
	    SVG svg = SVGParser.getSVGFromString(getSvgString(context));
	    return svg.createPictureDrawable();
	}
	
	public Picture getPicture(Context context) {
		// The picture is parsed once and kept until the override colour changes.
		if (mPicture == null) {
			SVG svg = SVGParser.getSVGFromString(getSvgString(context));
			mPicture = svg.getPicture();
		}
		return mPicture;	
	}
	
	public void drawTile(Canvas canvas, Context context) {
		// Rotation 0 skips both canvas rotations.
		float degrees = (float) (this.getRotation() * 90.0);
		if (degrees > 0.0f) {
			canvas.rotate(degrees, 
				this.getWidth() / 2, 
				this.getHeight() / 2);
		}
		canvas.drawPicture(this.getPicture(context));
		
        if (degrees > 0.0f) {
        	canvas.rotate(-degrees, this.getWidth() / 2, this.getHeight() / 2);
        }
	}
	
	/**
	 * Pivots on the given size instead of the tile constants; drawPicture still draws the picture
	 * at its recorded size.
	 */
	public void drawTile(Canvas canvas, Context context, int width, int height) {
		float degrees = (float) (this.getRotation() * 90.0);
		if (degrees > 0.0f) {
			canvas.rotate(degrees, 
				width / 2, 
				height / 2);
		}
		canvas.drawPicture(this.getPicture(context));
		
        if (degrees > 0.0f) {
        	canvas.rotate(-degrees, width / 2, height / 2);
        }
	}
	
	
	/**
	 * Returns null if the asset can't be opened or read, and decodes bytes with the platform
	 * default charset. With an override, every six-digit hex colour is replaced: override
	 * 0xFF0715CD turns each #RRGGBB occurrence into #0715CD, while three-digit #RGB forms are left
	 * alone.
	 */
	private String getSvgString(Context context) {
		String svgString = null;
		
		try {
			String tilePath = "tiles/tile" + this.getId() + ".svg";
			AssetManager am = context.getAssets();
			InputStream input = am.open(tilePath);
	
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();
			
			svgString = new String(buffer);
		} catch (IOException e) {}
		
		if (svgString != null && mOverrideColor != null) {
			String colorString = String.format("#%06X", (0xFFFFFF & mOverrideColor));
			svgString = svgString.replaceAll("#[a-fA-F0-9]{6}", colorString);
		}
		
		return svgString;
	}

	public boolean isHidden() {
		return mHidden;
	}
	
	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}
}
