/*
 * Wraps the telephony service and the calendar content provider for the web bridge. It reads SIM
 * state, phone number and device id, hashes data together with the device id, and inserts or
 * deletes calendar events with reminders. The content resolver and telephony manager are static:
 * the first activity passed in supplies them, and all later instances share them, while each
 * instance keeps its own activity for LocalStorage. Adding an event saves the order, calendar and
 * event ids to LocalStorage, and removeCalendarEvents reads those records back to find the event
 * ids to delete.
 */
package com.talvolin.booking.mobile.web;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.talvolin.booking.mobile.model.LocalOrder;
import com.talvolin.booking.mobile.storage.LocalStorage;
import com.talvolin.booking.mobile.util.DateUtils;
import com.talvolin.booking.mobile.util.Md5Digest;

import java.util.Date;
import java.util.List;

public class CalendarHelper {

	private static String calendarsUri = "";
	private static String eventsUri = "";
	private static String remindersUri = "";
	private Activity activity;
	private static ContentResolver contentResolver;
	private static TelephonyManager telephonyManager;

	static {
		// From Froyo on, the calendar provider uses the com.android.calendar authority; earlier
		// builds use the bare calendar authority.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			calendarsUri = "content://com.android.calendar/calendars";
			eventsUri = "content://com.android.calendar/events";
			remindersUri = "content://com.android.calendar/reminders";
		} else {
			calendarsUri = "content://calendar/calendars";
			eventsUri = "content://calendar/events";
			remindersUri = "content://calendar/reminders";
		}
	}

	public CalendarHelper(Activity activity) {
		this.activity = activity;
		// These null checks let only the first helper's activity supply the shared services; later
		// activities reuse them.
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) this.activity
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (contentResolver == null) {
			contentResolver = activity.getContentResolver();
		}
	}

	/**
	 * 用手机imei加密一个字符串
	 */
	public String encryptWithImei(String data) {
		// The device id is appended to data before hashing, so the digest depends on both the
		// input and the device.
		final String deviceImei = getDeviceImei();
		return Md5Digest.digest(data + deviceImei);
	}

	/**
	 * 是否有sim卡
	 */
	public boolean hasSimCard() {
		// SIM_STATE_ABSENT and SIM_STATE_UNKNOWN both count as no SIM; every other state, such as
		// a SIM waiting for its PIN, counts as present.
		return !(TelephonyManager.SIM_STATE_ABSENT == telephonyManager
				.getSimState() || TelephonyManager.SIM_STATE_UNKNOWN == telephonyManager
				.getSimState());
	}

	/**
	 * 插入预约提醒事件到系统日历中
	 * 
	 * 插入框底的这个功能只是在设备上生成一个事件（prompt event），事件提醒通过系统来发送，
	 * 在事件发生前Android系统发送登录屏幕通知提到用户事件即将开始。 </p>
	 * 
	 * @param startTime
	 *            事件开始时间
	 * @param endTime
	 *            事件结束时间
	 * @param title
	 *            事件名称
	 * @param desc
	 *            事件描述
	 * @param minutesBefore
	 *            事件提前多少分钟提醒
	 * @param orderId
	 *            挂号号码
	 * @param orderTime
	 *            预约时间
	 */
	@SuppressWarnings("deprecation")
	public boolean addCalendarEvent(String startTime, String endTime,
			String title, String desc, int minutesBefore, String orderId,
			String orderTime) {
		// Filled from the first row of the calendars query; if that query returns no rows, calId
		// keeps its initial value.
		String calId = "";
		try {
			ContentValues values;
			long eventId;

			Cursor calendarCursor = contentResolver.query(
					Uri.parse(calendarsUri), new String[] { "_id" }, null,
					null, null);

			// Only the first calendar returned is used. The query has no selection or sort order,
			// so the provider decides which calendar that is.
			if (calendarCursor.moveToFirst()) {
				calId = calendarCursor.getString(calendarCursor
						.getColumnIndex("_id"));
			}
			calendarCursor.close();

			// Create event
			values = new ContentValues();
			values.put(CalendarContract.Events.TITLE, title);// 事件提醒的设定
			values.put(CalendarContract.Events.DESCRIPTION, desc);// 事件提醒的内容
			values.put(CalendarContract.Events.CALENDAR_ID, calId); // 插入账户的id
			// Both times must match yyyy-MM-dd HH:mm:ss. If parsing throws, or returns null so
			// that getTime throws, control reaches the catch and the method returns false.
			Date beginTime = DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
			Date endDateTime = DateUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
			values.put(CalendarContract.Events.DTSTART, beginTime.getTime());// 起始时间
			values.put(CalendarContract.Events.DTEND, endDateTime.getTime());// 结束时间
			values.put(CalendarContract.Events.HAS_ALARM, 1); // 设置有闹钟提醒
			values.put(CalendarContract.Events.STATUS, CalendarContract.EventsEntity.STATUS_CONFIRMED); //事件状态 0:暂定（可能），1:确定（确定），2:取消（取消）
			values.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone()); // 这个是时区，必须有

			// 将事件添加到日历事件表中
			Uri eventUri = contentResolver.insert(Uri.parse(eventsUri), values);
			// The insert returns the new row's URI, whose last path segment is the event id; for
			// example, .../events/42 gives 42, and the reminder row below links to that id.
			eventId = Long.parseLong(eventUri.getLastPathSegment());

			// 添加闹钟提醒事件到系统日历
			values = new ContentValues();
			values.put(CalendarContract.Reminders.EVENT_ID, eventId);
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			// The reminder fires minutesBefore minutes ahead of DTSTART; for example, 30 alerts
			// half an hour before the start.
			values.put(CalendarContract.Reminders.MINUTES, minutesBefore);
			contentResolver.insert(Uri.parse(remindersUri), values);

			// The order-to-event record is saved only after both inserts succeed, and eventId is
			// stored as a string.
			LocalStorage localStorage = new LocalStorage(activity);
			localStorage.saveOrderEvent(orderId, calId, eventId + "", orderTime);

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 获取手机号码
	 */
	public String getPhoneNumber() {
		String phoneNumber = telephonyManager.getLine1Number();
		// Keeps the last 11 characters, so a 14-character "+86..." number loses its 3-character
		// prefix; null values and numbers of 11 characters or fewer pass through unchanged.
		if (phoneNumber != null && phoneNumber.length() > 11) {
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 11, phoneNumber.length());
		}
		return phoneNumber;
	}

	/**
	 * 删除一个订单的提醒事件
	 * 
	 * @param orderId
	 *            订单id
	 */
	public void removeCalendarEvents(String orderId) {
		LocalStorage localStorage = new LocalStorage(activity);
		// 1.获取订单的提醒事件列表
		List<LocalOrder> orderEvents = localStorage.loadOrderEvents(orderId);
		// 2.循环删除
		if (orderEvents == null || orderEvents.isEmpty()) {
			return;
		}
		for (LocalOrder event : orderEvents) {
			// Deletes one event row by _id for each stored record; the record's calendar id is not
			// used.
			contentResolver.delete(Uri.parse(eventsUri), "_id=?",
					new String[] { event.getEventId() });
		}
	}

	/**
	 * 获取手机imei
	 */
	public String getDeviceImei() {
		// encryptWithImei appends this result to its input, where a null turns into the text
		// "null".
		return telephonyManager.getDeviceId();
	}
}
