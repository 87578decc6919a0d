package support;

import android.app.Activity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubs.GameActivity;

/**
 * What the tests do as the phone: start the game's activity, and run the main looper while the
 * SDK's worker threads finish.
 */
public class Phone {

	/** The game's activity, created and resumed; the SDK's managers then hold it. */
	public static GameActivity startGame() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		idle();
		return game;
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	public static void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	public static <T extends Activity> T build(Class<T> clazz, android.content.Intent intent) {
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}
}
