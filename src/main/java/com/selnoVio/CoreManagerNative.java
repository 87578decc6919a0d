/*
 * Static glue between a native library and the Java SDK layer. The native methods are implemented
 * in that library and let Java hand it rewards, jump info, an AssetManager, a context, file data
 * and web-dialog results. The plain static methods forward strings and maps to the SdkManager and
 * GameHelper singletons. Every path that needs a Context reads it from SdkManager, so that context
 * must be set first.
 */
package com.selnoVio;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.extra.GameHelper;

import java.util.HashMap;

public class CoreManagerNative {
    /**
     * These are bound in a native library. Calling one before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeRewardFunc(String rewardInfo);
    public static native void nativeJumpFunc(String jumpInfo);
    public static native void nativeSetAssetManager(AssetManager assManager);
    public static native void nativeSetGameName(String gameName);
    public static native void nativeSetContext(Context context);
    public static native byte[] nativeGetZFileData(String fileName, String  assetName);
    public static native void nativeWebDialogLoadFinish(boolean result);

    public static void init() {
    }

    public static String getWritablePath() {
        // Returns the absolute path of the app's internal files directory, taken from SdkManager's
        // context.
        Context context = SdkManager.getInstance().getContext();
        return  context.getFilesDir().getAbsolutePath();
    }

    public static String getExternalPath() {
        Context context = SdkManager.getInstance().getContext();
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    public static Context getContext() {
        return SdkManager.getInstance().getContext();
    }

    /**
     * Returns nothing. It hands the context's AssetManager to nativeSetAssetManager, and it does
     * nothing while SdkManager has no context.
     */
    public static void getAssetManager() {
        Context context = SdkManager.getInstance().getContext();
        if (context == null) return;

        AssetManager am = context.getAssets();
        nativeSetAssetManager(am);
    }


    public static void openUrl(String url) {
        SdkManager.getInstance().openUrl(url);
    }

    public static void openDialogWeb(String url, String param) {
        SdkManager.getInstance().openUrlWithParam(url, param);
    }

    public static void openActivityWeb(String url, String title) {
        GameHelper.getInstance().openDialogWebView(url, title, "");
    }

    public static void openInnerUrl(String url) {
        SdkManager.getInstance().openWebPage(url);
    }

    public static void makeText(String info) {
        SdkManager.getInstance().showToast(info);
    }

    public static boolean openNotice(String urlTag) {
        // Uses the same call as openDialogWeb, with a fixed Chinese string as the param.
        return SdkManager.getInstance().openUrlWithParam(urlTag, "最新公告");
    }

    public static boolean openRank(String urlTag) {
        return SdkManager.getInstance().openBonusWebSafe(urlTag);
    }

    public static boolean openActivity(String urlTag) {
        return SdkManager.getInstance().openActivityWebSafe(urlTag);
    }

    public static boolean openCommunity(String urlTag) {
        // Returns true whatever openCommunityActivity does.
        GameHelper.getInstance().openCommunityActivity(urlTag);
        return true;
    }

    public static boolean openUserAgreement() {
        return SdkManager.getInstance().openUserAgreement();
    }

    public static void notifyNotification(int id, String title, long timeStamp, int repeatFlag, HashMap hashMap) {
        long interval;
        // Maps a single-bit repeat flag to a repeat interval in milliseconds. 0x1 and any unknown
        // flag give 0, and 0x10 gives 24*60*60*1000 = 86,400,000. The smaller products fit in int,
        // and the longer spans are computed as long via the 1000L or 365L factors.
        switch (repeatFlag) {
            case 0x1:
                interval = 0;   // 单次推送
                break;
            case 0x2:
                interval = 1000L * 365 * 24 * 60 * 60 * 1000;
                break;
            case 0x4:
                interval = 365L * 24 * 60 * 60 * 1000;
                break;
            case 0x8:
                interval = 30L * 24 * 60 * 60 * 1000;
                break;
            case 0x10:
                interval = 24 * 60 * 60 * 1000;
                break;
            case 0x20:
                interval = 60 * 60 * 1000;
                break;
            case 0x40:
                interval = 60 * 1000;
                break;
            case 0x80:
                interval = 1000;
                break;
            case 0x100:
                interval = 7 * 24 * 60 * 60 * 1000;
                break;
            default:
                interval = 0;
                break;
        }
        // timeStamp is scaled by 1000 after adding one. For example, 59 becomes a start of 60,000
        // alongside the interval chosen above.
        GameHelper.getInstance().getReminder().startRepeatRemind(id, title, (timeStamp + 1) * 1000, interval, hashMap);
    }

    public static void cancleNotification(int id) {
        GameHelper.getInstance().getReminder().stopRepeatRemind(id);
    }

    public static void doUpdate(HashMap hashMap) {
        SdkManager.getInstance().startUpdate(hashMap);
    }

    public static void preloadWebDialog(String param) {
        // The same string goes first to handleMessage and then to preloadWebDialog.
        SdkManager.getInstance().handleMessage(param);
        SdkManager.getInstance().preloadWebDialog(param);
    }

    public static void showWebDialog() {
        SdkManager.getInstance().showWebDialog();
    }
}
