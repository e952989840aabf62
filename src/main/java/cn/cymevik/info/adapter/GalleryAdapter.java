/*
 * Supplies full-size ScaleImageView cells for a Gallery of pictures given as URL strings. Each
 * bind first shows the atlas_bg placeholder at its own size, then asks ImageLoader for the real
 * image. The string is used as-is for articles; otherwise it is appended to a fixed image host.
 */
package cn.cymevik.info.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.cymevik.info.R;
import cn.cymevik.info.widget.ScaleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	private Context cxt;

	/**
	 * Placeholder bitmap and its size, read from resources on the first getView and reused
	 * afterwards.
	 */
	private Bitmap bgBitmap;
	private int bgBitmapHeight;
	private int bgBitmapWidth;

	private List<String> urls;
	private boolean isArticle;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;


	public GalleryAdapter(Context cxt, boolean isArticle, List<String> urls) {
		this.cxt = cxt;
		this.urls = urls;
		this.isArticle = isArticle;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.atlas_bg)
				.showImageForEmptyUri(R.drawable.atlas_bg)
				.showImageOnFail(R.drawable.atlas_bg).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}


	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is reused as a ScaleImageView; a new one fills the gallery in both
		// directions.
		ScaleImageView imageView = (ScaleImageView) convertView;
		ViewHolder holder;
		if (imageView == null) {
			holder = new ViewHolder();
			imageView = new ScaleImageView(cxt);
			Gallery.LayoutParams params = new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(params);

		}
		if (null == bgBitmap) {
			Resources res = cxt.getResources();
			Drawable nullImg = res.getDrawable(R.drawable.atlas_bg);
			BitmapDrawable bd = (BitmapDrawable) nullImg;
			bgBitmap = bd.getBitmap();
			bgBitmapHeight = bgBitmap.getHeight();
			bgBitmapWidth = bgBitmap.getWidth();
		}
		// The placeholder's pixel size is passed to the view along with the placeholder bitmap.
		imageView.setImageHeight(bgBitmapHeight);
		imageView.setImageWidth(bgBitmapWidth);
		imageView.setImageBitmap(bgBitmap);
		//判断资讯文章的附件类型
		String url;
		// With isArticle false, an entry such as "a.jpg" is appended to the host prefix instead of
		// being used alone.
		if (isArticle==true) {
			url = urls.get(position);
		}else {
			url = "http://img.example/" + urls.get(position);	
		}
		
	
		//图片缓存实现
		if (urls.get(position) != null) {
			// A null entry keeps the placeholder, because no load is started for it.
			imageLoader.displayImage(url, imageView,options);
		}
		return imageView;
	}

	class ViewHolder {
		ImageView img;
	}
}
