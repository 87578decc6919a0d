/*
 * Checks that the SDK holds the started game activity as its context. Web-page activity results
 * with request code 1 must reach the core, result 2 as a reward string and result 3 as a jump
 * target, while other request codes are ignored. A back press must not be consumed by the ad
 * agents, so the activity finishes.
 */
package com.selnoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameActivity;
import stubs.NativeCore;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Test
	public void webPageResultsReachTheCoreAndBackPressFallsThrough() {
		GameActivity game = Phone.startGame();
		assertEquals(game, SdkManager.getInstance().getContext());

		// Result code 2 passes the "rewards" extra to nativeRewardFunc. Result code 3 passes
		// "jumpTo" to nativeJumpFunc.
		shadowOf(game).callOnActivityResult(1, 2, new Intent().putExtra("rewards", "coin=100"));
		assertEquals("coin=100", NativeCore.lastCall("nativeRewardFunc")[0]);
		shadowOf(game).callOnActivityResult(1, 3, new Intent().putExtra("jumpTo", "shop"));
		assertEquals("shop", NativeCore.lastCall("nativeJumpFunc")[0]);
		// other request codes are not the web pages'
		shadowOf(game).callOnActivityResult(7, 2, new Intent().putExtra("rewards", "coin=5"));
		assertEquals(1, NativeCore.callsTo("nativeRewardFunc").size());

		// the ad agents leave the back press to the game
		assertFalse(EvtevelLoader.onBackPressed());
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}
}
