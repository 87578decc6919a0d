/*
 * Checks the Utils getters against a device the test sets up in Robolectric. IMSI and IMEI come
 * from the TelephonyManager once READ_PHONE_STATE is granted. Version, lsn, project and app ids,
 * cpinfo, mmid, channel and app name come from the game's package data, and the network state from
 * the active ConnectivityManager network. The advertising id comes from shared preferences, and
 * ChnlManager values from NativeCore's answers.
 */
package com.google.extra.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evtevel.ChnlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.GameActivity;
import stubs.NativeCore;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void gettersAnswerFromTheDeviceAndTheMetaData() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSubscriberId("460011234567890");
		shadowOf(telephony).setDeviceId("867530900000001");
		GameActivity game = Phone.startGame();

		assertEquals("460011234567890", Utils.get_imsi());
		assertEquals("867530900000001", Utils.get_imei());
		assertEquals("1.0", Utils.get_app_ver());
		assertEquals("1001", Utils.get_lsn());
		assertEquals("20001", Utils.get_prjid());
		assertEquals("301", Utils.get_appid());
		assertEquals("cpdemo", Utils.get_cpinfo());
		assertEquals("", Utils.get_mmid());
		// The channel is read from the metadata on every call, so changing
		// com.google.purchase.channel after the first read changes the next answer.
		assertEquals("demo", Utils.getChannel());
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData.putString("com.google.purchase.channel", "store");
		assertEquals("store", Utils.getChannel());
		assertEquals("Game", Utils.getAppName());
		assertEquals(0, Utils.getPayTimes());

		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A connected Wi-Fi network gives 2, and with no active network the state is 0.
		assertEquals(2, Utils.get_net_state());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, Utils.get_net_state());

		// The advertising id arrives later, so the test waits for it, then compares it with the id
		// the advertising_id preferences file holds under the key id.
		Phone.waitFor(() -> Utils.getAdvertisingId().length() > 0);
		assertEquals(game.getSharedPreferences("advertising_id", Context.MODE_PRIVATE).getString("id", null),
				Utils.getAdvertisingId());

		// Without an answer the value is empty; answers are keyed as the method name, a colon and
		// the key.
		assertEquals("", ChnlManager.getValueForKey("provFee"));
		NativeCore.answers.put("nativeGetValue:provFee", "http://update.example:8998/fee.xml");
		assertEquals("http://update.example:8998/fee.xml", ChnlManager.getValueForKey("provFee"));
	}
}
