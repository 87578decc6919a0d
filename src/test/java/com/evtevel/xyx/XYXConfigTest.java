/*
 * Checks that XYXConfig reads the items, extra parameters and game list from XML, and how each
 * open type behaves on a click. A "url" item reports the click and starts a web activity with its
 * linkUrl, an "image" item starts nothing, and a "miniProgram" item goes to SocialManagerNative
 * with its page path, or an empty one. A config without extra parameters must still show and open
 * its items.
 */
package com.evtevel.xyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.dmservice.Defender;
import com.libSocial.SocialManagerNative;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameActivity;
import support.LocalServer;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class XYXConfigTest {
	private static final String XML = "<xyx><adlist>"
			+ "<ad icon=\"i1.png\" open=\"url\" linkUrl=\"http://g.example:6501/g1\"/><ad icon=\"i2.png\" open=\"image\"/>"
			+ "<ad icon=\"i3.png\" open=\"miniProgram\" linkUrl=\"gh_mini1\" param=\"pages/day\"/>"
			+ "<ad icon=\"i4.png\" open=\"miniProgram\" linkUrl=\"gh_mini2\"/>"
			+ "</adlist><extraparam><adShow>http://ad.example:8998/show</adShow>"
			+ "<adClick>http://ad.example:8998/click</adClick></extraparam><gamelist>a,b,</gamelist></xyx>";

	@Test
	public void coreXmlIsReadAndAClickIsReportedAndOpened() throws Exception {
		try (LocalServer server = new LocalServer(8998)) {
			server.serve("/click", "ok").serve("/show", "ok");
			GameActivity game = Phone.startGame();
			XYXConfig config = new XYXConfig();
			config.loadXml(XML);
			// Loading the same XML twice still gives 4 items, so a second load replaces the list
			// instead of adding to it.
			config.loadXml(XML);
			assertEquals(4, config.getItemList().size());
			assertEquals("http://ad.example:8998/click", config.getExtraParam("adClick"));
			// The trailing comma in "a,b," yields no empty third entry.
			assertEquals(Arrays.asList("a", "b"), config.getGameList());

			config.handleClick((XYXItem) config.getItemList().get(0));
			// Reports go out on worker threads, so the test waits until the server has seen them.
			Phone.waitFor(() -> server.requests.size() == 1);
			assertEquals("GET /click\ti1.png", server.last());
			Intent web = shadowOf(game).getNextStartedActivity();
			assertEquals("http://g.example:6501/g1", ((Defender) web.getSerializableExtra("info")).linkUrl);

			config.handleClick((XYXItem) config.getItemList().get(1));
			config.exposureShow((XYXItem) config.getItemList().get(1));
			// Three requests by now: the first click, plus a click and a show for the image item.
			// The order of the last two is not fixed, so contains is used.
			Phone.waitFor(() -> server.requests.size() == 3);
			assertTrue(server.requests.contains("GET /show\ti2.png"));
			assertEquals(null, shadowOf(game).getNextStartedActivity());

			config.handleClick((XYXItem) config.getItemList().get(2));
			config.handleClick((XYXItem) config.getItemList().get(3));
			// Both mini-program clicks are reported, which makes five requests.
			Phone.waitFor(() -> server.requests.size() == 5);
			assertTrue(server.requests.contains("GET /click\ti3.png"));
			assertEquals(Arrays.asList("1|gh_mini1|pages/day", "1|gh_mini2|"), SocialManagerNative.launches);
		}
	}

	@Test
	public void configWithoutExtraParamsStillShowsAndOpens() {
		GameActivity game = Phone.startGame();
		XYXConfig config = new XYXConfig();
		config.loadXml("<xyx><adlist><ad icon=\"i1.png\" open=\"url\" linkUrl=\"http://g.example:6501/g1\"/></adlist></xyx>");
		XYXItem item = (XYXItem) config.getItemList().get(0);
		config.exposureShow(item);
		config.handleClick(item);
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals("http://g.example:6501/g1", ((Defender) web.getSerializableExtra("info")).linkUrl);
	}
}
