/*
 * Serializable record tying an order id to a calendar id, a calendar event id and an order time.
 * Its fields are public and also have setters, and getEventId is the only getter.
 */
package com.talvolin.booking.mobile.model;

import java.io.Serializable;

public class LocalOrder implements Serializable {

	public String orderId;
	public String calId;
	public String eventId;
	public String orderTime;

	public String getEventId() {
		return eventId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setCalId(String calId) {
		this.calId = calId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	@Override
	public String toString() {
		// String concatenation prints "null" for any field that was never set.
		return "LocalOrder [orderId=" + orderId + ", calId=" + calId
				+ ", eventId=" + eventId + ", orderTime=" + orderTime + "]";
	}

}
