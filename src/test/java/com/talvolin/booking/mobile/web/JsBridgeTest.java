/*
 * Robolectric tests of JsBridge, taken from MainActivity's WebView as the page would get it,
 * covering text filters, the email check, calendar reminders, phone facts and the stored login.
 * Calendar calls go to the in-memory CalendarProviderStub registered under com.android.calendar,
 * which gets one calendar; telephony values come from ShadowTelephonyManager. Results are read
 * back through the provider, through LocalStorage, or with a raw LocalDbHelper query.
 */
package com.talvolin.booking.mobile.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;

import com.talvolin.booking.mobile.MainActivity;
import com.talvolin.booking.mobile.MainActivityTest;
import com.talvolin.booking.mobile.model.LocalOrder;
import com.talvolin.booking.mobile.storage.LocalStorage;
import com.talvolin.booking.mobile.util.LocalDbHelper;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import calendar.CalendarProviderStub;

/** The bridge's jobs, through the bridge that MainActivity hands the page. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

	private MainActivity activity;
	private JsBridge bridge;
	private ContentResolver resolver;
	private ShadowTelephonyManager telephony;

	@Before
	public void start() throws Exception {
		// Robolectric keeps the app's statics from the tests before
		JsBridge.calendarHelper = null;
		// Private static fields of CalendarHelper, cleared by reflection so values held from an
		// earlier test's activity are not reused.
		for (String name : new String[] { "contentResolver", "telephonyManager" }) {
			Field field = CalendarHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Registered before the activity is built, so any calendar call from it finds the
		// provider.
		Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
		activity = MainActivityTest.startApp();
		bridge = (JsBridge) shadowOf(MainActivityTest.webViewOf(activity)).getJavascriptInterface("JsBridge");
		resolver = activity.getContentResolver();
		ContentValues calendar = new ContentValues();
		calendar.put("name", "本机日历");
		// This is the first row of a fresh table, so AUTOINCREMENT gives it _id 1, the calendar id
		// the tests expect.
		resolver.insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
		telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
		// The IMEI from which the login digest below is built.
		telephony.setDeviceId("867400022047199");
	}

	@Test
	public void textRules() {
		// Each filter keeps one class of characters and drops the rest: Chinese characters, ASCII
		// letters and digits, or digits only.
		assertEquals("张三", bridge.getChineseChar("张a1三+!"));
		assertEquals("a1B2", bridge.getNumberAndLetterChar("a1 张B2+"));
		assertEquals("12", bridge.getNumberChar("a1+张2"));
		// An empty string counts as a correct address, while null does not.
		assertTrue(bridge.isEmailCorrect(""));
		assertTrue(bridge.isEmailCorrect("zhang_san@mail.example.cn"));
		assertTrue(bridge.isEmailCorrect("zhang.san@my-hospital.info"));
		assertFalse(bridge.isEmailCorrect("zhang san@example"));
		assertFalse(bridge.isEmailCorrect(null));
	}

	private void addCalendar(String start, String orderId) {
		// Only the start time and the order id vary; the end time, title, description, 30 reminder
		// minutes and the stored order time are fixed.
		bridge.addCalendar(start, "2026-12-20 10:00:00", "预约提醒", "内科 王医生", 30, orderId, "2026-12-20 09:00");
		// Idled so that work the bridge posted to the UI thread, such as its toast, has run before
		// the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Cursor events() {
		// Sorted by _id, so rows come back in the order they were inserted.
		return resolver.query(Uri.parse("content://com.android.calendar/events"), null, null, null, "_id");
	}

	@Test
	public void addCalendarWritesEventReminderAndLocalRecord() throws Exception {
		addCalendar("2026-12-20 09:00:00", "A100");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("插入预约提醒到系统日历成功"));

		Cursor event = events();
		assertTrue(event.moveToFirst());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		assertEquals("预约提醒", event.getString(event.getColumnIndex(CalendarContract.Events.TITLE)));
		assertEquals("内科 王医生", event.getString(event.getColumnIndex(CalendarContract.Events.DESCRIPTION)));
		// Calendar 1 is the calendar inserted in start.
		assertEquals("1", event.getString(event.getColumnIndex(CalendarContract.Events.CALENDAR_ID)));
		// Times are parsed as yyyy-MM-dd HH:mm:ss in the default time zone and stored as epoch
		// milliseconds; Locale.CHINA only sets the format symbols.
		assertEquals(format.parse("2026-12-20 09:00:00").getTime(), event.getLong(event.getColumnIndex(CalendarContract.Events.DTSTART)));
		assertEquals(format.parse("2026-12-20 10:00:00").getTime(), event.getLong(event.getColumnIndex(CalendarContract.Events.DTEND)));
		String eventId = event.getString(event.getColumnIndex("_id"));
		event.close();

		Cursor reminder = resolver.query(Uri.parse("content://com.android.calendar/reminders"), null, null, null, null);
		assertTrue(reminder.moveToFirst());
		// The reminder is tied to the event through its event id, and alerts 30 minutes ahead.
		assertEquals(eventId, reminder.getString(reminder.getColumnIndex(CalendarContract.Reminders.EVENT_ID)));
		assertEquals(30, reminder.getInt(reminder.getColumnIndex(CalendarContract.Reminders.MINUTES)));
		assertEquals(CalendarContract.Reminders.METHOD_ALERT, reminder.getInt(reminder.getColumnIndex(CalendarContract.Reminders.METHOD)));
		reminder.close();

		List<LocalOrder> saved = new LocalStorage(activity).loadOrderEvents("A100");
		assertEquals(1, saved.size());
		// The local record links order A100 to calendar 1 and the new event, and keeps the order
		// time string as passed rather than the start time.
		assertEquals("LocalOrder [orderId=A100, calId=1, eventId=" + eventId + ", orderTime=2026-12-20 09:00]", saved.get(0).toString());
	}

	@Test
	public void addCalendarWithBadTimeFails() {
		// A start time that does not match the date pattern makes the whole call fail, with a
		// failure toast and no event row.
		addCalendar("12/20 9点", "A100");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("插入预约提醒到系统日历失败"));
		assertEquals(0, events().getCount());
	}

	@Test
	public void removeOrderAlarmDeletesOnlyThatOrdersEvents() {
		addCalendar("2026-12-20 09:00:00", "A100");
		addCalendar("2026-12-21 09:00:00", "B200");
		bridge.removeOrderAlarm("A100");
		shadowOf(Looper.getMainLooper()).idle();
		Cursor left = events();
		assertEquals(1, left.getCount());
		left.moveToFirst();
		// Only A100's event is gone; the event that remains is the one recorded locally for B200.
		assertEquals(new LocalStorage(activity).loadOrderEvents("B200").get(0).getEventId(), left.getString(left.getColumnIndex("_id")));
	}

	@Test
	public void deviceFacts() {
		telephony.setLine1Number("+8613812345678");
		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		// +8613812345678 comes back as 13812345678, without the +86 prefix.
		assertEquals("13812345678", bridge.getPhoneNumber());
		assertEquals("867400022047199", bridge.getDeviceImei());
		assertTrue(bridge.isHasSimcard());
		telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// The result follows the SIM state: READY gives true and ABSENT gives false.
		assertFalse(bridge.isHasSimcard());
	}

	private String logins() {
		Cursor cursor = new LocalDbHelper(activity).getReadableDatabase().rawQuery("SELECT phoneNumber, verifyKey FROM local_login", null);
		// dumpCursorToString prints each column as name=value on its own line; collapsing
		// whitespace turns a row into "phoneNumber=X verifyKey=Y" for matching.
		String rows = DatabaseUtils.dumpCursorToString(cursor).replaceAll("\\s+", " ");
		cursor.close();
		return rows;
	}

	private static String md5(String text) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// Uppercase hex MD5, padded with zeros to 32 digits, in the same form as the stored
		// verifyKey.
		return String.format("%032X", new BigInteger(1, md5));
	}

	@Test
	public void localLoginKeepsLatestWithImeiDigestAndClears() throws Exception {
		bridge.writeLocalLoginInfo("13900000000");
		bridge.writeLocalLoginInfo("张三");
		// verifyKey is the MD5 of the login text followed by the IMEI; a name that is not numeric
		// is stored as given.
		assertTrue(logins().contains("phoneNumber=张三 verifyKey=" + md5("张三867400022047199")));
		bridge.writeLocalLoginInfo("13812345678");
		String rows = logins();
		assertTrue(rows, rows.contains("phoneNumber=13812345678 verifyKey=" + md5("13812345678867400022047199")));
		// Each write replaces the row before it, so the earlier number is gone.
		assertFalse(rows, rows.contains("13900000000"));
		bridge.clearLocalLogin();
		// After clearing there are no rows, so the dump holds no phoneNumber line.
		assertFalse(logins().contains("phoneNumber"));
	}
}
