/*
 * Thin wrapper that fetches a bitmap through the shared ImageLoader instance. The call blocks the
 * caller until the image is loaded.
 */
package cn.cymevik.info.nativecache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 取网络图片(交给ImageLoader,用它的内存/磁盘缓存)
 */
public class ImageCache {

	// 同步加载,失败时返回null
	public Bitmap loadImageFromInternet(String url) {
		return ImageLoader.getInstance().loadImageSync(url);
	}
}
