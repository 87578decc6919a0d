/*
 * Checks ordering through PayNative with payment control 0. The setup starts the game, sets the
 * control, drains the main looper and then registers a callback that appends each finished
 * PayParams to results. The first test orders gear 2. It expects the core to receive price 1200
 * and type 13, then clicks the WeChat button in the discount dialog and reads the map the core
 * gets on finish. The second test sends three bad orders and expects three refusals, in order.
 */
package com.lanreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evtevel.pay.PayNative;
import com.google.extra.DiscountDailog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.NativeCore;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {
	/**
	 * Filled only by onPayFinish, in call order. JUnit 4 builds a new instance for each test, so
	 * each test starts with an empty list.
	 */
	private final List<PayParams> results = new ArrayList<PayParams>();

	@Before
	public void startGameWithNetPayDefault() {
		Phone.startGame();
		// Idling right after setting control 0 lets whatever that setting posts to the main looper
		// finish before any test orders.
		PayManagerNative.setQPayOnOff(0);
		Phone.idle();
		// Replaces the result callback for the whole SDK. Only onPayFinish records anything;
		// agent-init notices are ignored.
		PayNative.setPayResultCallback(new PayManager.PayCallback() {
			@Override
			public void onInitPayAgentFinish(BasePayAgent payAgent) {
			}

			@Override
			public void onPayFinish(PayParams payParams) {
				results.add(payParams);
			}
		});
	}

	@Test
	public void gearOrderOffersBothChoicesAndWeChatsUnpaidAnswerComesBack() {
		// Orders by gear id alone. The core's orderPay call must carry price 1200 at index 1 and
		// pay type 13 at index 2.
		PayNative.orderPay(2);
		Phone.idle();
		assertEquals(1200, NativeCore.lastCall("PayNative.orderPay")[1]);
		assertEquals(13, NativeCore.lastCall("PayNative.orderPay")[2]);

		// The cast throws ClassCastException if the latest dialog is of another class, so this
		// also checks which dialog the order opened.
		DiscountDailog dialog = (DiscountDailog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		// The Alipay button is only checked for visibility. The click goes to the WeChat button,
		// so the finish map reports type 11.
		assertEquals(View.VISIBLE, button(root, "支付宝支付").getVisibility());
		button(root, "微信支付").performClick();
		Phone.idle();

		// Every value in the finish map is a string. Here gear 2 gives payTimes "2", payPrice
		// "1200", payType "11" and payResult "1".
		HashMap result = (HashMap) NativeCore.lastCall("nativeOnPayFinish")[0];
		assertEquals("1", result.get("payResult"));
		assertEquals("11", result.get("payType"));
		assertEquals("2", result.get("payTimes"));
		assertEquals("1200", result.get("payPrice"));
		// Exactly one callback, carrying the ordered gear id, must reach the Java side besides the
		// core map.
		assertEquals(1, results.size());
		assertEquals(2, results.get(0).getPayId());
	}

	@Test
	public void zeroPriceUnknownPayTypeAndUnofferedPriceAreRefused() {
		// Price 0 must fail with the wrong-amount reason. Unknown pay type 99 must fail with the
		// no-available-method reason.
		PayNative.orderPay(1, 0);
		PayNative.orderPay(1, 600, 99, "");
		// neither WeChat nor Alipay offers gear 1 at 601
		PayNative.orderPay(1, 601);
		Phone.idle();
		assertEquals(3, results.size());
		assertEquals(1, results.get(0).getPayResult());
		assertEquals("支付失败！支付金额错误！", results.get(0).getReason());
		assertEquals(1, results.get(1).getPayResult());
		assertEquals("支付失败！暂时没有可用的计费方式，请稍后再试！", results.get(1).getReason());
		assertEquals(1, results.get(2).getPayResult());
		// The third refusal, for price 601, still reports pay type 13.
		assertEquals(13, results.get(2).getPayType());
	}

	/**
	 * Depth-first search for a Button whose text equals the given text exactly. It returns the
	 * first match in child order, or null when none is found.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString()))
			return (Button) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
