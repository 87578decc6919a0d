/*
 * Exercises Reminder's login counting, its remind-day cycle and texts, and the path from alarm to
 * notification through RemindReceiver. Login days are fed through the private recordTime with
 * chosen timestamps. Remind decisions come from the RecordTime preferences file, where RecordTime
 * holds the last record and RequestDay the current interval in days. Notifications are scheduled
 * through CoreManagerNative and delivered by calling the receiver directly with the intents the
 * alarm and the notification carry.
 */
package com.google.extra.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selnoVio.CoreManagerNative;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.GameActivity;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * One day in milliseconds, used both to space recorded times and to check alarm intervals.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private final Context context = RuntimeEnvironment.getApplication();
	private final Reminder reminder = Reminder.getInstance();

	@Test
	public void loginStreakAndTotalFollowTheCalendarDays() throws Exception {
		reminder.init(context);
		// recordTime is private and takes the time as an argument, so the test can choose the
		// calendar days.
		Method recordTime = Reminder.class.getDeclaredMethod("recordTime", Context.class, long.class);
		recordTime.setAccessible(true);
		Calendar start = Calendar.getInstance();
		start.set(2025, Calendar.DECEMBER, 31, 12, 0);
		long t = start.getTimeInMillis();
		// Records fall at noon on a year's last day, then the next day, then an hour later on that
		// same day, then three days on, then over a year later. The streak goes 1, 2, stays 2,
		// resets to 1 after the gap and stays 1, while the total counts distinct days: 1, 2, 2, 3,
		// 4.
		int[][] expected = { { 1, 1 }, { 2, 2 }, { 2, 2 }, { 1, 3 }, { 1, 4 } };
		long[] times = { t, t + DAY, t + DAY + 3600 * 1000L, t + 4 * DAY, t + 369 * DAY };
		for (int i = 0; i < times.length; i++) {
			recordTime.invoke(reminder, context, times[i]);
			assertEquals("record " + i, expected[i][0], reminder.getContinuousLoginDays());
			assertEquals("record " + i, expected[i][1], reminder.getAddupLoginDays());
		}
	}

	@Test
	public void remindDaysCycleAndDecideWhetherToRemind() {
		SharedPreferences sp = context.getSharedPreferences("RecordTime", Context.MODE_PRIVATE);
		// With nothing recorded yet, no reminder is due.
		assertFalse(reminder.isNeedRemind(context));
		int[] cycle = new int[5];
		for (int i = 0; i < cycle.length; i++) {
			reminder.genarateRemindDay(context);
			cycle[i] = sp.getInt("RequestDay", 0);
		}
		// Each call moves RequestDay along 1, 3, 7 and 15, then wraps back to 1.
		assertEquals("[1, 3, 7, 15, 1]", Arrays.toString(cycle));

		// Two days since the last record is at least the current interval of 1, so a reminder is
		// due; after moving on to 3 days it is not.
		sp.edit().putLong("RecordTime", System.currentTimeMillis() - 2 * DAY).commit();
		assertTrue(reminder.isNeedRemind(context));
		reminder.genarateRemindDay(context);
		assertFalse(reminder.isNeedRemind(context));

		// The remind text is one of getStringArray's strings until setRemindText replaces it.
		assertTrue(Arrays.asList(reminder.getStringArray(context)).contains(reminder.getRemindText(context)));
		reminder.setRemindText(context, "Come back");
		assertEquals("Come back", reminder.getRemindText(context));
	}

	@Test
	public void scheduledReminderPostsANotificationAndCanBeCancelled() {
		GameActivity game = Phone.startGame();
		HashMap info = new HashMap();
		info.put("stage", "5");
		// Flag 0x10 schedules a repeating alarm at 101000 ms with a one-day interval; flag 0x8
		// further down gives a 30-day interval.
		CoreManagerNative.notifyNotification(3, "Your energy is full", 100, 0x10, info);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(101000, alarm.getTriggerAtMs());
		assertEquals(DAY, alarm.getIntervalMs());

		Intent repeat = shadowOf(alarm.operation).getSavedIntent();
		// The receiver is called with the alarm's saved intent, which posts notification 3 with
		// the text as its title.
		new RemindReceiver().onReceive(game, repeat);
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(3);
		assertEquals("Your energy is full", posted.extras.getString(Notification.EXTRA_TITLE));
		Intent launch = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(RemindReceiver.LAUNCH_APP_ACTION, launch.getAction());
		assertEquals("5", launch.getStringExtra("stage"));
		// The launch intent carries the info map's extras; receiving it starts the game with them
		// in a RUserinfo bundle, and starts one activity only.
		new RemindReceiver().onReceive(game, launch);
		assertEquals("5", shadowOf(game).getNextStartedActivity().getBundleExtra("RUserinfo").getString("stage"));
		assertEquals(null, shadowOf(game).getNextStartedActivity());

		// Cancelling id 3 removes its alarm, leaving none scheduled.
		CoreManagerNative.cancleNotification(3);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		CoreManagerNative.notifyNotification(4, "Monthly gift", 100, 0x8, new HashMap());
		assertEquals(30 * DAY, alarms.peekNextScheduledAlarm().getIntervalMs());

		// the daily remind posts one of reminds.xml's texts
		new RemindReceiver().onReceive(game, new Intent(RemindReceiver.ALARM_ENABLE_ACTION));
		// Two notifications are posted at this point: the one for id 3 and the daily remind, since
		// id 4 was only scheduled.
		assertEquals(2, shadowOf(notifications).size());
		for (Notification remind : shadowOf(notifications).getAllNotifications()) {
			String text = remind.extras.getString(Notification.EXTRA_TITLE);
			assertTrue(text, text.equals("Your energy is full") || Arrays.asList(reminder.getStringArray(game)).contains(text));
		}
	}
}
