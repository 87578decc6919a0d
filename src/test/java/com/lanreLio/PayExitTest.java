/*
 * Checks the exit, more-games and appraise entry points of PayNative and PayManagerNative. Without
 * callbacks the exit goes through a default dialog whose confirm reaches nativeOnGameExit. Once
 * callbacks are set on PayManager they run instead of any dialog, and the is- checks turn true.
 * Appraise answers true only after setQPayOnOff(0) has run.
 */
package com.lanreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evtevel.pay.PayNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GameActivity;
import stubs.NativeCore;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class PayExitTest {

	@Test
	public void defaultExitDialogConfirmsToTheCoreAndAppraiseOpensTheMarket() {
		GameActivity game = Phone.startGame();
		// No callback is set, so isExitGame is false even though openExitGame still shows the
		// default dialog.
		assertFalse(PayNative.isExitGame());
		PayNative.openExitGame();
		Phone.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to exit?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(1, NativeCore.callsTo("nativeOnGameExit").size());

		// appraise needs an agent for the default type
		assertFalse(PayManagerNative.openAppraise());
		PayManagerNative.setQPayOnOff(0);
		Phone.idle();
		assertTrue(PayManagerNative.openAppraise());
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market link names the test app's package.
		assertEquals("market://details?id=com.selnoVio.vigameloader", market.getDataString());
	}

	@Test
	public void moreGamesAndExitCallbacksTakeOverFromTheDefaults() {
		Phone.startGame();
		final int[] runs = new int[2];
		assertFalse(PayNative.isMoreGame());
		PayManager.getInstance().setOpenMoreGameCallback(() -> runs[0]++);
		PayManager.getInstance().setOpenExitGameCallback(() -> runs[1]++);
		assertTrue(PayNative.isMoreGame());
		assertTrue(PayNative.isExitGame());
		PayNative.openMoreGame();
		PayNative.openExitGame();
		Phone.idle();
		assertEquals(1, runs[0]);
		assertEquals(1, runs[1]);
		// With callbacks set, neither call shows a dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// PayManager is shared through getInstance, so the callbacks are cleared to keep them out
		// of later tests.
		PayManager.getInstance().setOpenMoreGameCallback(null);
		PayManager.getInstance().setOpenExitGameCallback(null);
	}
}
