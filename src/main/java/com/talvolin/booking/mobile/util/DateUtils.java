/*
 * Parses "yyyy-MM-dd HH:mm:ss" strings with a single shared formatter set to the China locale.
 * Null, blank or unparseable input yields null; unparseable input first prints a stack trace.
 */
package com.talvolin.booking.mobile.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils {
	
	private static final Calendar calendar = Calendar.getInstance();
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	
	public static Date parseDate(String date, String lang) {
		Date result = null;
		if (date != null && !date.trim().equals("")) {
			if (lang != null && "".equals(lang.trim())) {
				
			}
			
			try {
				// DateFormat.parse(String) stops once the pattern is matched, so trailing text
				// after the seconds is ignored rather than rejected.
				result = formatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
