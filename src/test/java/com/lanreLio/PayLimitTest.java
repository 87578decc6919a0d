/*
 * Checks the spending limits a pay agent's PayAgentRecord keeps, and the order flow through
 * PayNative. Records keep day, month and all-time totals in a SharedPreferences file named after
 * the record. They start the day and month totals again when the last payment lies in an earlier
 * period, and stop limiting when the native PayLimit value is false.
 */
package com.lanreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtevel.pay.PayNative;
import com.google.extra.platform.Utils;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BillingStandIn;
import stubs.GameActivity;
import stubs.NativeCore;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class PayLimitTest {

	@Test
	public void dayAndMonthTotalsBlockUntilPayLimitIsOff() {
		Phone.startGame();
		BasePayAgent.PayAgentRecord record = PayManager.getInstance().getPayAgent(10).new PayAgentRecord("limits");
		// 6000 in a day is not yet past the day limit, and one more makes 6001, which is. 6001 is
		// under the month limit; adding 9000 for 15001 passes it.
		record.recordPrice(6000);
		assertFalse(record.isReachDayLimit());
		record.recordPrice(1);
		assertTrue(record.isReachDayLimit());
		assertFalse(record.isReachMonthLimit());
		record.recordPrice(9000);
		assertTrue(record.isReachMonthLimit());

		// Answering false for PayLimit turns both checks off; the answers are cleared afterwards
		// because NativeCore's map is shared.
		NativeCore.answers.put("nativeGetValue:PayLimit", "false");
		assertFalse(record.isReachDayLimit());
		assertFalse(record.isReachMonthLimit());
		NativeCore.answers.clear();
	}

	@Test
	public void paidOrderIsCountedAndASecondWithin15sIsRefused() {
		Phone.startGame();
		BillingStandIn.setPaid(true);
		// With billing marked paid, the order finishes with payResult 0 and the pay count rises to
		// 1.
		PayNative.orderPay(1, 600, 11, "");
		Phone.idle();
		HashMap first = (HashMap) NativeCore.lastCall("nativeOnPayFinish")[0];
		assertEquals("0", first.get("payResult"));
		assertEquals(1, Utils.getPayTimes());

		// Repeating the same order at once is refused with payResult 1 and isn't counted.
		PayNative.orderPay(1, 600, 11, "");
		Phone.idle();
		HashMap second = (HashMap) NativeCore.lastCall("nativeOnPayFinish")[0];
		assertEquals("1", second.get("payResult"));
		assertEquals(1, Utils.getPayTimes());
	}

	@Test
	public void totalsStartAgainOnANewDayAndMonth() {
		GameActivity game = Phone.startGame();
		SharedPreferences sp = game.getSharedPreferences("totals", Context.MODE_PRIVATE);
		// The last payment lies 40 days back, so it falls on both an earlier day and an earlier
		// month.
		sp.edit().putInt("Price_Day", 5000).putInt("Price_Month", 9000).putInt("Price_All", 9000)
				.putLong("LastPayMillis", System.currentTimeMillis() - 40L * 24 * 3600 * 1000).commit();
		BasePayAgent.PayAgentRecord record = PayManager.getInstance().getPayAgent(10).new PayAgentRecord("totals");
		assertEquals(0, record.getRecordPriceDay());
		assertEquals(0, record.getRecordPriceMonth());
		// Only the day and month totals start again; the all-time total keeps its 9000.
		assertEquals(9000, record.getRecordPriceAll());
	}
}
