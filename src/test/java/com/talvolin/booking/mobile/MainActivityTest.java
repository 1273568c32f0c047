/*
 * Robolectric tests that call MainActivity's WebView clients and JS bridge by hand and check the
 * home page load, the error page, the alert toast, the menu path, back navigation and exit. The
 * static helpers are shared with UpdateTest and JsBridgeTest: take a snapshot with threads, do
 * what starts background work, then call finishThreads, which joins the new threads and drains the
 * main looper so the work they posted is visible to the assertions.
 */
package com.talvolin.booking.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.talvolin.booking.mobile.web.JsBridge;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private WebView webView;

	@Before
	public void start() throws Exception {
		activity = startApp();
		webView = webViewOf(activity);
	}

	/** Starts MainActivity as a device would, and lets its startup update check finish. */
	public static MainActivity startApp() throws InterruptedException {
		// The snapshot is taken before setup, so the update-check thread that onCreate starts
		// counts as new.
		Set<Thread> before = threads();
		// setup takes the activity through create, start and resume, as a launch on a device
		// would.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		finishThreads(before);
		return activity;
	}

	public static WebView webViewOf(MainActivity activity) {
		// MainActivity sets the WebView as its content view, so it is the first child of the
		// android.R.id.content frame.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static Set<Thread> threads() {
		// A copy of the live thread set at this moment, used later only for membership tests.
		return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/** Waits for the threads the app started since {@code before}, then runs what they posted. */
	public static void finishThreads(Set<Thread> before) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads created without a name get the default name Thread-N, as the plain new
			// Thread calls in MainActivity do; other new threads, such as those of the test
			// runner, are not waited for.
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				// Each wait is capped at 20 seconds, so a hung thread slows the test instead of
				// blocking it forever.
				thread.join(20000);
			}
		}
		// The background threads post toasts and dialogs to the main looper; those posted tasks
		// run only when the looper is idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsHomePageWithBridgeAndChecksSilently() {
		ShadowWebView shadow = shadowOf(webView);
		assertEquals("http://booking.example/bookingMobile/", shadow.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(shadow.getJavascriptInterface("JsBridge") instanceof JsBridge);
		// The first dialog shown is the loading dialog. ShadowWebView loads nothing, so
		// onPageFinished is called by hand to close it.
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		shadow.getWebViewClient().onPageFinished(webView, "http://booking.example/bookingMobile/");
		assertFalse(loading.isShowing());
		// No server runs in this test, so the startup check fails, yet it shows no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void failedPageShowsErrorAsset() throws Exception {
		// Calls the four-argument onReceivedError with code -2, WebViewClient.ERROR_HOST_LOOKUP.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "down", "http://booking.example/x");
		assertEquals("file:///android_asset/errorNet.html", shadowOf(webView).getLastLoadedUrl());
		InputStream page = activity.getAssets().open("errorNet.html");
		// Reading a non-zero first byte shows the asset is packaged with the app, not only named
		// in the URL.
		assertTrue(page.read() > 0);
		page.close();
	}

	@Test
	public void pageAlertBecomesCentredToast() {
		// The JsResult handler does nothing, so the test does not check whether the alert is
		// confirmed or cancelled.
		shadowOf(webView).getWebChromeClient().onJsAlert(webView, "u", "已预约", new JsResult(r -> { }));
		assertEquals("已预约", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
	}

	@Test
	public void pageMenuOpensOptionsMenuWhoseItemRunsUserUpdateCheck() throws Exception {
		final List<Integer> opened = new ArrayList<Integer>();
		final Window.Callback app = activity.getWindow().getCallback();
		// A dynamic proxy wraps the window callback: it records the panel id passed to
		// onMenuOpened and forwards every call to the real callback, so the activity behaves as
		// before.
		activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
				new Class<?>[] { Window.Callback.class }, (proxy, method, args) -> {
					if (method.getName().equals("onMenuOpened")) {
						opened.add((Integer) args[0]);
					}
					return method.invoke(app, args);
				}));
		bridge().onMenuClicked();
		// Idling lets work the bridge posted to the UI thread run before the record is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(Window.FEATURE_OPTIONS_PANEL), opened);

		Set<Thread> before = threads();
		assertTrue(shadowOf(activity).clickMenuItem(MainActivity.MENU_CHECK_UPDATE));
		finishThreads(before);
		// With no server, the check that the user asks for fails and, unlike the startup check,
		// reports this in a toast.
		assertEquals("获取更新信息失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAndExit() throws Exception {
		shadowOf(webView).pushEntryToHistory("http://booking.example/bookingMobile/");
		shadowOf(webView).pushEntryToHistory("http://booking.example/bookingMobile/order.html");
		// the page calls the bridge on its own thread; the WebView is touched only on the UI thread
		Thread page = new Thread(() -> bridge().back());
		page.start();
		page.join();
		// Right after the page thread ends, the WebView has not moved yet; it goes back only once
		// the main looper is idled below.
		assertEquals("http://booking.example/bookingMobile/order.html", webView.getUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://booking.example/bookingMobile/", webView.getUrl());
		bridge().exitApp();
		// isFinishing is true once finish has been called, so exitApp must have called it.
		assertTrue(activity.isFinishing());
	}

	private JsBridge bridge() {
		return (JsBridge) shadowOf(webView).getJavascriptInterface("JsBridge");
	}
}
