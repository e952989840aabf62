/*
 * Loads a picture off the UI thread through ImageCache and shows it on one of the holder's three
 * image views.
 */
package cn.cymevik.info.lib;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.cymevik.info.nativecache.ImageCache;
import cn.cymevik.info.util.Img_holder;

/**
 * execute(url, holder, index): 后台取图, 再放到holder的第index(0/1/2)张图上
 */
public class MyTask extends AsyncTask<Object, Void, Bitmap> {
	private Img_holder holder;
	private int index;

	@Override
	protected Bitmap doInBackground(Object... params) {
		// The holder and index are stored here and read again in onPostExecute. Any index other
		// than 0 or 1 selects view3.
		holder = (Img_holder) params[1];
		index = (Integer) params[2];
		return new ImageCache().loadImageFromInternet((String) params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView view = index == 0 ? holder.view1 : index == 1 ? holder.view2 : holder.view3;
		// A failed load returns a null bitmap and leaves the view's current image in place.
		if (bitmap != null && view != null)
			view.setImageBitmap(bitmap);
	}
}
