/*
 * Maps one album-list JSON object to a PictureItem. AtlasDetailActivity later fetches the item's
 * url to get the album's pictures.
 */
package cn.cymevik.info.parser;

import cn.cymevik.info.bean.PictureItem;

import com.google.gson.JsonObject;

/**
 * 图集列表解析; url is the album's JSON.
 */
public class PictureParser extends BaseParser {

	@Override
	protected Object parseItem(JsonObject item) {
		PictureItem pic = new PictureItem();
		pic.setTitle(item.get("title").getAsString());
		pic.setNum(item.get("num").getAsString());
		pic.setImg(item.get("img").getAsString());
		pic.setUrl(item.get("url").getAsString());
		return pic;
	}
}
