package com.google.psoffers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.dmservice.Defender;
import com.google.extra.SysManager;
import com.google.extra.update.UpdateRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Acts on a Defender: notiType 3 posts a notification that launches the package named by linkUrl,
 * notiType 0 downloads linkUrl with a progress notification and installs it when installType is 1.
 */
public class ProgressNotify {
    public static final int NOTI_TYPE_DOWNLOAD = 0;
    public static final int NOTI_TYPE_LAUNCH = 3;

    private static int sNotifyId = 1000;

    private Context mContext;
    private DownloadListener mListener;
    private NotificationManager mManager;

    public ProgressNotify(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    public void Notify(Defender defender) {
        if (defender.notiType == NOTI_TYPE_LAUNCH) {
            Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(defender.linkUrl);
            PendingIntent contentIntent = launch == null ? null
                    : PendingIntent.getActivity(mContext, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
            mManager.notify(sNotifyId++, Utils.createNotification(mContext, defender.title,
                    defender.message, defender.tip, null, contentIntent));
        } else if (defender.notiType == NOTI_TYPE_DOWNLOAD) {
            download(defender);
        }
    }

    /**
     * onStart is told on the caller's thread, onFinish and onFailed on the download thread.
     */
    private void download(final Defender defender) {
        if (mListener != null) {
            mListener.onStart();
        }
        final int notifyId = sNotifyId++;
        final String title = defender.title == null ? "" : defender.title;
        new Thread() {
            public void run() {
                File file = null;
                try {
                    String name = defender.linkUrl.substring(defender.linkUrl.lastIndexOf("/") + 1);
                    int query = name.indexOf("?");
                    if (query >= 0) {
                        name = name.substring(0, query);
                    }
                    file = new File(UpdateRunnable.getDownloadFolder(), new File(name).getName());
                    HttpURLConnection conn = (HttpURLConnection) new URL(defender.linkUrl).openConnection();
                    conn.setConnectTimeout(1000 * 15);
                    conn.setReadTimeout(1000 * 15);
                    int size = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int total = 0;
                    int shown = -1;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        total += n;
                        int percent = size > 0 ? total * 100 / size : 0;
                        if (percent / 10 != shown / 10) {
                            shown = percent;
                            mManager.notify(notifyId, Utils.createNotification(mContext, title,
                                    percent + "%", title, null, null));
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mManager.cancel(notifyId);
                    if (mListener != null) {
                        mListener.onFailed(file == null ? "" : file.getAbsolutePath());
                    }
                    return;
                }
                mManager.cancel(notifyId);
                if (mListener != null) {
                    mListener.onFinish(file.getAbsolutePath());
                }
                if (defender.installType == 1) {
                    SysManager.installApp(file);
                }
            }
        }.start();
    }
}
