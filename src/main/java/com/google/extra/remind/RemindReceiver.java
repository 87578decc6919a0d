/*
 * Handles the broadcasts behind the reminder notifications that Reminder schedules. The one-shot
 * alarm action posts a reminder text and advances Reminder's interval. A repeat alarm turns its
 * extras into a notification, and tapping it sends the launch action back here. The launch action
 * opens the app's launcher activity with the remaining extras. A network-state change while Wi-Fi
 * is enabled schedules a reminder 30 seconds later, but only when Reminder says enough days have
 * passed.
 */
package com.google.extra.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

public class RemindReceiver extends BroadcastReceiver {
	/**
	 * Action of the one-shot alarm that Reminder.remindAfterMills sets.
	 */
	public final static String ALARM_ENABLE_ACTION = "com.Remind.alarm.enable";
	/**
	 * Action of alarms set by Reminder.startRepeatRemind; their extras carry RemindRepeatText,
	 * RemindRepeatId and the user entries.
	 */
	public final static String ALARM_REPEAT_ACTION = "com.Remind.alarm.repeat";
	/**
	 * Action carried by the notification tap that notifLaunchSelf builds.
	 */
	public final static String LAUNCH_APP_ACTION = "com.Remind.launch.app";
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent == null) return;
		String action = intent.getAction();
		// The Wi-Fi state is read for every broadcast, but only the network-change branch uses it.
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int wifiState = wm.getWifiState();
		Reminder r = Reminder.getInstance();
		RLog.d("onReceive:" + action);
		if (action.equals(ALARM_ENABLE_ACTION)) { // 定时提醒
			r.notif(context, r.getRemindText(context));
			// Moves to the next interval and re-records the time, so the next isNeedRemind check
			// counts from now.
			r.genarateRemindDay(context);
		} else if (action.equals(ALARM_REPEAT_ACTION)) {
			repeatAction(context, intent);
		} else if(action.equals(LAUNCH_APP_ACTION)) {
			launchApp(context, intent);
		}else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) && wifiState == WifiManager.WIFI_STATE_ENABLED) {
			// 开启wifi提醒
			if (r.isNeedRemind(context)) {
				try {
					// 30000 ms is 30 s. This throws when Reminder.init has not set the
					// AlarmManager, and here that is only logged. It does nothing while reminders
					// are disabled.
					r.remindAfterMills(context, 30000L);
				} catch (Exception e) {
					e.printStackTrace();
					RLog.i("does not init Reminder!");
				}
			}
		}
	}
	
	private void repeatAction(final Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String text = extras.getString("RemindRepeatText");
		int id = extras.getInt("RemindRepeatId");
		// Dropping the two control keys leaves only user entries. They travel into the
		// notification and later into the launch intent's RUserinfo bundle.
		extras.remove("RemindRepeatText");
		extras.remove("RemindRepeatId");
		RLog.d("repeatsText=" + text + ",id=" + id);
		notifLaunchSelf(context, id, text, extras);
	}
	
	void launchApp(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Intent startapp = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (extras != null) {
			// User entries arrive nested under RUserinfo, copied into a new Bundle.
			startapp.putExtra("RUserinfo", new Bundle(extras));
		}
		// NEW_TASK and RESET_TASK_IF_NEEDED are set only when isActivityRunningProcess reports
		// that the app is not running.
		if (!com.google.psoffers.Utils.isActivityRunningProcess(context, context.getPackageName())) {
			startapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		context.startActivity(startapp);
	}
	
	private void notifLaunchSelf(Context mContext, int id, String title,
			Bundle extras) {
		Intent notificationIntent = new Intent(mContext, RemindReceiver.class);
		notificationIntent.setAction(LAUNCH_APP_ACTION);
		Bundle newbundle = new Bundle(extras);
		notificationIntent.putExtras(newbundle);
		// The repeat id is the request code, so each id gets its own PendingIntent; FLAG_ONE_SHOT
		// lets it be sent once.
		PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, id,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);

		// Looks up a drawable named icon in the app's own resources; 0 means there is none.
		int icon = mContext.getResources().getIdentifier("icon", "drawable",
				mContext.getPackageName());
		if (icon == 0) {
			// fallback system drawable
			icon = android.R.drawable.sym_action_chat;
		}
		String contentText = "点击进入";
		Notification notif = null;
		// Below API 11, setLatestEventInfo is called by reflection because newer SDKs no longer
		// declare it. If the call fails, the method returns without posting anything.
		if (Build.VERSION.SDK_INT < 11) {
			notif = new Notification();
			try {
				Method sb = notif.getClass().getMethod("setLatestEventInfo",
						new Class[] {
								Context.class, CharSequence.class,
								CharSequence.class, PendingIntent.class });
				sb.invoke(notif, mContext, title, contentText, contentIntent);
				notif.icon = icon;
			} catch (Exception ex) {
				Log.w("AdNotify", "Method not found", ex);
				return;
			}
		} else if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 16) {
			Notification.Builder notbul = new Notification.Builder(mContext);
			notbul.setContentTitle(title).setContentText(contentText)
					.setSmallIcon(icon);
			notbul.setContentIntent(contentIntent);
			// getNotification finishes the builder on API 11 to 15; build() takes its place from
			// API 16.
			notif = notbul.getNotification();
		} else if (Build.VERSION.SDK_INT >= 16) {
			Notification.Builder notbul = new Notification.Builder(mContext);
			notbul.setContentTitle(title).setContentText(contentText)
					.setSmallIcon(icon);
			notbul.setContentIntent(contentIntent);
			notif = notbul.build();
		}
		// Tapping the notification also dismisses it.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationmanager = (NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces that notification instead of adding a second
		// one.
		notificationmanager.notify(id, notif);
	}
}
