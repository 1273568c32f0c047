/*
 * A Runnable that carries one reminder request from the JavaScript bridge. When run, it adds the
 * event through the bridge's static CalendarHelper and shows a long toast on the bridge's activity
 * reporting success or failure.
 */
package com.talvolin.booking.mobile.web;

import android.widget.Toast;

class AddCalendarTask implements Runnable {

	final JsBridge bridge;

	private final String startTime;
	private final String endTime;
	private final String title;
	private final String description;
	private final int minutesBefore;
	private final String orderId;
	private final String orderTime;

	/**
	 * Only captures the arguments; nothing touches the calendar until run is called.
	 */
	AddCalendarTask(final JsBridge bridge, final String startTime,
			final String endTime, final String title,
			final String description, final int minutesBefore,
			final String orderId, final String orderTime) {
		this.bridge = bridge;
		this.startTime = startTime;
		this.endTime = endTime;
		this.title = title;
		this.description = description;
		this.minutesBefore = minutesBefore;
		this.orderId = orderId;
		this.orderTime = orderTime;
	}

	@Override
	public void run() {
		// addCalendarEvent turns any exception raised inside it into false, so every failure cause
		// leads to the same failure toast.
		if (JsBridge.calendarHelper.addCalendarEvent(startTime, endTime, title,
				description, minutesBefore, orderId, orderTime)) {
			// Runs on the thread of the looper that JsBridge's Handler was created on, since the
			// bridge posts this task rather than calling it directly.
			Toast.makeText(
					bridge.activity,
					"插入预约提醒到系统日历成功，当快到您预约的时间时，会在您的手机上弹出提示。",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(
					bridge.activity,
					"插入预约提醒到系统日历失败，可能是没有程序没有被授权操作系统日历导致。您将无法在快到预约时间时收到系统提醒。",
					Toast.LENGTH_LONG).show();
		}
	}
}
