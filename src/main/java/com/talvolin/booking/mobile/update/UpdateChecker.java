/*
 * Checks for a newer app version and drives the update flow. run() is meant for a background
 * thread: it fetches the remote version info, compares it with the local version string and posts
 * a result code to the handler. The handler then shows the update dialog or a toast on its own
 * thread. From the dialog, startDownload() and installApk() carry the flow through DownloadThread
 * to the system installer.
 */
package com.talvolin.booking.mobile.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talvolin.booking.mobile.model.AppVersionInfo;
import com.talvolin.booking.mobile.util.NetworkUtils;

import java.io.File;

public class UpdateChecker implements Runnable {
	
	/**
	 * Only the value 2 makes UpdateHandler show toasts for the failure and up-to-date cases; the
	 * update dialog appears in any mode.
	 */
	int displayMode = 0;
	/**
	 * UpdateHandler calls the no-argument Handler constructor, which binds to the Looper of the
	 * thread that creates this object. UpdateChecker must therefore be built on a thread with a
	 * Looper, such as the main thread, so that results posted from run() reach the UI.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new UpdateHandler(this);
	
	Context context;
	/**
	 * Written by run() and read by the dialog and download classes, so it must be set by a
	 * successful fetch before showUpdateDialog or startDownload runs.
	 */
	AppVersionInfo versionInfo;
	
	public UpdateChecker(Context context, int displayMode) {
		this.context = context;	
		this.displayMode = displayMode;
	}

	final void showUpdateDialog (){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("应用升级");
        StringBuilder sb = new StringBuilder();
        sb.append("您的应用需要更新。\n\n");
        if (versionInfo.getContent() != null && versionInfo.getContent().length() > 0) {
        	sb.append("更新内容：\n");
        	sb.append(versionInfo.getContent() + "\n\n");
        }
        if (versionInfo.getForce() != null && "1".equals(versionInfo.getForce())) {
        	sb.append("本次更新为强制更新，如果不同意更新，程序将退出运行。\n\n");
        }
        sb.append("现在更新吗？");
        builder.setMessage(sb);
        builder.setPositiveButton("马上更新", new StartDownloadListener(this));
        builder.setNegativeButton("暂不更新", new CancelUpdateListener(this));
        builder.create().show();
     }
	
	final void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
	
	final void startDownload() {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载应用更新...");
        progressDialog.show();
        new DownloadThread(this, progressDialog).start();
	}
	
	
	@Override
	public void run() {
		Message msg = null;
		try {
			versionInfo = NetworkUtils.fetchVersionInfo(context);
			// If either the fetched info or the local version is null, no message is posted and
			// the user sees nothing.
			if (versionInfo != null) {
				String version = NetworkUtils.getAppVersion(context);
				
				if (version != null) {
					// Any difference in the strings prompts an update, not only a higher remote
					// version; for example "1.2" against "1.10" also prompts.
					if (!version.equals(versionInfo.getVersion())) {
						//检查到版本号不同，可能需要进行升级
						Log.i("BookingUpdate", "版本号不同 ,提示用户升级 ");
						msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						//版本号相同，无需进行升级
						Log.i("BookingUpdate", "版本号相同无需升级");
						msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			//获取版本信息时通讯异常
			Log.e("BookingUpdate", String.valueOf(e.getMessage()));
			msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
		
	}
}
