/*
 * Follows GameHelper.checkUpdate from request to install against a LocalServer. The check asks
 * /upac with the app version, package and IMEI. The XML answer's tips become the offer's message,
 * and confirming downloads the downurl apk into the download folder and starts an install view for
 * it.
 */
package com.google.extra.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.extra.GameHelper;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GameActivity;
import support.LocalServer;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

	@Test
	public void checkUpdateOffersTheVersionAndConfirmDownloadsAndInstallsIt() throws Exception {
		byte[] apk = new byte[10000];
		Arrays.fill(apk, (byte) 7);
		try (LocalServer server = new LocalServer(8998)) {
			server.serve("/upac", "<update><version>2.0</version><downurl>http://update.example:8998/game.apk</downurl>"
					+ "<tips>New levels</tips><flag>2</flag><progressType>0</progressType></update>");
			server.serve("/game.apk", apk);
			final GameActivity game = Phone.startGame();
			GameHelper.getInstance().checkUpdate();
			Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// The query begins with v=1.0, the version UtilsTest reads, and the test app's package
			// name.
			assertTrue(server.requests.get(0), server.requests.get(0).startsWith("GET /upac?v=1.0&p=com.selnoVio.vigameloader&imei="));
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("New levels", shadowOf(offer).getMessage().toString());
			// Flag 2 is an optional update, whose negative button label differs from the
			// must-update's in UpdateFailTest.
			assertEquals("以后再说", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The download runs in the background, so the test waits until an activity has been
			// started.
			Phone.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
			Intent install = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File file = new File(install.getData().getPath());
			assertEquals(new File(UpdateRunnable.getDownloadFolder(), "game.apk"), file);
			// The installed file holds the full 10000 bytes served.
			assertEquals(10000, file.length());
		}
	}
}
