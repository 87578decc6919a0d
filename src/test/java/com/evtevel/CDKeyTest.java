/*
 * Checks that CDKey.use sends the code, with the device and game ids and Base64-encoded, to the
 * URL the native core supplies, and reads price, msg and state from the XML answer. It also checks
 * that the callback form reports state -1 and no price when the server answers with an empty body.
 */
package com.evtevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.dmservice.Base64;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.NativeCore;
import support.LocalServer;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class CDKeyTest {

	@Test
	public void codeIsSentWithTheIdsAndTheAnswerIsRead() throws Exception {
		try (LocalServer server = new LocalServer(8998)) {
			server.serve("/cdkey", "<result><price>600</price><msg>ok</msg><state>1</state></result>");
			NativeCore.answers.put("nativeGetValue:CDKeyUrl", "http://ad.example:8998/cdkey?value=");
			Phone.startGame();

			CDKey.DhmData data = CDKey.use("ABC123");
			String request = server.last();
			// The query value runs up to the tab that LocalServer puts after the request path.
			String value = request.substring(request.indexOf("value=") + 6, request.indexOf('\t'));
			assertEquals("1001##301#20001#ABC123", new String(Base64.decode(value)));
			assertEquals("600", data.price);
			assertEquals("ok", data.message);
			assertEquals("1", data.state);

			server.serve("/cdkey", "");
			final AtomicReference<CDKey.DhmData> answer = new AtomicReference<CDKey.DhmData>();
			CDKey.use("XYZ", new CDKey.DhmCallback() {
				public void onFinish(CDKey.DhmData result) {
					answer.set(result);
				}
			});
			Phone.waitFor(() -> answer.get() != null);
			assertEquals("-1", answer.get().state);
			assertNull(answer.get().price);
		}
	}
}
