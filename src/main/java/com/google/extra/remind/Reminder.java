/*
 * Singleton that schedules reminder notifications and tracks visit days in the SharedPreferences
 * file "RecordTime". init stores the context and AlarmManager, then records the current network
 * time on a background thread. recordTime updates the consecutive and cumulative day counts from
 * that time. A reminder cycle runs like this: remindAfterMills sets a one-shot alarm,
 * RemindReceiver posts the text and calls genarateRemindDay, and the interval steps through 1, 3,
 * 7 and 15 days. isNeedRemind compares the elapsed time with that interval. Repeat reminders keyed
 * by request code go through startRepeatRemind and stopRepeatRemind.
 */
package com.google.extra.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.dmservice.Defender;
import com.google.psoffers.ProgressNotify;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Reminder {
	private static final class RemindHolder {
		/**
		 * The holder class builds the instance lazily and thread-safely on the first getInstance
		 * call, through JVM class initialization.
		 */
		private static final Reminder INSTANCE = new Reminder();
	}

	public static Reminder getInstance() {
		return RemindHolder.INSTANCE;
	}

	/**
	 * remindAfterMills does nothing until setRemindEnable(true) has been called.
	 */
	boolean mEnable = false; // 默认关闭提醒

	Context mContext;
	AlarmManager alarmManager;

	/**
	 * This string is both the preferences file name and the key under which the last recorded time
	 * is stored.
	 */
	private final String PREFERENCE_RECORD = "RecordTime";
	private final String PREFERENCE_REQUEST_DAY = "RequestDay";
	private final String PREFERENCE_CONTENT = "RemindText";
	private final String PREFERENCE_CONTI_DAY = "ContiDays";
	private final String PREFERENCE_ADDUP_DAY = "AddupDays";
	/**
	 * 86,400,000 ms. The trailing l makes the last multiplication use long arithmetic.
	 */
	private static final long DAY_MILLS = 24 * 3600 * 1000l;

	/**
	 * 
	 * @param enable 设置是否启用,只有当enable为true时候才进行提醒
	 */
	public void setRemindEnable(boolean enable) {
		this.mEnable = enable;
	}

	/**
	 * setting remind
	 * 
	 * @param ctx
	 * @param mills
	 *            时间
	 */
	protected void remindAfterMills(Context ctx, long mills) throws Exception {
		if (!mEnable) {
			return;
		}
		// Both values come from init; without it this throws "Not Inited". ELAPSED_REALTIME counts
		// from boot and does not wake the device.
		if (ctx != null && alarmManager != null) {
			Intent intentReceive = new Intent(ctx, RemindReceiver.class);
			intentReceive.setAction(RemindReceiver.ALARM_ENABLE_ACTION);
			PendingIntent sender = PendingIntent.getBroadcast(ctx, 0,
					intentReceive, PendingIntent.FLAG_ONE_SHOT);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + mills, sender);
		} else {
			throw new Exception("Not Inited");
		}
	}

	public String[] getStringArray(Context ctx) {
		try {
			// Collects the text of the first child of every item element in assets/reminds.xml. It
			// returns null when there are no items or when reading or parsing fails.
			InputStream in = ctx.getAssets().open("reminds.xml");
			NodeList nodes = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(in).getDocumentElement()
					.getElementsByTagName("item");
			in.close();
			if (nodes.getLength() > 0) {
				String[] arr = new String[nodes.getLength()];
				for (int i = 0; i < nodes.getLength(); i++) {
					arr[i] = nodes.item(i).getFirstChild().getNodeValue();
				}
				return arr;
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getRemindText(Context ctx) {
		String[] items = getStringArray(ctx);
		// reminds.xml needs at least one item, because the random default is chosen before the
		// stored text is read. A text saved by setRemindText always wins over it.
		String defaultStr = items[(new Random()).nextInt(items.length)];
		SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		String str = sp.getString(PREFERENCE_CONTENT, defaultStr);
		return str;
	}
	
	public void setRemindText(Context ctx, String text) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString(PREFERENCE_CONTENT, text);
		ed.commit();
	}

	public void init(Context ctx) {
		mContext = ctx;
		alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Starts the first day-count update as soon as the singleton is initialised.
		recordCurrentTime(ctx);
	}

	public static long getBJTime() throws Exception {
		URL url = new URL("http://www.baidu.com");
		URLConnection uc = url.openConnection();
		// Blocking network call, so callers must stay off the main thread. The result is the
		// response's Date header in epoch millis; URLConnection gives 0 when that header is
		// absent.
		uc.connect();
		long ld = uc.getDate();
		((HttpURLConnection) uc).disconnect();
		return ld;
	}

	public static long getBJTimeIncLocal() {
		long mills = 0;
		try {
			mills = getBJTime();
		} catch (Exception e1) {
			e1.printStackTrace();
			RLog.i("get BJTime Failed!So use Local");
			// Any failure falls back to the device clock.
			mills = System.currentTimeMillis();
		}
		return mills;
	}

	public void recordCurrentTime(final Context ctx) {
		// Runs on its own thread because getBJTime uses the network; when it fails, nothing is
		// recorded.
		new Thread() {
			public void run() {
				try {
					if (ctx == null)
						return;
					long mills = getBJTime();
					recordTime(ctx, mills);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}.start();
	}

	/**
	 * Calendar days from mills2 to mills1 in the local time zone, across years too: Jan 1 against
	 * Dec 31 gives 1.
	 */
	public static int compareDays(long mills1, long mills2) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mills1);
		// Each instant is shifted by its own zone and DST offset, then divided into whole local
		// days. In UTC+8, 0 lands on local day 0 (28,800,000 ms) and 61,200,000 lands on day 1
		// (90,000,000 ms), so the result is 1 even though the two are only 17 hours apart.
		long d1 = (mills1 + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / DAY_MILLS;
		cal.setTimeInMillis(mills2);
		long d2 = (mills2 + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / DAY_MILLS;
		return (int) (d1 - d2);
	}

	private void recordTime(Context ctx, long mills) {
		Log.i("Reminder", "mills: " + mills);
		SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_RECORD,
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		long lastMills = sp.getLong(PREFERENCE_RECORD, 0);
		int ContiDays = sp.getInt(PREFERENCE_CONTI_DAY, 0);
		int AddupDays = sp.getInt(PREFERENCE_ADDUP_DAY, 0);
		// With no stored time, lastMills is 0, so diff is large.
		int diff = compareDays(mills, lastMills);
		// If the last record was Monday with ContiDays 3 and AddupDays 5, a Tuesday record gives 4
		// and 6. A Thursday record after that gives 1 and 7, and a second Thursday record leaves
		// both unchanged.
		if (ContiDays == 0)
			ContiDays = 1;
		else if (diff == 1)
			ContiDays++;
		else if (diff > 1)
			ContiDays = 1;
		if (AddupDays == 0)
			AddupDays = 1;
		else if (diff > 0)
			AddupDays++;
		ed.putInt(PREFERENCE_CONTI_DAY, ContiDays);
		ed.putInt(PREFERENCE_ADDUP_DAY, AddupDays);
		ed.putLong(PREFERENCE_RECORD, mills);
		int rd = sp.getInt(PREFERENCE_REQUEST_DAY, 0);
		// The first record switches reminders on with a 1-day interval, and isNeedRemind returns
		// false until then.
		if (rd == 0) {
			ed.putInt(PREFERENCE_REQUEST_DAY, 1);
		}
		ed.commit();
	}

	public void genarateRemindDay(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_RECORD,
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		int rd = sp.getInt(PREFERENCE_REQUEST_DAY, 0);
		// Cycle 1 → 3 → 7 → 15 → 1; any stored value outside the cycle stays as it is.
		if (rd == 0) {
			rd = 1;
		} else if (rd == 1) {
			rd = 3;
		} else if (rd == 3) {
			rd = 7;
		} else if (rd == 7) {
			rd = 15;
		} else if (rd == 15) {
			rd = 1;
		}
		ed.putInt(PREFERENCE_REQUEST_DAY, rd);
		ed.commit();
		// Re-recording the time makes the new interval count from now, provided the network time
		// can be read.
		recordCurrentTime(ctx);
	}

	public boolean isNeedRemind(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		long lastMills = sp.getLong(PREFERENCE_RECORD, 0);
		int rd = sp.getInt(PREFERENCE_REQUEST_DAY, 0);
		if (rd == 0) {
			return false;
		}
		long mills = System.currentTimeMillis();
		// The interval int is widened to long by DAY_MILLS, so this cannot overflow. The stored
		// time is network time, while now is the device clock. With rd 3, a record 4 days old
		// gives true and a record 2 days old gives false.
		if (mills - lastMills > rd * DAY_MILLS) {
			return true;
		} else {
			return false;
		}
	}
	
	public long getRecordMillis() {
		// Needs init first, because mContext is read directly; the same goes for the setter and
		// the day-count getters below.
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		long lastMills = sp.getLong(PREFERENCE_RECORD, 0);
		return lastMills;
	}
	
	public void setRecordMillis(long value) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putLong(PREFERENCE_RECORD, value);
		ed.commit();
	}

	public int getContinuousLoginDays() {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		// Reports 1 before any record exists; getAddupLoginDays does the same.
		return sp.getInt(PREFERENCE_CONTI_DAY, 1);
	}

	public int getAddupLoginDays() {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		return sp.getInt(PREFERENCE_ADDUP_DAY, 1);
	}

	/**
	 * 开始重复提醒
	 * 
	 * @param requestCode
	 *            提醒ID
	 * @param repeatsText
	 *            提醒文字
	 * @param triggerAtTime
	 *            开始时间
	 * @param interVal
	 *            间隔时间
	 * @param userInfo
	 *            额外信息
	 */
	public void startRepeatRemind(int requestCode, String repeatsText,
			long triggerAtTime, long interVal, HashMap userInfo) {
		if (mContext == null)
			return;
		Bundle bd = new Bundle();
		bd.putString("RemindRepeatText", repeatsText);
		bd.putInt("RemindRepeatId", requestCode);
		// userInfo must be non-null, and its keys and values must be Strings, since each entry is
		// read as Map.Entry<String, String>.
		for (Iterator it = userInfo.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> en = (Map.Entry<String, String>) it.next();
			bd.putString(en.getKey(), en.getValue());
		}
		Intent intentAdNotify = new Intent(mContext, RemindReceiver.class);
		intentAdNotify.setAction(RemindReceiver.ALARM_REPEAT_ACTION);
		intentAdNotify.putExtras(bd);
		PendingIntent sender = PendingIntent.getBroadcast(mContext,
				requestCode, intentAdNotify,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// Times use the wall clock (RTC); a positive interval repeats, while zero or less fires
		// once.
		if (interVal > 0) {
			am.setRepeating(AlarmManager.RTC,
					triggerAtTime, interVal, sender);
		} else {
			am.set(AlarmManager.RTC,
					triggerAtTime, sender);
		}
	}

	/**
	 * 停止对应提醒ID的提醒
	 * 
	 * @param requestCode
	 */
	public void stopRepeatRemind(int requestCode) {
		stopRepeatRemind(mContext, requestCode);
	}

	protected void stopRepeatRemind(Context ctx, int requestCode) {
		if (ctx == null)
			return;
		Intent intentAdNotify = new Intent(ctx, RemindReceiver.class);
		intentAdNotify.setAction(RemindReceiver.ALARM_REPEAT_ACTION);
		// Intent matching ignores extras, so the same component, action and request code are
		// enough to find the alarm to cancel.
		PendingIntent sender = PendingIntent.getBroadcast(ctx,
				requestCode, intentAdNotify,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	protected void notif(Context ctx, String str) {
		// Default message shown under the reminder text.
		notif(ctx, str, "点击进入>>");
	}
	
	protected void notif(Context ctx, String str, String msg) {
		ProgressNotify notify = new ProgressNotify(ctx);
		Defender def = new Defender();
		// The reminder text serves as both tip and title, and the link is the app's own package
		// name, passed with the launch notification type.
		def.tip = str;
		def.title = str;
		def.notiType = ProgressNotify.NOTI_TYPE_LAUNCH;
		def.message = msg;
		def.linkUrl = ctx.getPackageName();
		notify.Notify(def);
	}
}
