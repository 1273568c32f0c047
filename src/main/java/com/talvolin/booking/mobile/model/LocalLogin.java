/*
 * Serializable pair of a phone number and a verify key. Only the phone number can be read back,
 * and toString prints both fields, showing null for any unset one.
 */
package com.talvolin.booking.mobile.model;

import java.io.Serializable;

public class LocalLogin implements Serializable {

	private String phoneNumber;
	private String verifyKey;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setVerifyKey(String verifyKey) {
		this.verifyKey = verifyKey;
	}

	@Override
	public String toString() {
		return "LocalLogin [phoneNumber=" + phoneNumber + ", verifyKey="
				+ verifyKey + "]";
	}

}
