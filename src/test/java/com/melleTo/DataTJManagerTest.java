/*
 * Registers RefusingAgent through DataTJManager's non-public initAgent by reflection. It then
 * sends an event, a level start, a payment and a bonus through TJNative, and compares
 * LocalTJAgent's static call log and context list with the expected order.
 */
package com.melleTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evtevel.tj.TJNative;
import com.melleTo.Agents.LocalTJAgent;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameActivity;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class DataTJManagerTest {

	/** An agent whose init fails. */
	public static class RefusingAgent extends LocalTJAgent {
		/**
		 * Logs "refused" and reports failure from init, so the manager sees an agent that did not
		 * start.
		 */
		@Override
		public boolean init(android.app.Activity activity) {
			calls.add("refused");
			return false;
		}

		@Override
		public void startLevel(String level) {
			// The expected log lacks this line, so the test requires that no startLevel call
			// reaches this agent's override after its init returned false.
			calls.add("refused agent told startLevel");
		}
	}

	@Test
	public void gameCallsReachTheRegisteredAgentWithTheActivity() throws Exception {
		GameActivity game = Phone.startGame();
		// initAgent is not public, so it is looked up and unlocked by reflection. It is given the
		// agent's class name, not an instance.
		Method initAgent = DataTJManager.class.getDeclaredMethod("initAgent", String.class);
		initAgent.setAccessible(true);
		initAgent.invoke(DataTJManager.getInstance(), RefusingAgent.class.getName());

		TJNative.event("open_shop");
		TJNative.startLevel("3");
		TJNative.pay(6.0, 60, 1);
		TJNative.bonus(20, 2);
		// "init [GameActivity]" must precede "refused". Pay's second argument, passed as int 60,
		// appears as 60.0, so it is carried as a double.
		assertEquals(Arrays.asList("init [GameActivity]", "refused", "event [open_shop]", "startLevel [3]",
				"pay [6.0, 60.0, 1]", "bonus [20.0, 2]"), LocalTJAgent.calls);
		// The first recorded context must be the started activity itself, not a copy or the
		// application.
		assertSame(game, LocalTJAgent.contexts.get(0));
	}
}
