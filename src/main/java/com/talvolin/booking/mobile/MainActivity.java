/*
 * Shows the booking site in one full-screen WebView with JavaScript on, gives the page a JsBridge
 * under the name "JsBridge", and passes page loads and JavaScript alerts to their own client
 * objects. An update check runs on a new background thread at startup with 1, and again with 2
 * when the user picks the single options-menu item.
 */
package com.talvolin.booking.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.talvolin.booking.mobile.update.UpdateChecker;
import com.talvolin.booking.mobile.web.AlertChromeClient;
import com.talvolin.booking.mobile.web.JsBridge;
import com.talvolin.booking.mobile.web.LoadingWebViewClient;

public class MainActivity extends Activity {

	/**
	 * Tests click the menu item by this id, so it must stay in step with the id passed to
	 * menu.add.
	 */
	public static final int MENU_CHECK_UPDATE = 1;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the bridge by the name "JsBridge"; the bridge is also given this
		// WebView.
		webView.addJavascriptInterface(new JsBridge(this, webView), "JsBridge");
		webView.setWebViewClient(new LoadingWebViewClient(this));
		webView.setWebChromeClient(new AlertChromeClient(this));
		webView.loadUrl("http://booking.example/bookingMobile/");
		// 启动时静默检查更新
		new Thread(new UpdateChecker(this, 1)).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_CHECK_UPDATE, Menu.NONE, "检查更新");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_CHECK_UPDATE) {
			// Runs off the UI thread like the startup check, but passes 2 instead of 1; returning
			// true marks the item as handled.
			new Thread(new UpdateChecker(this, 2)).start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
