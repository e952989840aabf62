/*
 * Checks that YzzDB saves a channel list, applies a later update to one channel and reads both
 * back in the order they were saved.
 */
package cn.cymevik.info.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.bean.Programa;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class YzzDBTest extends AppTestCase {

	private static Programa programa(String name, String url, int status) {
		Programa programa = new Programa();
		programa.setName(name);
		programa.setUrl(url);
		programa.setStatus(status);
		return programa;
	}

	@Test
	public void channelsAreSavedReadAndUpdatedByName() {
		Context context = RuntimeEnvironment.getApplication();
		List<Programa> channels = Arrays.asList(programa("焦点", "focus.xml", 1), programa("网游", "wy.xml", 0));
		YzzDB.savePrograma(context, channels);
		channels.get(1).setStatus(1);
		// Only the second channel is passed, after its status was changed in memory; the read
		// below must show the new status.
		YzzDB.updatePrograma(context, channels.subList(1, 2));

		List<Programa> read = YzzDB.getPrograma(context);
		assertEquals(2, read.size());
		assertEquals("焦点", read.get(0).getName());
		// The first channel, which was left out of the update, keeps its saved status.
		assertEquals(1, read.get(0).getStatus());
		assertEquals("网游", read.get(1).getName());
		assertEquals("wy.xml", read.get(1).getUrl());
		assertEquals(1, read.get(1).getStatus());
	}
}
