/*
 * Downloads a bitmap from a URL on a background thread and hands it back on the UI thread through
 * a callback, along with the context object the caller passed in. doInBackground checks a
 * soft-reference cache keyed by URL first and goes to the network only when the URL is missing or
 * its bitmap has been reclaimed; onPostExecute calls done when a bitmap exists and error when it
 * is null.
 */
package com.obvofen.shapeshuffle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Pair;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapDownloader<T> extends AsyncTask<String, Void, Pair<String, Bitmap>> {

	private T context;
	private Callback<T> callback;

	public BitmapDownloader(T context, Callback<T> callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Static, so every downloader instance shares it; soft references let the garbage collector
	 * reclaim bitmaps under memory pressure.
	 */
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	protected Pair<String, Bitmap> doInBackground(String... params) {

		String url = params[0];

		Bitmap bmp = null;

		SoftReference<Bitmap> r = cache.get(url);
		if (r != null) {
			bmp = r.get();
		}

		// Covers both a cache miss and a cached reference whose bitmap was reclaimed.
		if (bmp == null) {
			try {
				URL updateURL = new URL(url);
				URLConnection conn = updateURL.openConnection();
				InputStream instream = conn.getInputStream();
				bmp = BitmapFactory.decodeStream(instream);
				instream.close();
				cache.put(params[0], new SoftReference<Bitmap>(bmp));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return new Pair<String, Bitmap>(url, bmp);
	}

	protected void onPostExecute(Pair<String, Bitmap> result) {
		if (result.second != null) {
			callback.done(context, result.second, result.first);
		} else {
			callback.error(context, result.first);
		}
	}

	public static abstract class Callback<T> {
		public abstract void done(T context, Bitmap bmp, String url);

		public void error(T context, String url) {}
	}
}
