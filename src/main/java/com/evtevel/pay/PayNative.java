/*
 * Static payment facade mixing native calls with lookups through the PayManager singleton. Fee
 * data comes from the pay agent registered for a pay type. Every Java orderPay overload ends in
 * the native four-argument orderPay, filling in the default pay type, and an empty bill when none
 * is given. The gear-only overloads take the price from the default agent's fee table and silently
 * do nothing when no agent or gear entry exists. The remaining methods delegate to PayManager for
 * the more-game, exit, exit-callback and appraise actions.
 */
package com.evtevel.pay;

import com.lanreLio.BasePayAgent;
import com.lanreLio.FeeInfo;
import com.lanreLio.PayManager;
import com.lanreLio.PayManagerNative;

public class PayNative {
	public static native void init();
	
	public static int getPayOperator() { return PayManagerNative.getPayOperator(); }
	
	public static int getMarketType() { return PayManagerNative.getMarketType(); }
	
	public static int getDefaultPayType() { return PayManagerNative.getDefaultPayType(); }
	
	public static FeeInfo getDefaultFeeInfo() {
		int defaultType = PayNative.getDefaultPayType();
		return getFeeInfo(defaultType);
	}
	
	public static FeeInfo getFeeInfo(int type) {
		PayManager paymanager = PayManager.getInstance();
		BasePayAgent payagent = paymanager.getPayAgent(type);
		// Null means no agent is registered for that type; orderPay(int, String) then returns
		// without ordering.
		if (payagent != null) return payagent.getFeeInfo();
		return null;
	}
	
	public static void setPayResultCallback(PayManager.PayCallback callback) {
		PayManagerNative.setPayResultCallback(callback);
	}

	public static native int getGiftCtrlFlagUse(int type);

	public static native int getButtonType(int type);
	
	public static void orderPay(int gearid) {
		orderPay(gearid, "");
	}
	
	public static void orderPay(int gearid, String bill) {
		// Price comes from the default pay type's fees; for gear 3 priced 600 this ends as
		// orderPay(3, 600, defaultType, bill).
		FeeInfo feeInfo = PayNative.getDefaultFeeInfo();
		if (feeInfo == null) return;
		FeeInfo.FeeItem feeItem = feeInfo.getFeeItem(gearid);
		if (feeItem == null) return;
		int price = feeItem.getPrice();
		orderPay(gearid, price, getDefaultPayType(), bill);
	}

	//price为实际价格
	public static void orderPay(int gearid, int price) {
		// Takes the caller's price as given, with no fee-table check.
		orderPay(gearid, price, getDefaultPayType(), "");
	}
	
	//price为实际价格，bill为账单内容
	public static void orderPay(int gearid, int price, String bill) {
		orderPay(gearid, price, getDefaultPayType(), bill);
	}

	//price为实际价格，bill为账单内容
	public static native void orderPay(int gearid, int price, int type, String bill); 
	
	public static boolean isMoreGame() {
		return PayManager.getInstance().isMoreGame();
	}
	
	public static void openMoreGame() {
		PayManager.getInstance().openMoreGame();
	}
	
	public static boolean isExitGame() {
		return PayManager.getInstance().isExitGame();
	}
	
	public static void openExitGame() {
		PayManager.getInstance().openExitGame();
	}
	
	public static void setGameExitCallback(Runnable callback) {
		PayManager.getInstance().setOnGameExitCallback(callback);
	}
	
	public static void openAppraise() {
		PayManager.getInstance().openAppraise();
	}
}
