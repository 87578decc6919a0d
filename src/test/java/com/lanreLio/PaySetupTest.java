/*
 * Checks how PayManager builds its pay agents and picks the default pay type. The first test
 * confirms agents for NetPayAgent's type, 11 and 10 exist after start and that the market type is
 * 13. It then changes the SIM operator, the payment control value and airplane mode, reading the
 * default after each change. The second test serves a fee XML from a LocalServer on port 8998,
 * points the core's provFee value at it, waits for the file to reach the app's files directory,
 * and loads it through FeeInfo.
 */
package com.lanreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evtevel.pay.PayNative;
import com.lanreLio.PayAgents.NetPayAgent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameActivity;
import stubs.NativeCore;
import support.LocalServer;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class PaySetupTest {

	@Test
	public void agentsComeFromPayFilesAndTheDefaultFollowsTheOperator() {
		GameActivity game = Phone.startGame();
		PayManager manager = PayManager.getInstance();
		assertNotNull(manager.getPayAgent(NetPayAgent.PAYTYPE));
		assertNotNull(manager.getPayAgent(11));
		assertNotNull(manager.getPayAgent(10));
		assertEquals(13, PayNative.getMarketType());

		// no SIM: ConfigPay's Other, NetPayAgent, whose fee info goes to the core
		NativeCore.calls.clear();
		PayManagerNative.setQPayOnOff(0);
		Phone.idle();
		assertEquals(13, PayNative.getDefaultPayType());
		Object[] inserted = NativeCore.lastCall("nativeInsertFeeInfo");
		assertEquals(13, inserted[0]);
		// The fee info sent to the core must equal agent 13's own fee string.
		assertEquals(manager.getPayAgent(13).getFeeInfoString(), inserted[1]);

		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// Operator 46001 must give pay operator 2 and default 10. Operator 46000 with control 0
		// must give default 11.
		shadowOf(telephony).setSimOperator("46001");
		PayManagerNative.setQPayOnOff(1);
		Phone.idle();
		assertEquals(2, PayNative.getPayOperator());
		assertEquals(10, PayNative.getDefaultPayType());

		shadowOf(telephony).setSimOperator("46000");
		PayManagerNative.setQPayOnOff(0);
		Phone.idle();
		assertEquals(11, PayNative.getDefaultPayType());

		// control 7 turns payment off; in airplane mode the market type stands in
		PayManagerNative.setQPayOnOff(7);
		Phone.idle();
		assertEquals(0, PayNative.getDefaultPayType());
		// The control is not set again here, so 13 shows the default is read against airplane mode
		// at each call.
		Settings.Global.putInt(game.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		assertEquals(13, PayNative.getDefaultPayType());
	}

	@Test
	public void provFeeFileIsDownloadedAndReadBeforeTheAsset() throws Exception {
		// Try-with-resources stops the server when the test ends. The port matches the URL given
		// for provFee below.
		try (LocalServer server = new LocalServer(8998)) {
			server.serve("/fee/feedata_wx.xml", "<data><feeinfo><ID>5</ID><price>800</price></feeinfo></data>");
			NativeCore.answers.put("nativeGetValue:provFee", "http://update.example:8998/fee/feedata_wx.xml");
			final GameActivity game = Phone.startGame();
			PayManagerNative.setQPayOnOff(3);
			final File file = new File(game.getFilesDir(), "feedata_wx.xml");
			// waitFor idles the looper and polls for up to ten seconds. A non-zero length only
			// shows writing has begun, so the sleep gives the writer time to finish.
			Phone.waitFor(() -> file.length() > 0);
			Thread.sleep(200);

			FeeInfo info = new FeeInfo();
			// Loads through NetPayAgent.PAYFILE. Price 800 for ID 5 comes from the served XML, so
			// the downloaded file must be read in place of the asset.
			info.loadXmlFile(game, NetPayAgent.PAYFILE);
			assertEquals(800, info.getFeeItem(5).getPrice());
		}
	}

}
