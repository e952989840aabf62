package cn.cymevik.info.nativecache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 取网络图片(交给ImageLoader,用它的内存/磁盘缓存)
 */
public class ImageCache {

	// 同步加载,失败或ImageLoader未初始化时返回null
	public Bitmap loadImageFromInternet(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		if (url == null || !loader.isInited())
			return null;
		return loader.loadImageSync(url);
	}
}
