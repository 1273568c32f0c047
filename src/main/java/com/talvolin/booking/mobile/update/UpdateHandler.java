/*
 * Runs on the Looper thread and turns UpdateChecker's result codes into UI. Code 0 opens the
 * update dialog. Codes 1 (fetch failed), 2 (download failed) and 3 (already current) show a toast
 * only when displayMode is 2. Other codes are ignored.
 */
package com.talvolin.booking.mobile.update;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateHandler extends Handler {
	final UpdateChecker checker;

	UpdateHandler(UpdateChecker checker) {
		this.checker = checker;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			checker.showUpdateDialog();
			break;
			
		case 1:
			if (2 == checker.displayMode) {
				Toast.makeText(checker.context, "获取更新信息失败！", Toast.LENGTH_LONG).show();
			}
			break;
			
		case 2:
			if (2 == checker.displayMode) {
				Toast.makeText(checker.context, "下载新版本失败！", Toast.LENGTH_LONG).show();
			}
			break;
			
		case 3:
			if (2 == checker.displayMode) {
				Toast.makeText(checker.context, "您的应用版本已经是最新的了，不需要重复更新。", Toast.LENGTH_LONG).show();
			}
			break;
			
		default: 
			break;
		}
	}
}
