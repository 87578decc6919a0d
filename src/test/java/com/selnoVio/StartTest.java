/*
 * Checks the start screen. Its landscape orientation and splash image follow config; it first
 * starts PermissionActivity; and it opens the game with the launch URI only once 3800 ms have
 * passed, then finishes. A second test sets the loader's non-public static isSdk flag and expects
 * the game activity still to be registered as the loader's activity.
 */
package com.selnoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GameActivity;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startScreenFollowsConfigShowsSplashAndOpensGameWithLaunchUri() {
		Uri uri = Uri.parse("game://open?level=3");
		EvtevelStartActivity start = Robolectric.buildActivity(EvtevelStartActivity.class,
				new Intent(Intent.ACTION_MAIN, uri)).setup().get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start.getRequestedOrientation());
		ViewGroup content = (ViewGroup) start.findViewById(android.R.id.content);
		// The splash is the first child of the first child of the content view. Its 640 px
		// intrinsic height identifies the image.
		ImageView splash = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(640, splash.getDrawable().getIntrinsicHeight());
		assertEquals(PermissionActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		// with a splash image the game opens 2300 + 1500 ms after the start screen resumed
		Phone.advance(3700);
		assertNull(shadowOf(start).getNextStartedActivity());
		Phone.advance(100);
		Intent game = shadowOf(start).getNextStartedActivity();
		assertEquals("stubs.GameActivity", game.getComponent().getClassName());
		assertEquals(uri, game.getData());
		assertTrue(start.isFinishing());
	}

	@Test
	public void sdkFlagWithoutTheNativeLibraryStillOpensTheGame() throws Exception {
		// isSdk is a non-public static, set through reflection. It stays true for the rest of this
		// test.
		Field isSdk = EvtevelLoader.class.getDeclaredField("isSdk");
		isSdk.setAccessible(true);
		isSdk.set(null, true);
		GameActivity game = Phone.startGame();
		assertSame(game, EvtevelLoader.mActivity);
	}
}
