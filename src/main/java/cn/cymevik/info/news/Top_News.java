/*
 * Static state shared app-wide: the headline items, the holder that shows their images, and
 * whether those images were already loaded.
 */
package cn.cymevik.info.news;

import cn.cymevik.info.rss.RssItem;
import cn.cymevik.info.util.Img_holder;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条: 条目列表, 显示头条图片的holder, 图片是否已加载
 */
public class Top_News {
	public static List<RssItem> list = new ArrayList<RssItem>();
	public static Img_holder holder;
	public static boolean isHasLoadImage;
}
