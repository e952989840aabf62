/*
 * Turns one focus-banner JSON object into a Banner for BaseParser's list.
 */
package cn.cymevik.info.parser;

import cn.cymevik.info.bean.Banner;

import com.google.gson.JsonObject;

/**
 * 焦点图解析
 */
public class BannerParser extends BaseParser {

	@Override
	protected Object parseItem(JsonObject item) {
		Banner banner = new Banner();
		// All five keys must be present. A missing key makes get return null, and the call throws.
		banner.setAid(item.get("aid").getAsString());
		banner.setTitle(item.get("title").getAsString());
		banner.setImg(item.get("img").getAsString());
		banner.setLink(item.get("link").getAsString());
		banner.setNum(item.get("num").getAsString());
		return banner;
	}
}
