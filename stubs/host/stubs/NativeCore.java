/*
 * Stand-in for the game's native core, which can't be had here: Robolectric shadows of every class
 * with native methods (listed under shadows= in robolectric.properties). Each call is recorded for
 * a run or test to read, and getters answer from values a run or test sets ("", 0 or false when
 * unset). Only where the core joins the Java bridge does it act: PayNative.init and ADNative.init
 * start PayManagerNative and ADManagerNative, and PayNative.orderPay hands the order to
 * PayManagerNative.orderPay.
 */
package stubs;

import android.content.Context;
import android.content.res.AssetManager;

import com.evtevel.CoreNative;
import com.evtevel.Feedback;
import com.evtevel.ad.ADNative;
import com.evtevel.pay.PayNative;
import com.google.extra.platform.Utils;
import com.lanreLio.PayManagerNative;
import com.norneVio.ADManagerNative;
import com.selnoVio.CoreManagerNative;
import com.selnoVio.MmChnlManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NativeCore {
	/** Each call in order: the method name, then its arguments. */
	public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
	/** Getter answers, by "method:firstArgument" or by "method". */
	public static final Map<String, Object> answers = new ConcurrentHashMap<String, Object>();

	public static void reset() {
		calls.clear();
		answers.clear();
	}

	public static List<Object[]> callsTo(String method) {
		List<Object[]> found = new ArrayList<Object[]>();
		synchronized (calls) {
			for (Object[] call : calls) {
				if (call[0].equals(method))
					found.add(call);
			}
		}
		return found;
	}

	/** The arguments of the last call to method, or null if there was none. */
	public static Object[] lastCall(String method) {
		List<Object[]> found = callsTo(method);
		if (found.isEmpty())
			return null;
		Object[] call = found.get(found.size() - 1);
		Object[] args = new Object[call.length - 1];
		System.arraycopy(call, 1, args, 0, args.length);
		return args;
	}

	static Object call(String method, Object... args) {
		Object[] call = new Object[args.length + 1];
		call[0] = method;
		System.arraycopy(args, 0, call, 1, args.length);
		calls.add(call);
		Object answer = args.length > 0 ? answers.get(method + ":" + args[0]) : null;
		return answer != null ? answer : answers.get(method);
	}

	static String string(String method, Object... args) {
		Object answer = call(method, args);
		return answer == null ? "" : answer.toString();
	}

	static int integer(String method, Object... args) {
		Object answer = call(method, args);
		return answer == null ? 0 : Integer.parseInt(answer.toString());
	}

	static boolean bool(String method, Object... args) {
		Object answer = call(method, args);
		return answer != null && Boolean.parseBoolean(answer.toString());
	}

	@Implements(CoreNative.class)
	public static class ShadowCoreNative {
		@Implementation protected static void init() { call("CoreNative.init"); }
		@Implementation protected static void SetGameName(String name) { call("SetGameName", name); }
		@Implementation protected static void gameExit() { call("gameExit"); }
	}

	@Implements(Feedback.class)
	public static class ShadowFeedback {
		@Implementation protected static void open() { call("Feedback.open"); }
	}

	@Implements(ADNative.class)
	public static class ShadowADNative {
		@Implementation protected static void init() {
			call("ADNative.init");
			ADManagerNative.init();
		}
		@Implementation protected static void openAd4(String name, int layoutGrav, int xOffset, int yOffset, int tag) { call("openAd4", name, layoutGrav, xOffset, yOffset, tag); }
		@Implementation protected static void openAd(String name, int tag) { call("ADNative.openAd", name, tag); }
		/**
		 * The native method's answer comes from the core; here it is read from answers under
		 * "isAdReady:" plus the name, else plain "isAdReady", and is false when unset or when the
		 * value isn't "true" ignoring case.
		 */
		@Implementation protected static boolean isAdReady(String name) { return bool("isAdReady", name); }
		/**
		 * posId is recorded but never chooses the answer, since lookup keys on the first argument
		 * only, so every posId for one name gets the same result.
		 */
		@Implementation protected static boolean isAdReady2(String name, String posId) { return bool("isAdReady2", name, posId); }
		@Implementation protected static boolean isAdOpen(String name) { return bool("isAdOpen", name); }
		@Implementation protected static void closeAd(String name) { call("ADNative.closeAd", name); }
		/**
		 * As in isAdReady2, posId is only recorded; the answer depends on name alone.
		 */
		@Implementation protected static String getAdPositionParam(String name, String posId) { return string("getAdPositionParam", name, posId); }
		@Implementation protected static int getVideoLimitOpenNum() { return integer("getVideoLimitOpenNum"); }
		/**
		 * The level is only recorded; the answer depends on name alone.
		 */
		@Implementation protected static boolean isAdBeOpenInLevel(String name, int level) { return bool("isAdBeOpenInLevel", name, level); }
		@Implementation protected static boolean isAdTypeExist(String name) { return bool("isAdTypeExist", name); }
	}

	@Implements(PayNative.class)
	public static class ShadowPayNative {
		@Implementation protected static void init() {
			call("PayNative.init");
			PayManagerNative.init();
		}
		@Implementation protected static int getGiftCtrlFlagUse(int type) { return integer("getGiftCtrlFlagUse", type); }
		@Implementation protected static int getButtonType(int type) { return integer("getButtonType", type); }
		@Implementation protected static void orderPay(int gearid, int price, int type, String bill) {
			call("PayNative.orderPay", gearid, price, type, bill);
			HashMap order = new HashMap();
			order.put("payId", String.valueOf(gearid));
			order.put("payPrice", String.valueOf(price));
			order.put("payType", String.valueOf(type));
			order.put("userdata", bill);
			PayManagerNative.orderPay(order);
		}
	}

	@Implements(Utils.class)
	public static class ShadowPlatformUtils {
		/** A hex MD5 digest of the input and the id. */
		@Implementation protected static String generateSign(String input, int championshipId) {
			call("generateSign", input, championshipId);
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest((input + championshipId).getBytes("UTF-8"));
				return String.format("%032x", new BigInteger(1, digest));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Implements(PayManagerNative.class)
	public static class ShadowPayManagerNative {
		@Implementation protected static void nativeInsertFeeInfo(int paytype, String feeinfostr) { call("nativeInsertFeeInfo", paytype, feeinfostr); }
		@Implementation protected static void nativeOnPayFinish(HashMap kvs) { call("nativeOnPayFinish", kvs); }
		@Implementation protected static void nativeOnGotInventoryFinish(HashMap kvs) { call("nativeOnGotInventoryFinish", kvs); }
		@Implementation protected static void nativeOnGameExit() { call("nativeOnGameExit"); }
	}

	@Implements(ADManagerNative.class)
	public static class ShadowADManagerNative {
		@Implementation protected static String nativeGetProperty(String keyWord) { return string("nativeGetProperty", keyWord); }
		@Implementation protected static void setActive(int status) { call("setActive", status); }
		@Implementation protected static void nativeADTJ(int adLocationId, int tj_type, int data) { call("nativeADTJ", adLocationId, tj_type, data); }
		@Implementation protected static void nativeSetSourceItemStatus(int itemId, int status) { call("nativeSetSourceItemStatus", itemId, status); }
		@Implementation protected static void nativeSetSourceItemManualCheckStatus(int manualCheck) { call("nativeSetSourceItemManualCheckStatus", manualCheck); }
		@Implementation protected static void nativeOnAdClicked(int id) { call("nativeOnAdClicked", id); }
		@Implementation protected static void nativeOpenResult(int itemId, int result) { call("nativeOpenResult", itemId, result); }
		@Implementation protected static void nativeAddGameCoin(int itemId, int scene, int num, String context) { call("nativeAddGameCoin", itemId, scene, num, context); }
		@Implementation protected static String nativeGetPositionName(int adLocationId) { return string("nativeGetPositionName", adLocationId); }
		@Implementation protected static int getClickLimitNum() { return integer("getClickLimitNum"); }
		@Implementation protected static void nativeGameAwaken() { call("nativeGameAwaken"); }
		@Implementation protected static boolean nativeIsAwakenADSuitable() { return bool("nativeIsAwakenADSuitable"); }
	}

	@Implements(CoreManagerNative.class)
	public static class ShadowCoreManagerNative {
		@Implementation protected static void nativeRewardFunc(String rewardInfo) { call("nativeRewardFunc", rewardInfo); }
		@Implementation protected static void nativeJumpFunc(String jumpInfo) { call("nativeJumpFunc", jumpInfo); }
		@Implementation protected static void nativeSetAssetManager(AssetManager assManager) { call("nativeSetAssetManager", assManager); }
		@Implementation protected static void nativeSetGameName(String gameName) { call("nativeSetGameName", gameName); }
		@Implementation protected static void nativeSetContext(Context context) { call("nativeSetContext", context); }
		/**
		 * Always null, whatever answers holds, so no file data is ever returned here, while the
		 * native method's result comes from the core.
		 */
		@Implementation protected static byte[] nativeGetZFileData(String fileName, String assetName) { call("nativeGetZFileData", fileName, assetName); return null; }
		@Implementation protected static void nativeWebDialogLoadFinish(boolean result) { call("nativeWebDialogLoadFinish", result); }
	}

	@Implements(MmChnlManager.class)
	public static class ShadowMmChnlManager {
		@Implementation protected static String nativeGetValue(String key) { return string("nativeGetValue", key); }
	}
}
