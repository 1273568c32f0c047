/*
 * Robolectric tests of the update check and the download, run against a local HTTP server from the
 * JDK's com.sun.net.httpserver. Each test calls serve first, which starts the server and then the
 * app, so the startup check reads the version file that is served. checkFromMenu and click start
 * the menu check or press a dialog button, then wait for the threads this starts through
 * MainActivityTest's helpers. The cases cover an equal or newer version, a forced or optional
 * update, and a downloaded APK whose signature does or does not match the installed app's.
 */
package com.talvolin.booking.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The update jobs against an update server on 127.0.0.1:80, where src/test/hosts puts booking.example. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Served for every path that does not end in .json, and compared byte for byte with the
	 * downloaded file.
	 */
	private static final byte[] APK = "new booking apk".getBytes(StandardCharsets.UTF_8);

	private HttpServer server;
	private MainActivity activity;

	@After
	public void stopServer() {
		// A test that fails before serve runs leaves server null.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves the version file with this version and force flag, and the APK it names. */
	private void serve(String version, String force) throws Exception {
		// A one-element JSON array. The tests treat 1.0.0 as the app's own version and 1.0.1 as
		// newer, with force "1" for a forced update and "0" for an optional one.
		final byte[] json = ("[{\"appname\":\"预约挂号\",\"apkname\":\"booking.apk\",\"version\":\"" + version
				+ "\",\"force\":\"" + force + "\",\"content\":\"修复了预约提醒\","
				+ "\"downurl\":\"http://booking.example/bookingMobile/booking.apk\"}]").getBytes(StandardCharsets.UTF_8);
		// Port 80 matches the fixed app URL and downurl, which give no port; a backlog of 0 means
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/bookingMobile/", exchange -> {
			// A request path ending in .json gets the version file; any other path, such as
			// booking.apk, gets the APK bytes.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".json") ? json : APK;
			// The length is given in advance and equals the body, so the client reads a complete
			// response.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// The app starts after the server, so its silent startup check reaches it.
		activity = MainActivityTest.startApp();
	}

	/** The check that the user asks for from the menu. */
	private void checkFromMenu() throws Exception {
		Set<Thread> before = MainActivityTest.threads();
		shadowOf(activity).clickMenuItem(MainActivity.MENU_CHECK_UPDATE);
		MainActivityTest.finishThreads(before);
	}

	private void click(int button) throws Exception {
		Set<Thread> before = MainActivityTest.threads();
		// The snapshot is taken before the click, so a download thread started by the click
		// handler counts as new and finishThreads waits for it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivityTest.finishThreads(before);
	}

	@Test
	public void newerVersionOpensUpdateDialogAtStart() throws Exception {
		serve("1.0.1", "1");
		// This dialog comes from the startup check alone; no menu item was clicked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("应用升级", shadowOf(dialog).getTitle());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message.contains("修复了预约提醒"));
		assertTrue(message.contains("强制更新"));
		// The startup check reports a newer version only through the dialog, with no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void sameVersionSaysLatestOnlyWhenAsked() throws Exception {
		serve("1.0.0", "0");
		// A silent check that finds the current version shows nothing.
		assertNull(ShadowToast.getLatestToast());
		checkFromMenu();
		assertEquals("您的应用版本已经是最新的了，不需要重复更新。", ShadowToast.getTextOfLatestToast());
	}

	private File signedDownload(Signature archiveSignature) {
		// Sets up the signature comparison: the installed app gets signature a1b2, and the archive
		// info that PackageManager returns for bookingUpdate.apk in external storage gets the
		// given signature. The installer test shows the app writes its download to that path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageManager pm = activity.getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] { new Signature("a1b2") };
		File apk = new File(Environment.getExternalStorageDirectory(), "bookingUpdate.apk");
		PackageInfo archive = new PackageInfo();
		archive.signatures = new Signature[] { archiveSignature };
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		return apk;
	}

	@Test
	public void downloadWithAppSignatureOpensInstaller() throws Exception {
		serve("1.0.1", "0");
		File apk = signedDownload(new Signature("a1b2"));
		checkFromMenu();
		// Accepting starts the download, which ends with the file handed to the installer.
		click(AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The whole served body was written to the file.
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void downloadWithOtherSignatureFailsAndInstallsNothing() throws Exception {
		serve("1.0.1", "0");
		signedDownload(new Signature("c3d4"));
		checkFromMenu();
		click(AlertDialog.BUTTON_POSITIVE);
		// A signature that does not match is reported as a failed download, and no installer is
		// started.
		assertEquals("下载新版本失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void refusingForcedUpdateKillsTheApp() throws Exception {
		serve("1.0.1", "1");
		// The dialog from the startup check is still the latest; declining a forced update kills
		// the process, which ShadowProcess only records.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void refusingOptionalUpdateClosesTheDialog() throws Exception {
		serve("1.0.1", "0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// Declining an optional update closes the dialog and leaves the process running.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
}
