/*
 * Drives ads through ADManagerNative the way the core does, with string maps built by map. It
 * loads two ads, opens, reopens and closes them, and checks what the core records and what the
 * result callback logs. The second test checks banner alignment answers and the screen size. The
 * third checks that a permission added for application agents is requested once an activity is
 * created.
 */
package com.norneVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.evtevel.ad.ADNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.GameActivity;
import stubs.NativeCore;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {
	/**
	 * Each callback call is recorded here as a string, so the whole sequence can be compared once
	 * at the end.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * The ADParam from the latest status change; it is later used to request game coins for ad 7.
	 */
	private ADParam last;

	@Test
	public void adsLoadOpenAndCloseThroughTheAgentAndReportToTheCore() {
		Phone.startGame();
		ADNative.setAdResultCallback(new ADManager.AdParamCallback() {
			public void onStatusChanged(ADParam adParam, int status) { last = adParam; events.add("status " + status); }
			public void onOpenResult(ADParam adParam, int result) { events.add("open " + result); }
			public void onRequestAddGameCoin(ADParam adParam, int scene, int num, String context) { events.add("coin " + num); }
		});
		// Only the local agent is supported. Loads name it as "LOCAL" and "local", and both are
		// accepted.
		assertEquals("local", ADManagerNative.getSupportAgents());

		ADManagerNative.loadAd(map("id", "7", "agent", "LOCAL", "type", "plaque"));
		ADManagerNative.loadAd(map("id", "8", "agent", "local", "type", "banner"));
		Phone.idle();
		// Ad 8 loads last, so the core's latest status call is ad 8 with LoadSuccess.
		assertArrayEquals(new Object[] { 8, ADParam.ADItemStaus_LoadSuccess }, NativeCore.lastCall("nativeSetSourceItemStatus"));

		// Geometry arrives as strings and stays strings in the ADParam, so "300" and "20" are
		// compared as text.
		ADManagerNative.openAd(map("id", "7", "status", "2", "x", "10", "y", "20", "width", "300", "height", "250"));
		Phone.idle();
		assertEquals("300", last.getValue("width"));
		assertEquals("20", last.getValue("y"));
		assertArrayEquals(new Object[] { 7, ADParam.ADOpenResult_Success }, NativeCore.lastCall("nativeOpenResult"));
		// an opened ad is not opened again, a loaded one is not closed
		ADManagerNative.openAd(map("id", "7", "status", "2"));
		ADManagerNative.closeAd(map("id", "8", "status", "4"));
		Phone.idle();
		assertEquals(1, NativeCore.callsTo("nativeOpenResult").size());

		// Closing the open ad 7 reports Closed to the core.
		ADManagerNative.closeAd(map("id", "7", "status", "4"));
		Phone.idle();
		assertArrayEquals(new Object[] { 7, ADParam.ADItemStaus_Closed }, NativeCore.lastCall("nativeSetSourceItemStatus"));
		// a closed ad is dropped until it is loaded again
		ADManagerNative.openAd(map("id", "7", "status", "2"));
		Phone.idle();
		assertEquals(1, NativeCore.callsTo("nativeOpenResult").size());

		// The coin request is forwarded as ad id 7, scene 1, amount 50 and context "video".
		ADManager.getInstance().onAdRequestAddGameCoin(last, 1, 50, "video");
		Phone.idle();
		assertArrayEquals(new Object[] { 7, 1, 50, "video" }, NativeCore.lastCall("nativeAddGameCoin"));
		// Two "status 1" entries come from the two loads. Status 2, 3, the open result and status
		// 4 then follow for ad 7, and the coin entry comes last.
		assertEquals("[status 1, status 1, status 2, status 3, open 1, status 4, coin 50]", events.toString());
	}

	@Test
	public void bannerAlignmentAndScreenSizeComeFromTheCoreAndTheDisplay() {
		GameActivity game = Phone.startGame();
		ADManager manager = ADManager.getInstance();
		// With no core answers, the defaults are horizontal center and bottom.
		assertEquals(RelativeLayout.CENTER_HORIZONTAL, manager.getBannerHRelativeLayout());
		assertEquals(Gravity.BOTTOM, manager.getBannerVGravity());

		// Answer "0" maps to parent-left and top. A horizontal answer of "5" maps to
		// Gravity.CENTER_HORIZONTAL.
		NativeCore.answers.put("nativeGetProperty:BannerHAlignment", "0");
		NativeCore.answers.put("nativeGetProperty:BannerVAlignment", "0");
		assertEquals(RelativeLayout.ALIGN_PARENT_LEFT, manager.getBannerHRelativeLayout());
		assertEquals(Gravity.LEFT, manager.getBannerHGravity());
		assertEquals(RelativeLayout.ALIGN_PARENT_TOP, manager.getBannerVRelativeLayout());
		NativeCore.answers.put("nativeGetProperty:BannerHAlignment", "5");
		assertEquals(Gravity.CENTER_HORIZONTAL, manager.getBannerHGravity());
		// Clears the answers so the alignment values do not stay in place for later reads.
		NativeCore.answers.clear();

		// The expected size comes from the default display's real metrics, converted to strings
		// the way getScreenSize returns them.
		DisplayMetrics dm = new DisplayMetrics();
		game.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		HashMap size = ADManagerNative.getScreenSize();
		assertEquals(String.valueOf(dm.widthPixels), size.get("width"));
		assertEquals(String.valueOf(dm.heightPixels), size.get("height"));
	}

	@Test
	public void applicationAgentsPermissionIsAskedOnceAnActivityExists() {
		// A fresh manager rather than getInstance(). The permission is added and the agents
		// initialised before any activity exists. The request, with code 111, may appear only
		// after activityOnCreate and an idle.
		ADManager manager = new ADManager();
		manager.addAppAgentPermission("android.permission.ACCESS_COARSE_LOCATION");
		manager.initApplicationAgents();
		GameActivity game = Phone.startGame();
		manager.activityOnCreate(game);
		Phone.idle();
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		assertEquals(111, request.requestCode);
		assertArrayEquals(new String[] { "android.permission.ACCESS_COARSE_LOCATION" }, request.requestedPermissions);
	}

	/**
	 * Pairs alternate as key, value. An odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	private static HashMap map(String... keysAndValues) {
		HashMap map = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}
}
