/*
 * Parses an inline XML through createFromXml and checks the debug flag, ad sources with their
 * placements, and ad positions. It also expects null for an empty string, a config holding only
 * sources or only positions, and an unclosed tag.
 */
package com.norneVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ADConfigTest {
	/**
	 * The second, empty adsource must not be counted, since only one source is expected. The
	 * attribute name agentpecent is spelled as the parser reads it.
	 */
	private static final String XML = "<config><Debug>1</Debug><adsources>"
			+ "<adsource agent=\"Local\" appid=\"a1\" appkey=\"k1\">"
			+ "<placement type=\"banner\" code=\"b-menu\" limitname=\"menu,shop\"/>"
			+ "<placement type=\"banner\" code=\"b-any\"/></adsource><adsource/></adsources>"
			+ "<adpositions><adposition name=\"menu\" type=\"banner\" rate=\"50\" agent=\"local,other\""
			+ " agentpecent=\"60,40\"/></adpositions></config>";

	@Test
	public void sourcesPlacementsAndPositionsAreRead() {
		ADConfig config = ADConfig.createFromXml(XML);
		assertTrue(config.mDebug);
		assertEquals(1, config.getSourceList().size());
		// Lookup by "LOCAL" finds the source declared as "Local", so source names match without
		// regard to case.
		ADConfig.ADSource source = config.getSourceList().getAdSource("LOCAL");
		assertEquals("k1", source.appkey);
		// "shop" appears in b-menu's limitname list, so b-menu is chosen. "level" matches no list
		// and falls to b-any, which has no limitname. Type video has no placement, so null.
		assertEquals("b-menu", source.getPlacement("banner", "shop").code);
		assertEquals("b-any", source.getPlacement("banner", "level").code);
		assertNull(source.getPlacement("video", "menu"));

		// "Menu" finds the position named "menu". Agent names and percents are split on commas,
		// and the percents are parsed to Integers.
		ADConfig.ADPosition position = config.m_adPositionList.getAdPosition("Menu");
		assertEquals(50, position.rate);
		assertArrayEquals(new String[] { "local", "other" }, position.agent);
		assertArrayEquals(new Integer[] { 60, 40 }, position.agentpercent);
	}

	@Test
	public void anEmptyOrIncompleteConfigIsNull() {
		// Each of these four inputs must yield null, not an empty config.
		assertNull(ADConfig.createFromXml(""));
		assertNull(ADConfig.createFromXml("<config><adsources/></config>"));
		assertNull(ADConfig.createFromXml("<config><adpositions/></config>"));
		assertNull(ADConfig.createFromXml("<config>"));
	}
}
