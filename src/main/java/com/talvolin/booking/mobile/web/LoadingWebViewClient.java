/*
 * Shows a progress dialog while pages load in the WebView, keeps every navigated URL inside the
 * same view, and loads a bundled error page when a load fails.
 */
package com.talvolin.booking.mobile.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoadingWebViewClient extends WebViewClient {

	private Activity activity;
	/**
	 * Static, so each new client replaces the dialog that all instances then show and dismiss.
	 */
	private static ProgressDialog progressDialog;

	public LoadingWebViewClient(Activity activity) {
		this.activity = activity;
		// ProgressDialog.show creates and displays the dialog at once, so it is already visible
		// before the first page starts.
		progressDialog = ProgressDialog.show(activity, "请稍候", "界面加载中......");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		progressDialog.dismiss();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		progressDialog.show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps navigation in this WebView instead of
		// handing the link to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Loading the error page fires onPageStarted and onPageFinished again, so the dialog is
		// shown and dismissed once more.
		view.loadUrl("file:///android_asset/errorNet.html");
	}
}
