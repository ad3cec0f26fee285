/*
 * Covers what the alert's OK and Cancel buttons do and the double back-press exit.
 * ShadowProcess.wasKilled tells whether the app killed its own process. Failures are caused by
 * deleting or editing the served ClientVersion.xml before startMain.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.Process;

import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.ui.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

// What the alert buttons and the back key do.
public class AlertAndBackTest extends LauncherTestCase {

    @Test
    public void retryRerunsTheFailedStepAndNextGoesOn() throws Exception {
        // The original contents are kept so the file can be restored before the retry.
        String clientVersion = readServed("ClientVersion.xml");
        served("ClientVersion.xml").delete();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MainActivity activity = startMain();
        // The alert text ends with the ordinal of CLIENT_VERSION_DOWN.
        assertEquals("文件更新失败，错误码：" + ErrorCode.CLIENT_VERSION_DOWN.ordinal(), waitForAlert());

        writeServed("ClientVersion.xml", clientVersion);
        // With the file restored, OK reruns the failed step, which now passes. On a mobile network
        // the next alert is the off-wifi prompt.
        clickAlert(R.id.BtnOk);
        assertTrue(waitForAlert().startsWith("当前非wifi状态"));
        // OK on that prompt goes on, installs the library and reaches the server list without
        // killing the process.
        clickAlert(R.id.BtnOk);
        reachServerList(activity, R.id.layoutSingleServerList2);
        assertTrue(new File(SoInfo.getInstance().getSoPath()).exists());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitAlertsExit() throws Exception {
        // Deleting the SoVersion element leaves the launcher without the link it needs.
        writeServed("ClientVersion.xml", readServed("ClientVersion.xml").replaceAll("<SoVersion>.*</SoVersion>", ""));
        MainActivity activity = startMain();
        // This text appends the enum constant itself rather than its ordinal, and its punctuation
        // differs from the retry alert's, so it must match exactly.
        assertEquals("文件更新失败,错误码：" + ErrorCode.LINK_NOT_EXIST, waitForAlert());
        clickAlert(R.id.BtnOk);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingARetryExits() throws Exception {
        served("ClientVersion.xml").delete();
        MainActivity activity = startMain();
        waitForAlert();
        // Cancel on a retry alert kills the process and finishes the activity.
        clickAlert(R.id.BtnCancel);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity activity = startMain();
        // One press does not exit, and a second immediate press, well inside the window, does.
        activity.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }
}
