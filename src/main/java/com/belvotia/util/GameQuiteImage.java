/*
 * Shows network images in ImageViews and keeps decoded bitmaps in an in-memory LRU cache keyed by
 * URL. showImageByAsyncTask sets a cached bitmap at once. On a miss, an AsyncTask downloads and
 * decodes the image on a background thread, caches a non-null result and sets it on the view in
 * onPostExecute.
 */
package com.belvotia.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GameQuiteImage {
	private LruCache<String,Bitmap> mCache;
	private ImageView mImageView;
	private String mUrl;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mImageView.setImageBitmap((Bitmap)msg.obj);
			Log.i("LOG", "\u56fe\u7247\u5f02\u6b65\u52a0\u8f7d\u5b8c\u6210.......");
		};
	};
	@SuppressLint("NewApi")
	public GameQuiteImage() {
		// The cache budget is a quarter of the heap limit in bytes; for example, a 256 MB limit
		// gives a 64 MB budget.
		int maxMemory = (int)Runtime.getRuntime().maxMemory(); 
		int cacheSize = maxMemory / 4; 
		mCache = new LruCache<String,Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are sized by their bitmap byte count, so eviction follows the byte
				// budget above rather than the number of entries.
				return value.getByteCount();
			}
		};
	}
	@SuppressLint("NewApi")
	public void addBitmapToCache(String url, Bitmap bitmap) {
		// An entry already cached for the URL is kept, so a second download of the same URL does
		// not replace it.
		if (getBitmapFromCache(url) == null) {
			mCache.put(url, bitmap);
		}
	}
	 @SuppressLint("NewApi")
	public Bitmap getBitmapFromCache(String url) {
		return mCache.get(url);
	}
	 
	 /**
	  * Downloads an image from the network by its URL.
	  * @param stringUrl image address
	  * @return the decoded bitmap, or null on failure
	  */
	 private Bitmap getBitmapFromURL(String stringUrl) {
		   try {
			   URL url = new URL(stringUrl);
			   HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			   
			   
			   try (InputStream is = new BufferedInputStream(conn.getInputStream())) {
				   return BitmapFactory.decodeStream(is);
			   } finally {
				   conn.disconnect();
			   }
		  } catch (Exception e) {
			  e.printStackTrace();
		  } 
		return null;
	}

	public void showImageByAsyncTask(ImageView img, String url) {
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			new NewAsyncTask(img).execute(url);
		}else {
			img.setImageBitmap(bitmap);
		}
	}
	private class NewAsyncTask	 extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		
		public NewAsyncTask(ImageView img) {
			this.imageView = img;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap bitmap = getBitmapFromURL(url);
			if (bitmap != null) {
				addBitmapToCache(url, bitmap);
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A failed download gives a null result, which is passed through here and clears the
			// view's image.
			imageView.setImageBitmap(result);
			
		}
	}
	 
}
