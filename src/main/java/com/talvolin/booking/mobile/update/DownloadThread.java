/*
 * Downloads the new APK on a background thread, checks that its signing certificates match the
 * installed app's, then hands it to the system installer through UpdateChecker.installApk. Any
 * failure along the way, including an exception from the signature check, is reported to the
 * checker's handler as message 2. The progress dialog is dismissed in every outcome.
 */
package com.talvolin.booking.mobile.update;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.talvolin.booking.mobile.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

class DownloadThread extends Thread {
	private final ProgressDialog progressDialog;
	final UpdateChecker checker;
	
	DownloadThread(UpdateChecker checker, ProgressDialog progressDialog) {
		this.checker = checker;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		final File file;
		try {
			file = NetworkUtils.downloadApk(checker.versionInfo.getDownloadUrl(), progressDialog);
			// downloadApk returns null when external storage is not mounted, and a null file also
			// fails this check, so that case ends in the same message-2 path.
			if (!hasAppSignature(file)) {
				throw new IOException("安装包签名与当前应用不一致");
			}
			sleep(3000);
			checker.installApk(file);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 2;
			checker.handler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			progressDialog.dismiss(); // 结束掉进度条对话框
		}
	}

	/**
	 * The archive's signature array is compared with the installed package's element by element
	 * and in order. Missing or empty signatures on the archive count as a mismatch.
	 */
	private boolean hasAppSignature(File file) throws PackageManager.NameNotFoundException {
		if (file == null) {
			return false;
		}
		PackageManager pm = checker.context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(checker.context.getPackageName(), PackageManager.GET_SIGNATURES);
		return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
	}
}
