/*
 * Tests MainActivity's startup chain. It checks the served client version, offers and installs a
 * newer APK, downloads, checks and records the native library, and unpacks the bundled resources
 * only once. Each case changes served files, storage or preferences before starting, then waits
 * for an alert or for the DownloadManager step to move past a stage.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ProgressBar;

import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.util.MD5Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// Client version, app upgrade, native library, bundled resources.
public class ClientUpdateTest extends LauncherTestCase {

    /**
     * This compares ordinals, so it relies on DownloadStep being declared in run order, and it
     * becomes true only after the step has been left, not while it is current.
     */
    private static boolean pastStep(DownloadStep step) {
        return DownloadManager.getInstance().getDownloadStep().ordinal() > step.ordinal();
    }

    @Test
    public void clientVersionIsCheckedWithoutUpgradeWhenServedVersionIsNotNewer() throws Exception {
        // The activity is created but not started, so the first dialog's text can be read before
        // any step runs.
        ActivityController<MainActivity> controller = createMain();
        assertEquals("正在检测最新客户端", text(ShadowDialog.getLatestDialog().findViewById(R.id.TextExplain)));

        controller.start().resume().visible();
        waitFor(() -> pastStep(DownloadStep.CLIENT_VERSION));
        // The served version 1 is parsed. Since it is not newer, no alert appears.
        assertEquals(1, AppInfo.getInstance().getServerVersion());
        assertNull(alert());
    }

    @Test
    public void newerClientIsDownloadedAndInstalledAfterOk() throws Exception {
        // Raising the served version from 1 to 2 triggers the upgrade prompt.
        writeServed("ClientVersion.xml", readServed("ClientVersion.xml").replace("<ver>1</ver>", "<ver>2</ver>"));
        MainActivity activity = startMain();
        assertEquals("检测到最新的游戏客户端，是否下载安装", waitForAlert());

        clickAlert(R.id.BtnOk);
        final File apk = new File(Environment.getExternalStorageDirectory(), "shentu/Download/shentu.apk");
        // The test waits until the whole APK has been written, by comparing its length with the
        // served copy.
        waitFor(() -> apk.exists() && apk.length() == served("shentu.apk").length());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The install request is a VIEW intent on the downloaded file with the APK MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        DownloadApkDialog dialog = (DownloadApkDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof DownloadApkDialog).findFirst().get();
        // The download dialog's progress bar should end at 100.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.LoadingBar)).getProgress());
    }

    @Test
    public void nativeLibraryIsDownloadedCheckedAndRecorded() throws Exception {
        startMain();
        waitFor(() -> pastStep(DownloadStep.AGENT_LIST));
        File so = new File(SoInfo.getInstance().getSoPath());
        // The installed library must match the served one by MD5, and the preferences record its
        // version 3, name, size and digest.
        assertEquals(MD5Util.getFileMD5(served("so/armeabi-v7a/libcocos2dcpp.so")), MD5Util.getFileMD5(so));
        assertEquals("3", prefs().getString("so_version", null));
        assertEquals("1.0.3", prefs().getString("so_name", null));
        assertEquals(String.valueOf(so.length()), prefs().getString("so_size", null));
        assertEquals(MD5Util.getFileMD5(so), prefs().getString("so_md5", null));
    }

    @Test
    public void nativeLibraryOffWifiAsksWithItsSizeFirst() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // 3670016 bytes is 3.5 × 1048576, so the off-wifi prompt shows 3.50M.
        writeServed("SoVersion.xml", readServed("SoVersion.xml").replaceAll("size=\"\\d+\"", "size=\"3670016\""));
        startMain();
        assertEquals("当前非wifi状态， 需要更新3.50M. 是否继续", waitForAlert());
        // Nothing is downloaded while the prompt is waiting for an answer.
        assertFalse(new File(SoInfo.getInstance().getSoPath()).exists());
    }

    @Test
    public void nativeLibraryWithWrongMd5GivesRetryAlertWithItsCode() throws Exception {
        // no library was installed before
        writeServed("SoVersion.xml", readServed("SoVersion.xml").replaceAll("md5=\"\\w+\"", "md5=\"0123456789abcdef0123456789abcdef\""));
        startMain();
        // A wrong MD5 gives a retry alert with code 6, and so_version is not recorded.
        assertEquals("文件更新失败， 错误码：6", waitForAlert());
        assertEquals("重试", text(ShadowDialog.getLatestDialog().findViewById(R.id.BtnOk)));
        assertEquals("0", prefs().getString("so_version", "0"));
    }

    @Test
    public void upToDateNativeLibraryIsNotFetchedAgain() throws Exception {
        File served = served("so/armeabi-v7a/libcocos2dcpp.so");
        File so = new File(SoInfo.getInstance().getSoPath());
        // The library is placed locally and the served copy is deleted, so a download attempt
        // would fail. With so_version already 3, the launcher has to skip it and still reach the
        // server list.
        Files.copy(served.toPath(), so.toPath());
        served.delete();
        prefs().edit().putString("so_version", "3").commit();
        MainActivity activity = startMain();
        reachServerList(activity, R.id.layoutSingleServerList2);
        assertTrue(so.exists());
    }

    @Test
    public void bundledResourcesAreUnzippedOnce() throws Exception {
        startMain();
        waitFor(() -> pastStep(DownloadStep.AGENT_LIST));
        assertEquals("base resources 1\n", read(writable("res/version.txt")));
        assertTrue(writable("downres/res/version.txt").exists());
        assertEquals("1", prefs().getString("res_unzip", null));
        assertEquals("1", prefs().getString("downres_unzip", null));

        // After deleting an unpacked file and starting again with fresh singletons, res_unzip
        // being 1 stops a second unpack, so the file stays missing.
        writable("res/version.txt").delete();
        resetSingletons();
        MainActivity again = startMain();
        reachServerList(again, R.id.layoutSingleServerList2);
        assertFalse(writable("res/version.txt").exists());
    }

    @Test
    public void bundledResourcesThatCannotBeWrittenGiveTheRetryAlert() throws Exception {
        // A directory where a bundled file would go blocks writing it. The unzip fails with
        // UNZIP_RES and res_unzip is not set.
        writable("res/version.txt/kept").mkdirs();
        startMain();
        assertEquals("文件更新失败，错误码：" + ErrorCode.UNZIP_RES.ordinal(), waitForAlert());
        assertNull(prefs().getString("res_unzip", null));
    }
}
