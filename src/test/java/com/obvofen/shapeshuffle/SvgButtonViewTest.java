/*
 * Checks that an SvgButtonView given the attribute svg="svg_button" paints that SVG as its
 * background. The view is laid out at 200 by 80 and drawn into a bitmap of the same size, and one
 * pixel near the top middle is compared with an expected colour.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SvgButtonViewTest {
	@Test
	public void drawsTheNamedSvgAsItsBackground() {
		SvgButtonView button = new SvgButtonView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.svg, "svg_button").build());
		// The exact specs and the matching layout set the bounds that the background fills;
		// without them the view would have no size.
		button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		button.layout(0, 0, 200, 80);
		Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));

		assertEquals(Color.parseColor("#64B5F6"), bitmap.getPixel(100, 10));
	}
}
