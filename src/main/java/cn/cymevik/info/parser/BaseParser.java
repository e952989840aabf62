package cn.cymevik.info.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses one page of a channel, the server's m=index answer
 * {"updateTime":"…","count":"<total items>","list":[…]}, into {List of items, updateTime, count}.
 * Subclasses turn one list entry into their bean.
 */
public abstract class BaseParser {

	public Object[] parser(String content) throws Exception {
		JsonObject root = new JsonParser().parse(content).getAsJsonObject();
		List<Object> list = new ArrayList<Object>();
		for (JsonElement item : root.getAsJsonArray("list")) {
			list.add(parseItem(item.getAsJsonObject()));
		}
		return new Object[] { list, root.get("updateTime").getAsString(), root.get("count").getAsString() };
	}

	protected abstract Object parseItem(JsonObject item);
}
