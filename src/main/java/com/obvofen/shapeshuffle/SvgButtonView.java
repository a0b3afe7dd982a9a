/*
 * A Button whose background is an SVG drawable resource named by an XML attribute. The name is
 * resolved to a resource id, parsed with svgandroid into a picture drawable, and set as the
 * background. getBackground returns that stored drawable.
 */
package com.obvofen.shapeshuffle;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

public class SvgButtonView extends Button {
   /**
    * Kept so getBackground returns the SVG drawable set at construction.
    */
   private Drawable mBackground;

   public SvgButtonView(Context context, AttributeSet attrs) {
      super(context, attrs);
      loadDrawable(context, attrs);
   }
   
   public SvgButtonView(Context context, AttributeSet attrs, int style) {
      super(context, attrs, style);
      loadDrawable(context, attrs);
   }
   
   private void loadDrawable(Context context, AttributeSet attrs) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_obvofen_shapeshuffle_SvgButtonView);
      // The attribute holds the drawable's resource name, which is resolved to an id at runtime.
      String svgFileName = a.getString(R.styleable.com_obvofen_shapeshuffle_SvgButtonView_svg);
      // The string has already been read out, so recycling the TypedArray here is safe.
      a.recycle();

      Resources res = context.getResources();
      String packageName = context.getPackageName();
      // getIdentifier returns 0 when no drawable of that name exists in this package.
      int resourceId = res.getIdentifier(svgFileName, "drawable", packageName);
      SVG svg = SVGParser.getSVGFromResource(res, resourceId);

      mBackground = svg.createPictureDrawable();
      setBackgroundDrawable(mBackground);
   }
   
   @Override
   public Drawable getBackground() {
      return mBackground;
   }
}
