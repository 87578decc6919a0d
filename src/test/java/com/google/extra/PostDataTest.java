/*
 * Drives GameHelper's level and pay reporting against a LocalServer on port 8998 and decodes what
 * arrives. Level data goes out as a POST whose Base64 value carries the project and lsn ids ahead
 * of the level figures. Pay data goes out as a GET whose value is the string handed to
 * NativeCore's generateSign, then its random number and the signature Utils computes from both.
 */
package com.google.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.dmservice.Base64;
import com.google.extra.platform.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.NativeCore;
import support.LocalServer;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class PostDataTest {

	@Test
	public void levelDataAndPayInfoReachTheServerEncoded() throws Exception {
		try (LocalServer server = new LocalServer(8998)) {
			Phone.startGame();
			GameHelper.getInstance().postLevelData(false, 4, 900, 30, 300);
			GameHelper.getInstance().postLevelData(4, 900, 30, 300);
			Phone.waitFor(() -> server.requests.size() == 1);
			String level = server.last();
			assertTrue(level, level.startsWith("POST /AlonePostServlet?value="));
			String levelInfo = decodeValue(level);
			assertTrue(levelInfo, levelInfo.startsWith("pid=20001&lsn=1001&"));
			assertTrue(levelInfo, levelInfo.endsWith("&level=4&score=900&coins=30&total=300"));

			GameHelper.getInstance().postPayInfo(600, 5000);
			Phone.waitFor(() -> server.requests.size() == 2);
			String pay = server.last();
			assertTrue(pay, pay.startsWith("GET /AdYouMiGetClient?value="));
			String payInfo = decodeValue(pay);
			// NativeCore keeps the arguments of the last generateSign call: the unsigned string
			// first and the random number second.
			Object[] signed = NativeCore.lastCall("generateSign");
			assertTrue(payInfo, ((String) signed[0]).contains("&pay=600&") && ((String) signed[0]).endsWith("&online=5000"));
			// The signature is recomputed from the recorded arguments, so the check holds whatever
			// random number was drawn.
			assertEquals(signed[0] + "&ran=" + signed[1] + "&sign="
					+ Utils.generateSign((String) signed[0], (Integer) signed[1]), payInfo);
		}
	}

	private static String decodeValue(String request) {
		// The recorded request line has a tab after the target, so the value runs from just past
		// "value=" (6 characters) up to that tab.
		String value = request.substring(request.indexOf("value=") + 6, request.indexOf('\t'));
		return new String(Base64.decode(value));
	}
}
