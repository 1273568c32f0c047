/*
 * Handles the confirm button of the update dialog by logging and calling
 * UpdateChecker.startDownload, which shows the progress dialog and starts the download thread.
 */
package com.talvolin.booking.mobile.update;

import android.content.DialogInterface;
import android.util.Log;

class StartDownloadListener implements
		DialogInterface.OnClickListener {
	final UpdateChecker checker;

	StartDownloadListener(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i("BookingUpdate", "开始下载apk更新");
		checker.startDownload();
	}
}
