/*
 * Confirms an optional update offered through CoreManagerNative.doUpdate with progressType 1.
 * Confirming shows the start-download toast and saves the whole apk in the download folder under
 * its URL's file name, but starts no install activity.
 */
package com.google.extra.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selnoVio.CoreManagerNative;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GameActivity;
import support.LocalServer;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class UpdateNotifyTest {

	@Test
	public void notificationUpdateDownloadsTheApk() throws Exception {
		try (LocalServer server = new LocalServer(8998)) {
			server.serve("/game2.apk", new byte[5000]);
			final GameActivity game = Phone.startGame();
			HashMap update = new HashMap();
			update.put("downurl", "http://update.example:8998/game2.apk");
			update.put("tips", "New levels");
			// Flag 2 makes this an optional offer, the same kind UpdaterTest gets from its XML.
			update.put("flag", "2");
			update.put("progressType", "1");
			CoreManagerNative.doUpdate(update);
			Phone.idle();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Phone.idle();
			assertEquals("正在开始下载", ShadowToast.getTextOfLatestToast());

			// UpdateHandler's download asks for no install (installType 0)
			final File file = new File(UpdateRunnable.getDownloadFolder(), "game2.apk");
			// The download runs in the background; the file reaching the 5000 bytes served shows
			// it has completed.
			Phone.waitFor(() -> file.length() == 5000);
			assertEquals(null, shadowOf(game).getNextStartedActivity());
		}
	}
}
