/*
 * Runs a must-update whose download can't complete and checks the fault dialog that follows. The
 * shared helper also serves UpdateDropTest, which passes a different failing URL.
 */
package com.google.extra.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selnoVio.CoreManagerNative;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import support.LocalServer;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class UpdateFailTest {

	@Test
	public void mustUpdateWhoseDownloadFailsShowsTheError() throws Exception {
		try (LocalServer server = new LocalServer(8998)) {
			downloadShowsNetworkFault("http://update.example:8998/missing.apk");
		}
	}

	/** A must-update whose download fails shows the network fault. */
	static void downloadShowsNetworkFault(String url) throws Exception {
		Phone.startGame();
		HashMap update = new HashMap();
		update.put("version", "2.0");
		update.put("downurl", url);
		update.put("tips", "Required");
		// Flag 1 marks a must-update; its negative button carries a different label from the
		// optional offer in UpdaterTest.
		update.put("flag", "1");
		update.put("progressType", "0");
		CoreManagerNative.doUpdate(update);
		Phone.idle();
		final AlertDialog must = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", must.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		must.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download fails off the main thread, so the test waits for a new dialog whose
		// positive button carries the confirm label; the first dialog, or one without that button,
		// keeps it waiting.
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != must
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& "确定".equals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
		assertEquals("网络故障", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
