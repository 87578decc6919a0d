/*
 * Checks PermissionActivity's flow. The explanation screen shows the storage and phone rows;
 * confirming requests READ_PHONE_STATE then WRITE_EXTERNAL_STORAGE with code 100 and records that
 * the request was made, so a second start requests at once. Under zh the Chinese text and image
 * appear. A denial the system will not ask about again shows a settings guide whose confirm opens
 * the app's details page. A denial that can be asked again, or a full grant, finishes without a
 * guide. Already granted permissions finish with no request.
 */
package com.selnoVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.dmservice.Util;
import com.selnoVio.vigameloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	/**
	 * Shorthands for the result codes handed to onRequestPermissionsResult.
	 */
	private static final int DENIED = PackageManager.PERMISSION_DENIED;
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

	@Test
	public void explanationScreenShowsAskedGroupsAndConfirmRequestsThem() {
		// A null intent is enough; the screen decides from the prefs and the granted state alone.
		PermissionActivity activity = Phone.build(PermissionActivity.class, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_storage).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_phone).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_location).getVisibility());

		activity.findViewById(R.id.btn_confirm).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertArrayEquals(new String[] { "android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE" }, request.requestedPermissions);
		// The flag lives in "defaultPrefs" under "hasRequestPermission"; the second build below
		// depends on it.
		assertTrue(activity.getSharedPreferences("defaultPrefs", Context.MODE_PRIVATE)
				.getBoolean("hasRequestPermission", false));

		// once asked, a later start asks again at once instead of explaining
		PermissionActivity again = Phone.build(PermissionActivity.class, null);
		// layout_storage is absent, so the second start sets no explanation layout.
		assertNull(again.findViewById(R.id.layout_storage));
		// Reads the first activity's confirm image. Under the default locale it must be the
		// English resource.
		ImageView confirm = (ImageView) activity.findViewById(R.id.btn_confirm);
		assertEquals(R.drawable.wb_english_permission_open, shadowOf(confirm.getDrawable()).getCreatedFromResId());
		assertEquals(100, shadowOf(again).getLastRequestedPermission().requestCode);
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseSystemsGetTheChineseScreen() {
		PermissionActivity activity = Phone.build(PermissionActivity.class, null);
		ViewGroup phoneRow = (ViewGroup) activity.findViewById(R.id.layout_phone);
		assertEquals("电话：识别设备，用于支付", ((TextView) phoneRow.getChildAt(0)).getText().toString());
		ImageView confirm = (ImageView) activity.findViewById(R.id.btn_confirm);
		assertEquals(R.drawable.wb_permission_open, shadowOf(confirm.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void denialThatCannotBeAskedAgainShowsSettingsGuide() {
		PermissionActivity activity = Phone.build(PermissionActivity.class, null);
		// mustPermissions[0] is the phone-state permission. No rationale is set, so the denial
		// counts as one the system will not ask about again.
		activity.onRequestPermissionsResult(100, EvtevelLoader.mustPermissions, new int[] { DENIED, GRANTED });

		TextView path = (TextView) activity.findViewById(R.id.tv_path);
		assertEquals("Settings > Apps > Game > Permissions", path.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.layout2_location).getVisibility());
		// With phone state denied, no IMEI is available from Util.
		assertNull(Util.gbmcGetImei());

		// On the guide, confirm opens the system details page for this package and finishes the
		// activity.
		activity.findViewById(R.id.btn_confirm).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.selnoVio.vigameloader", settings.getData().toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void denialThatCanBeAskedAgainFinishesWithoutGuide() {
		// phone state granted; storage denied, and the system would still ask for it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EvtevelLoader.mustPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(EvtevelLoader.mustPermissions[1], true);
		PermissionActivity activity = Phone.build(PermissionActivity.class, null);
		activity.onRequestPermissionsResult(100, EvtevelLoader.mustPermissions, new int[] { GRANTED, DENIED });
		assertNull(activity.findViewById(R.id.tv_path));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void grantedPermissionsFinishAtOnce() {
		// Answering with all granted must finish the activity right after the result.
		PermissionActivity asked = Phone.build(PermissionActivity.class, null);
		asked.onRequestPermissionsResult(100, EvtevelLoader.mustPermissions, new int[] { GRANTED, GRANTED });
		assertTrue(asked.isFinishing());

		// Both permissions are granted before the activity starts, so it finishes during setup and
		// asks for nothing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EvtevelLoader.mustPermissions);
		PermissionActivity granted = Phone.build(PermissionActivity.class, null);
		assertTrue(granted.isFinishing());
		assertFalse(shadowOf(granted).getLastRequestedPermission() != null);
	}
}
