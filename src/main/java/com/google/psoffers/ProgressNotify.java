/*
 * Posts a notification for a Defender: one whose tap opens an installed app, or one that tracks a
 * download. A download runs UpdateRunnable on a new thread, which sends start, progress, finish
 * and error messages to a Handler on the main looper. That Handler updates the notification,
 * reports to the optional DownloadListener, and may start the installer. Notification ids come
 * from one static counter.
 */
package com.google.psoffers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.dmservice.Defender;
import com.google.extra.SysManager;
import com.google.extra.update.UpdateRunnable;

import java.io.File;

/**
 * Acts on a Defender: notiType 3 posts a notification that launches the package named by linkUrl,
 * notiType 0 downloads linkUrl with a progress notification and installs it when installType is 1.
 */
public class ProgressNotify {
    public static final int NOTI_TYPE_DOWNLOAD = 0;
    public static final int NOTI_TYPE_LAUNCH = 3;

    /**
     * Shared by all instances and raised after each use.
     */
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
            // Here linkUrl holds a package name; without a launch intent, the notification is
            // posted with no tap action.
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
     * UpdateRunnable downloads; onStart is told on the caller's thread, onFinish and onFailed on
     * the main thread.
     */
    private void download(final Defender defender) {
        if (mListener != null) {
            mListener.onStart();
        }
        // One id per download, so progress updates replace the same notification, and finish or
        // error cancels it.
        final int notifyId = sNotifyId++;
        final String title = defender.title == null ? "" : defender.title;
        Handler handler = new Handler(mContext.getMainLooper()) {
            int size = 0;
            int shown = -1;

            public void handleMessage(Message msg) {
                switch (msg.what) {
                case UpdateRunnable.HANDLER_UPDATE_START:
                    size = msg.arg1;
                    break;
                case UpdateRunnable.HANDLER_UPDATE_PROGRESS:
                    // Integer math: obj 3500 with size 7000 gives 50. Before a START message, size
                    // is 0, which gives 0.
                    int percent = size > 0 ? (Integer) msg.obj * 100 / size : 0;
                    // Redraws only when the tens digit changes. shown starts at -1, which divides
                    // to 0 like 0 to 9, so the first notification appears at 10%, then at 20%, 30%
                    // and on up to 100%.
                    if (percent / 10 != shown / 10) {
                        shown = percent;
                        mManager.notify(notifyId, Utils.createNotification(mContext, title,
                                percent + "%", title, null, null));
                    }
                    break;
                case UpdateRunnable.HANDLER_UPDATE_FINISH:
                    File file = (File) msg.obj;
                    mManager.cancel(notifyId);
                    if (mListener != null) {
                        mListener.onFinish(file.getAbsolutePath());
                    }
                    // Only installType 1 opens the installer; any other value only reports the
                    // file path to the listener.
                    if (defender.installType == 1) {
                        SysManager.installApp(file);
                    }
                    break;
                case UpdateRunnable.HANDLER_UPDATE_ERROR:
                    mManager.cancel(notifyId);
                    if (mListener != null) {
                        mListener.onFailed("");
                    }
                    break;
                }
            }
        };
        new Thread(new UpdateRunnable(defender.linkUrl, handler)).start();
    }
}
