/*
 * Static helpers that give an ad library facts about the device and its apps, and build
 * notifications. They read package data through PackageManager: the app label, whether a package
 * is installed, the target SDK, and the apps that have a launcher entry as a comma-joined list.
 * They also report the network class and whether an su binary is present, send a GET request whose
 * response is only logged, and scale bitmaps to fit a notification bar. The methods share no
 * state; checkPermission depends on getTargetSdkVersion, scaleNotificationBitmap on dpToPx and
 * scaleBitmap, and getInstalledPackageName on haveIntentActivities.
 */
package com.google.psoffers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Returns the label PackageManager gives this app, or "" when its own package can't be found.
     * The application context's package manager is used, so any context of the app gives the same
     * result.
     */
    public static String getApplicationName(final Context context) {
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }

        // The fallback is the empty string rather than null, so callers always get a non-null
        // value.
        return (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "");
    }

    /**
     * Scans the running app processes for one whose name equals name exactly. Names containing
     * "system" or "com.android" are skipped before that comparison, so such a name can never
     * match.
     */
    public static boolean isActivityRunningProcess(Context context, String name) {
        boolean running = false;
        Iterator iterator = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()
                .iterator();
        while (true) {
            if (iterator.hasNext()) {
                String processName = ((ActivityManager.RunningAppProcessInfo) iterator.next()).processName;
                // continue restarts the while(true) loop at the next process. Falling through
                // means a match, and the return below then ends the scan at once; an exhausted
                // iterator returns false.
                if ((processName.contains("system")) || (processName.contains("com.android")) || (!processName.equals(name)))
                    continue;
                running = true;
            }
            return running;
        }
    }

    /**
     * Returns true when getPackageInfo finds pkgName. For an absent package the lookup throws
     * NameNotFoundException, which the catch turns into false after printing the stack trace.
     */
    public static boolean checkAppInstall(Context context, String pkgName) {
        boolean result = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            result = info != null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends a GET to url with 15-second connect and read timeouts and an optional User-Agent. It
     * only logs the status code and, on 200, the body read as UTF-8. Nothing is returned, and
     * malformed URLs and I/O failures are swallowed. It does network I/O on the calling thread,
     * which Android forbids on the main thread.
     */
    public static void exposure(String url, String userAgent) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(1000 * 15);
            // A null or empty agent leaves the platform's default User-Agent header in place.
            if (userAgent != null && userAgent.length() > 0)
                conn.setRequestProperty("User-Agent", userAgent);
            conn.setReadTimeout(1000 * 15);
            conn.setRequestMethod("GET");
            // getResponseCode is the call that actually sends the request and waits for the status
            // line.
            int responseCode = conn.getResponseCode();
            Log.d("Utils", "responceCode=" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();

                StringBuilder response = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String _line = "";
                while ((_line = bufferedReader.readLine()) != null) {
                    // readLine strips line endings, so "\n" is appended again to keep the logged
                    // body's line breaks.
                    response.append(_line + "\n");
                }
                Log.d("Utils", response.toString());
                bufferedReader.close();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // disconnect runs in finally, so the connection is released whether the request got
            // 200, another status, or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reports whether a file named su exists in any of five common binary directories, returning
     * true on the first hit. Only existence is checked, not whether the file is executable. An
     * exception from the file checks, such as a SecurityException, yields false.
     */
    public static boolean isRootSystem() {
        String[] paths = new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        File file = null;
        try {
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i] + "su";
                file = new File(path);
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Builds a comma-separated list of installed packages that have a launcher activity, e.g.
     * "com.a,com.b". Packages with no such activity are left out, and the result is "" when none
     * qualify. One Intent is reused, with only its package changed on each pass.
     */
    public static String getInstalledPackageName(Context context) {
        StringBuilder sb = new StringBuilder();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        //过滤非手机APk
        PackageManager pckMan = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        int count = packages.size();
        for (int i = 0; i < count; i++) {
            PackageInfo packageInfo = packages.get(i);
            intent.setPackage(packageInfo.packageName);
            //只包含有主界面的应用程序
            if (haveIntentActivities(pckMan, context, intent)) {
                // The comma goes before every name except the first, so the list has no leading or
                // trailing separator.
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(packageInfo.packageName);
            }
        }
        return sb.toString();
    }

    /**
     * Returns true when at least one activity resolves the intent; with the MAIN/LAUNCHER intent
     * set to a package, that means the package has a launcher entry. The context argument is not
     * used.
     */
    private static boolean haveIntentActivities(PackageManager pm, Context context, Intent intent) {
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos == null || infos.size() <= 0)
            return false;
        Iterator<ResolveInfo> iterator = infos.iterator();
        return iterator.hasNext();
    }

    /**
     * Maps the active network to a short label. Wi-Fi gives "WF", the listed UMTS/EVDO/HSPA-family
     * subtypes give "3G", LTE gives "4G", and any other connected type gives "2G". The result is
     * "" when the context is null, there is no active network, or it is neither connected nor
     * connecting.
     */
    public static String getNetwork(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnectedOrConnecting()) {
                // The type name is lower-cased with Locale.ROOT, so a locale such as Turkish can't
                // change the case mapping and break the "wifi" comparison.
                String netName = info.getTypeName().toLowerCase(Locale.ROOT);
                if (netName.equals("wifi")) {
                    result = "WF";
                } else {
                    // "2G" is the default, so any subtype not listed below, e.g. EDGE or an
                    // unknown subtype, keeps it.
                    result = "2G";
                    int type = info.getSubtype();
                    switch (type) {
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            result = "3G";
                            break;
                        /*LTE网络类型*/
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            result = "4G";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stretches the whole bitmap to exactly desWidth by desHeight using separate x and y factors,
     * so the aspect ratio is not kept. For example, 100×50 to 200×200 scales by 2.0 and 4.0.
     * Filtering is on, via the last createBitmap argument.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int desWidth, int desHeight) {
        float scaleWidth = ((float) desWidth) / bitmap.getWidth();
        float scaleHeight = ((float) desHeight) / bitmap.getHeight();
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Converts dp to pixels with the system display density, rounded to the nearest integer; e.g.
     * 64 dp at density 2.75 gives 176.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales an icon to the full screen width and 64 dp tall. For example, a 1080-pixel-wide
     * screen at density 3.0 gives 1080×192.
     */
    public static Bitmap scaleNotificationBitmap(Context context, Bitmap bitmapIcon) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int bitWidth;
        int bitHeight;
        int barHeight = 64;//64dp
        bitHeight = dpToPx(barHeight);
        bitWidth = metrics.widthPixels;
        return scaleBitmap(bitmapIcon, bitWidth, bitHeight);
    }

    /**
     * Builds but does not post a notification, with a built-in chat drawable as the small icon.
     * The API depends on SDK level: reflection below 11, Builder.getNotification for 11–15,
     * Builder.build for 16–25, and a channel-backed Builder from 26. The large icon is ignored
     * below 11, set only when non-null for 11–25, and passed as given from 26. Every branch sets
     * contentIntent only when one is supplied, and the result always carries FLAG_AUTO_CANCEL.
     */
    public static Notification createNotification(Context context, CharSequence contentTitle,
                                                  CharSequence contentText, CharSequence tickerText, Bitmap icon,
                                                  PendingIntent contentIntent) {
        long when = System.currentTimeMillis();
        Notification notification = null;
        // system drawable used as the small icon
        int smallIcon = android.R.drawable.sym_action_chat;
        // setLatestEventInfo is reached by reflection, which keeps it out of compile-time linking
        // because newer SDKs lack it. If the lookup or call fails, the notification is still
        // returned, without its title and text.
        if (Build.VERSION.SDK_INT < 11) { //level 11: Android 3.0
            notification = new Notification(smallIcon, tickerText, when);
            try {
                Method method = notification.getClass().getMethod("setLatestEventInfo",
                        new Class[]{Context.class, CharSequence.class, CharSequence.class, PendingIntent.class});
                method.invoke(notification, context, contentTitle, contentText, contentIntent);
            } catch (Exception e) {
                Log.w("AdNotify", "Method not found", e);
            }
        } else if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 16) { //level 16: Android 4.1
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(smallIcon)
                    .setTicker(tickerText)
                    .setWhen(when);
            if (icon != null) {
                builder.setLargeIcon(icon);
            }
            // getNotification is the pre-16 name for what build() does.
            notification = builder.getNotification();

            if (contentIntent != null) {
                notification.contentIntent = contentIntent;
            }
        } else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 26) {
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(smallIcon)
                    .setTicker(tickerText)
                    .setWhen(when);
            // largeIcon and contentIntent are assigned on the built object rather than through the
            // builder.
            notification = builder.build();
            if (icon != null) {
                notification.largeIcon = icon;
            }
            if (contentIntent != null) {
                notification.contentIntent = contentIntent;
            }
        } else if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "wbDefaultChannel"; // 通道 ID
            // The channel is created only once; later calls find it by ID and reuse it. Edits to
            // the settings below won't reach devices where the channel already exists, because the
            // system keeps an existing channel's settings.
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(false);
                channel.setShowBadge(false); // 该通道上的消息不允许在 Launcher 中以角标的形式显示出来
                // A null sound makes notifications on this channel silent.
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }
            Notification.Builder builder = new Notification.Builder(context, channel.getId())
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(icon)
                    .setTicker(tickerText)
                    .setWhen(when);
            notification = builder.build();
            if (contentIntent != null) {
                notification.contentIntent = contentIntent;
            }
        }
        // 点击后消失
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * Reads this app's targetSdkVersion from its package info; returns 0 if the package is not
     * found.
     */
    public static int getTargetSdkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns whether permission is granted, choosing the check by runtime and target level. API
     * 23+ with target 23+ uses Context.checkSelfPermission. API 23+ with a lower target uses the
     * support PermissionChecker, which also considers app-op state. Below 23,
     * PackageManager.checkPermission gives the install-time grant. Any reflection failure gives
     * false.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= 23) {
            if (getTargetSdkVersion(context) >= 23) {
                try {
                    // checkSelfPermission is looked up at run time, so this code links even
                    // against SDKs older than 23 that lack the method.
                    Class<?> clazz = Class.forName("android.content.Context");
                    Method method = clazz.getMethod("checkSelfPermission", String.class);
                    int rest = (Integer) method.invoke(context, permission);
                    if (rest == PackageManager.PERMISSION_GRANTED) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    result = false;
                }

            } else {
                if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            }

        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }

        return result;
    }
}
