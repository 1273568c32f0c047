/*
 * Exposes Android functions to the page in the WebView through @JavascriptInterface methods. Calls
 * that touch the WebView, the options menu or the calendar are posted to a Handler and run later.
 * Text filters, email checks and SIM, phone and device queries run directly on the calling thread
 * and return their values to JavaScript. The first bridge creates a static CalendarHelper if none
 * exists; AddCalendarTask and RemoveOrderAlarmTask reach it as JsBridge.calendarHelper.
 */
package com.talvolin.booking.mobile.web;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talvolin.booking.mobile.storage.LocalStorage;

public class JsBridge {

	public static final String SCC_BRANCH = "$URL: https://svn.example/svn/SourceCode/Mobile/codes/trunk/%E9%A2%84%E7%BA%A6%E6%8C%82%E5%8F%B7/BookingMobile/src/com/talvolin/booking/mobile/service/BookingJsService.java $";
	public static final String SCC_LAST_MODIFICATION_DATE = "$Date: 2017-06-16 17:05:36 +0800 (Fri, 16 Jun 2017) $";
	public static final String SCC_LAST_MODIFIER_NAME = "张三";
	public static final String SCC_REVISION = "$Revision$";
	public static final String copyright = "版权所有 2014, Example Corp";

	static CalendarHelper calendarHelper;
	Activity activity;
	private WebView webView;
	/**
	 * Bound to the looper of the thread that constructs the bridge. JavaScript interface calls
	 * arrive on a WebView background thread, so posting here moves the work back to that looper's
	 * thread.
	 */
	private Handler handler = new Handler();

	public JsBridge(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
		if (calendarHelper == null) {
			calendarHelper = new CalendarHelper(activity);
		}
	}

	public void submitLogin(String phoneNumber, String pwd) {
	}

	@JavascriptInterface
	public void back() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.goBack();
			}
		});
	}

	@JavascriptInterface
	public void onMenuClicked() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.openOptionsMenu();
			}
		});
	}

	/**
	 * 添加预约提醒
	 */
	@JavascriptInterface
	public void addCalendar(String startTime, String endTime, String title,
			String description, int minutesBefore, String orderId,
			String orderTime) {
		handler.post(new AddCalendarTask(this, startTime, endTime, title,
				description, minutesBefore, orderId, orderTime));
	}

	@JavascriptInterface
	public String getChineseChar(String data) {
		// Removes ASCII punctuation, digits and ASCII letters, so "ab12,中文" becomes "中文"; spaces
		// and other non-ASCII characters stay. A null argument throws from replaceAll, as in the
		// two filters below.
		String pattern = "\\p{Punct}|[0-9]|[a-zA-Z]";
		String temp = data.replaceAll(pattern, "");
		return temp.replaceAll("\\+", "");
	}

	@JavascriptInterface
	public String getNumberAndLetterChar(String data) {
		// Keeps only ASCII digits and letters: "A-1 b2" gives "A1b2".
		String pattern = "[^0-9a-zA-Z]";
		String temp = data.replaceAll(pattern, "");
		return temp.replaceAll("\\+", "");
	}

	@JavascriptInterface
	public String getNumberChar(String data) {
		// Keeps only ASCII digits: "+86 138-0000" gives "861380000".
		String pattern = "[^0-9]";
		String temp = data.replaceAll(pattern, "");
		return temp.replaceAll("\\+", "");
	}

	@JavascriptInterface
	public boolean isHasSimcard() {
		return calendarHelper.hasSimCard();
	}

	@JavascriptInterface
	public String getPhoneNumber() {
		return calendarHelper.getPhoneNumber();
	}

	@JavascriptInterface
	public String getDeviceImei() {
		return calendarHelper.getDeviceImei();
	}

	@JavascriptInterface
	public void removeOrderAlarm(String orderId) {
		// Posted like addCalendar, so the deletion runs later on the Handler's thread, and the
		// JavaScript call returns at once.
		handler.post(new RemoveOrderAlarmTask(this, orderId));
	}

	@JavascriptInterface
	public boolean isEmailCorrect(String email) {
		if(email == null) {
			return false;
		}
		boolean result = false;
		if("".equals(email)) {//如果为空也认为是可以的
			result = true;
		}else{
			if(email.matches("[\\w.-]+@([\\w-]+\\.)+[a-z]{2,}")) {//邮箱格式正确
				result = true;
			}
		}
		return result;
	}

	@JavascriptInterface
	public void writeLocalLoginInfo(String phoneNumber) {
		// Stores the phone number together with its device-bound digest; nothing is saved if the
		// digest is null or empty.
		final String verify = calendarHelper.encryptWithImei(phoneNumber);
		if (verify != null && verify.length() > 0) {
			new LocalStorage(activity).saveLogin(phoneNumber, verify);
		}
	}

	@JavascriptInterface
	public void clearLocalLogin() {
		new LocalStorage(activity).clearLogin();
	}

	@JavascriptInterface
	public void exitApp() {
		// Closes only the activity this bridge holds; other activities in the task are untouched.
		activity.finish();
	}
	
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Changes the activity used by later menu, toast, storage and exit calls, but the static
	 * CalendarHelper keeps the activity it was created with.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
