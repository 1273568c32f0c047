/*
 * Replaces the WebView's JavaScript alert dialog with a short toast centred on the screen.
 */
package com.talvolin.booking.mobile.web;

import android.app.Activity;
import android.view.Gravity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class AlertChromeClient extends WebChromeClient {

	private Activity activity;

	public AlertChromeClient(Activity activity){
		this.activity=activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// Cancelling the JsResult and returning true marks the alert as handled, so the page's
		// alert call returns without a native dialog.
		result.cancel();
		return true;
	}
}
