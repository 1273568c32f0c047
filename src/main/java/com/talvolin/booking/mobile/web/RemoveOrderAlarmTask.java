/*
 * A Runnable posted by the JavaScript bridge that deletes the calendar events recorded for one
 * order through the bridge's static CalendarHelper.
 */
package com.talvolin.booking.mobile.web;

class RemoveOrderAlarmTask implements Runnable {

	final JsBridge bridge;
	private final String orderId;

	RemoveOrderAlarmTask(final JsBridge bridge, final String orderId) {
		this.bridge = bridge;
		this.orderId = orderId;
	}

	@Override
	public void run() {
		JsBridge.calendarHelper.removeCalendarEvents(orderId);
	}

}
