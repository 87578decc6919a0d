/*
 * Serves an apk whose connection is cut short and runs UpdateFailTest's must-update flow against
 * it, expecting the same fault dialog as for a file that isn't served.
 */
package com.google.extra.update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.LocalServer;

/** Apart from UpdateFailTest: Updater keeps one download per process. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDropTest {

	@Test
	public void downloadWhoseConnectionDropsShowsTheError() throws Exception {
		try (LocalServer server = new LocalServer(8998)) {
			server.serveCut("/short.apk", new byte[2000], 5000);
			UpdateFailTest.downloadShowsNetworkFault("http://update.example:8998/short.apk");
		}
	}
}
