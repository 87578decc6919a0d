/*
 * Walks the start flow step by step. It builds EvtevelStartActivity with a launch URI and takes
 * the activity it starts. It confirms the permission screen, grants everything, advances the
 * looper until the start screen opens the game, and builds that game activity. Nothing is
 * asserted: each step prints a line, and a broken step shows up as an exception.
 */
package com.selnoVio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the SDK as a phone does: the launcher's intent to EvtevelStartActivity, then each
 * activity it starts, printing what each one shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSdk {

	@Test
	public void start() throws Exception {
		// The data URI is printed later as the game intent's data, showing whether the launch URI
		// is passed on.
		Intent launch = new Intent(Intent.ACTION_MAIN).setData(Uri.parse("game://open?from=launcher"));
		Activity start = Robolectric.buildActivity(EvtevelStartActivity.class, launch).setup().get();
		System.out.println("start screen: orientation " + start.getRequestedOrientation()
				+ ", shows " + describe(start.getWindow().getDecorView()));

		Intent next = shadowOf(start).getNextStartedActivity();
		Activity permission = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
		System.out.println("permission screen: shows " + describe(permission.getWindow().getDecorView()));
		permission.findViewById(com.selnoVio.vigameloader.R.id.btn_confirm).performClick();
		String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
		System.out.println("permission screen: asks for " + String.join(", ", asked));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// new int[n] holds zeros, and PERMISSION_GRANTED is 0, so every result reads as granted.
		// The grant above keeps the package checks in agreement.
		permission.onRequestPermissionsResult(100, asked, new int[asked.length]);
		System.out.println("permission screen: all granted, finished " + permission.isFinishing());

		// 3800 ms covers the 2300 + 1500 ms delay after which StartTest expects the game to open.
		ShadowLooper.idleMainLooper(3800, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent game = shadowOf(start).getNextStartedActivity();
		System.out.println("start screen: starts " + game.getComponent().getClassName() + " with " + game.getData());
		// The game class is resolved from the intent's component name. asSubclass throws if it is
		// not an Activity.
		Activity gameActivity = Robolectric.buildActivity(
				Class.forName(game.getComponent().getClassName()).asSubclass(Activity.class), game).setup().get();
		// true when the loader's activity is the one just built.
		System.out.println("game activity reached: " + gameActivity.getClass().getName()
				+ ", SDK activity " + (EvtevelLoader.getActivity() == gameActivity));
	}

	/**
	 * Depth-first text of what is visible. A view that is not VISIBLE yields "", hiding its whole
	 * subtree. Buttons are TextViews, so they print their text. Images print their resource entry
	 * name when they have an id, plus their intrinsic size.
	 */
	private static String describe(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return "[" + ((TextView) view).getText() + "] ";
		if (view instanceof ImageView) {
			android.graphics.drawable.Drawable image = ((ImageView) view).getDrawable();
			return "[image " + (view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ")
					+ image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight() + "] ";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(describe(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
