/*
 * Handles the decline button of the update dialog: if the fetched version info marks the update as
 * forced ("1"), it ends the app's own process; any other value just lets the dialog close.
 */
package com.talvolin.booking.mobile.update;

import android.content.DialogInterface;

class CancelUpdateListener implements DialogInterface.OnClickListener {
	final UpdateChecker checker;
	CancelUpdateListener(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ("1".equals(checker.versionInfo.getForce())) {
			// 强制更新被拒绝时退出应用
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
