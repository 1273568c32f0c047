/*
 * Opens the app's local SQLite database under a name read from the app's resources, at schema
 * version 1. It holds a local_login table and a local_order_event table (orderId, calId, eventId,
 * orderTime), all with text columns.
 */
package com.talvolin.booking.mobile.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvolin.booking.mobile.R;

public class LocalDbHelper extends SQLiteOpenHelper {

	public LocalDbHelper(Context context) {
		super(context, context.getResources().getString(R.string.str_local_db_name), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 db.execSQL("CREATE TABLE IF NOT EXISTS local_login (phoneNumber text, verifyKey text)");
		 db.execSQL("CREATE TABLE IF NOT EXISTS local_order_event (orderId text, calId text, eventId text, orderTime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Any version increase drops both tables and recreates them empty, so stored rows are
		 // discarded rather than migrated.
		 if(newVersion>oldVersion){
			 db.execSQL("DROP TABLE IF EXISTS local_login"); 
			 db.execSQL("DROP TABLE IF EXISTS local_order_event"); 
			 onCreate(db); 
		 }
	}

}
