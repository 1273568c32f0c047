/*
 * Stores data in the SQLite database opened through LocalDbHelper, in two tables:
 * local_order_event, which links an order id to a calendar id and event id, and local_login, which
 * holds the login row. Each method opens the database, does its work and closes it again, so no
 * connection is kept between calls.
 */
package com.talvolin.booking.mobile.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolin.booking.mobile.model.LocalOrder;
import com.talvolin.booking.mobile.util.LocalDbHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalStorage {

	private final LocalDbHelper dbHelper;

	public LocalStorage(Context context) {
		dbHelper = new LocalDbHelper(context);
	}

	/**
	 * 保存订单在系统日历中的提醒事件
	 */
	public void saveOrderEvent(String orderId, String calId, String eventId, String orderTime) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The values are bound as arguments, so quotes or other special characters in them need no
		// escaping.
		db.execSQL("INSERT INTO local_order_event (orderId, calId, eventId, orderTime) VALUES (?, ?, ?, ?)",
				new Object[] { orderId, calId, eventId, orderTime });
		db.close();
	}

	/**
	 * 读取一个订单的提醒事件列表
	 */
	public List<LocalOrder> loadOrderEvents(String orderId) {
		List<LocalOrder> orders = new ArrayList<LocalOrder>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT orderId, calId, eventId, orderTime FROM local_order_event WHERE orderId = ?",
				new String[] { orderId });
		// Columns are read by position, so they must follow the SELECT order; an order with no
		// rows gives an empty list, not null.
		while (cursor.moveToNext()) {
			LocalOrder order = new LocalOrder();
			order.setOrderId(cursor.getString(0));
			order.setCalId(cursor.getString(1));
			order.setEventId(cursor.getString(2));
			order.setOrderTime(cursor.getString(3));
			orders.add(order);
		}
		cursor.close();
		db.close();
		return orders;
	}

	/**
	 * 保存本地登录信息，只保留最近一次登录
	 */
	public void saveLogin(String phoneNumber, String verifyKey) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and the insert share one transaction, so an insert that fails rolls back the
		// delete and the old login stays; the finally block ends the transaction and closes the
		// database even on failure.
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM local_login");
			db.execSQL("INSERT INTO local_login (phoneNumber, verifyKey) VALUES (?, ?)",
					new Object[] { phoneNumber, verifyKey });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 清除本地登录信息
	 */
	public void clearLogin() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM local_login");
		db.close();
	}
}
