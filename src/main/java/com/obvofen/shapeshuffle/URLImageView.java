/*
 * An ImageView that shows a bitmap fetched from a URL, given either by an XML attribute or through
 * setImageURL. Each URL starts a BitmapDownloader with a callback that sets the bitmap only if the
 * view still holds that URL, so an earlier download finishing late cannot replace a newer image.
 */
package com.obvofen.shapeshuffle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class URLImageView extends ImageView {
   /**
    * The URL most recently requested for this view, or null when none is set.
    */
   private String url;

   public URLImageView(Context context) {
      // Built from code with no attributes, so nothing is fetched until setImageURL is called.
      super(context);
   }

   public URLImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      
      fetchImage(context, attrs);
   }
   
   public URLImageView(Context context, AttributeSet attrs, int style) {
      super(context, attrs, style);
      
      fetchImage(context, attrs);
   }
   
   private void fetchImage(Context context, AttributeSet attrs) {
      TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.com_obvofen_shapeshuffle_URLImageView);
      String url = arr.getString(R.styleable.com_obvofen_shapeshuffle_URLImageView_url);
      arr.recycle();

      if (url != null) {
         setImageURL(url);
      }
   }

   public void setImageURL(String url) {
      // Stored before the download starts, so a later call replaces it and the callback of this
      // download then skips its bitmap.
      this.url = url;

      if (url == null) {
         // A null URL clears the image immediately without starting a download.
         super.setImageBitmap(null);
      } else {
         BitmapDownloader<URLImageView> downloader = new BitmapDownloader<URLImageView>(
               this,
               new BitmapDownloader.Callback<URLImageView>() {
                  public void done(URLImageView imageView, Bitmap bmp, String url) {
                     // Only apply the bitmap if the view still shows the same URL
                     if (imageView.url == url) {
                        imageView.setImageBitmap(bmp);
                     }
                  }
               });
         downloader.execute(url);
      }
   }
}
