/*
 * Sends the game activity through a background-and-return cycle three times and counts
 * nativeGameAwaken calls. With the core answering "true" one awaken is expected. With "false", and
 * then with EvtevelLoader's ad manager set to null, no further awaken may occur.
 */
package com.selnoVio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.GameActivity;
import stubs.NativeCore;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class AwakenTest {

	@Test
	public void returnFromBackgroundAwakensTheCoreOnlyWhenSuitable() {
		// Built directly rather than through Phone.startGame, so no idle runs before the first
		// cycle.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		NativeCore.answers.put("nativeIsAwakenADSuitable", "true");
		background(game);
		assertEquals(1, NativeCore.callsTo("nativeGameAwaken").size());

		NativeCore.answers.put("nativeIsAwakenADSuitable", "false");
		background(game);
		assertEquals(1, NativeCore.callsTo("nativeGameAwaken").size());

		// without the ad library there is no awaken ad
		EvtevelLoader.mADManager = null;
		background(game);
		assertEquals(1, NativeCore.callsTo("nativeGameAwaken").size());
	}

	/**
	 * Pause, stop, restart, resume and regained focus, then an idle so posted work runs before
	 * counting.
	 */
	private static void background(ActivityController<GameActivity> game) {
		game.pause().stop().restart().resume().windowFocusChanged(true);
		Phone.idle();
	}
}
