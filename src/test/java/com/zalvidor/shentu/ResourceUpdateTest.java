/*
 * Runs the launcher end to end against the served files: choosing a server, updating its
 * resources, fetching the test native library where needed, and starting the game screen.
 * clickStart starts MainActivity, waits for the server list, picks a grid item and presses start.
 * waitForGame then waits until an activity is started or an alert shows. Tests edit served files
 * through changeResource and writeServed to make each check fail in turn, and call resetSingletons
 * between runs in one test, so the next run starts afresh while the downloaded files stay on disk.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;

import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.MD5Util;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

// Resource update, the test native library, entering the game; and the checks of
// each downloaded file.
public class ResourceUpdateTest extends LauncherTestCase {

    // picks server `index` of the first group and presses start
    private MainActivity clickStart(int index) throws Exception {
        MainActivity activity = startMain();
        View screen = reachServerList(activity, R.id.layoutSingleServerList2);
        ((AdapterView<?>) screen.findViewById(R.id.GridViewBottom)).performItemClick(null, index, index);
        screen.findViewById(R.id.BtnStartGame2).performClick();
        return activity;
    }

    private static Intent waitForGame(final MainActivity activity) throws Exception {
        // Either outcome ends the wait, so a failed update shows its alert instead of timing out;
        // getNextStartedActivity then returns null in the alert case.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || alert() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // changes a served resource and, when listed, its line in full.txt
    private void changeResource(String path, String content, boolean listed) throws Exception {
        // The old size,md5 pair is read before rewriting, since afterwards it would describe the
        // new content; with listed false, full.txt keeps the stale pair so the check fails.
        String old = md5AndSize(path);
        writeServed("res/full" + path, content);
        if (listed) {
            writeServed("res/md5/full.txt", readServed("res/md5/full.txt").replace(old, md5AndSize(path)));
        }
    }

    private String md5AndSize(String path) {
        File file = served("res/full" + path);
        // Same order as a full.txt entry, size then MD5, as in
        // /res/resource3/tex.txt,<size>,<md5>,1.
        return file.length() + "," + MD5Util.getFileMD5(file);
    }

    private void installUpToDateLibrary() throws Exception {
        // The served library at the library path and so_version 3 saved, so only resources are
        // expected to be counted in the off-Wi-Fi prompt.
        Files.copy(served("so/armeabi-v7a/libcocos2dcpp.so").toPath(), new File(SoInfo.getInstance().getSoPath()).toPath());
        prefs().edit().putString("so_version", "3").commit();
    }

    @Test
    public void resourcesOfTheServersTypeAreFetchedCheckedUnzippedAndListed() throws Exception {
        // Server 0 uses resource3: ui.zip is unzipped and then removed, resource3 is fetched and
        // resource4 is not. Both stay listed in the local full.txt: the fetched file with its own
        // size and MD5, the other with fields 19,0,1. Server 101's extra files and filelist are
        // fetched too.
        Intent game = waitForGame(clickStart(0));
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("ui resources\n", read(writable("res/ui/login.txt")));
        assertFalse(writable("res/ui.zip").exists());
        assertEquals("resource3 textures\n", read(writable("res/resource3/tex.txt")));
        assertFalse(writable("res/resource4/tex.txt").exists());
        assertTrue(read(writable("res/full.txt")).contains("/res/resource4/tex.txt,19,0,1"));
        assertTrue(read(writable("res/full.txt")).contains("/res/resource3/tex.txt," + md5AndSize("/res/resource3/tex.txt") + ",1"));
        assertEquals("server 101 notice\n", read(writable("res/extra/101/notice.txt")));
        assertEquals(read(served("extra/101/filelist.txt")), read(writable("res/extra/101/filelist.txt")));
    }

    @Test
    public void onlyResourcesWhoseMd5DiffersAreFetchedAgain() throws Exception {
        // After a full update, resource3's file changes and is relisted, ui.zip is removed from
        // the server, and the unzipped login.txt is deleted locally. The second start fetches the
        // changed file and still enters the game without the zip, because ui.zip's list entry did
        // not change.
        waitForGame(clickStart(0));
        resetSingletons();
        changeResource("/res/resource3/tex.txt", "resource3 textures 2\n", true);
        served("res/full/res/ui.zip").delete();
        writable("res/ui/login.txt").delete();

        Intent game = waitForGame(clickStart(0));
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("resource3 textures 2\n", read(writable("res/resource3/tex.txt")));
        assertFalse(writable("res/ui/login.txt").exists());
    }

    @Test
    public void offWifiTheResourceUpdateAsksFirst() throws Exception {
        installUpToDateLibrary();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MainActivity activity = clickStart(0);
        // Nothing downloads before OK is pressed; the size is in megabytes with two decimals, and
        // the tiny served files round to 0.00.
        assertEquals("当前非wifi状态， 需要更新0.00M. 是否继续", waitForAlert());
        assertFalse(writable("res/resource3/tex.txt").exists());
        clickAlert(R.id.BtnOk);
        assertEquals(AppActivity.class.getName(), waitForGame(activity).getComponent().getClassName());
    }

    @Test
    public void eachDownloadedFileIsCheckedAgainstItsList() throws Exception {
        // Changed content without relisting makes the fetched file disagree with full.txt, so the
        // launcher shows a wait-and-come-back alert instead of entering the game.
        changeResource("/res/resource3/tex.txt", "resource3 texturez\n", false);
        clickStart(0);
        assertEquals("正在更新资源，会有十分钟左右不能进入游戏，请稍等片刻后重新进入游戏", waitForAlert());

        resetSingletons();
        // Extra files are checked against filelist.txt: "server 101 notice changed" differs in
        // length and gives EXTRA_SIZE_SERVER_NOT_EQUAL_LIST, "notixe" has the same length but
        // other bytes and gives EXTRA_MD5, and a missing file gives EXTRA_DOWN without the retry
        // question.
        changeResource("/res/resource3/tex.txt", "resource3 textures\n", false);
        writeServed("extra/101/notice.txt", "server 101 notice changed\n");
        clickStart(0);
        assertEquals("文件更新失败, 错误码：" + ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_LIST.ordinal() + ". 是否要重试", waitForAlert());

        resetSingletons();
        writeServed("extra/101/notice.txt", "server 101 notixe\n");
        clickStart(0);
        assertEquals("文件更新失败, 错误码：" + ErrorCode.EXTRA_MD5.ordinal() + ". 是否要重试", waitForAlert());

        resetSingletons();
        served("extra/101/notice.txt").delete();
        clickStart(0);
        assertEquals("文件更新失败，错误码：" + ErrorCode.EXTRA_DOWN.ordinal(), waitForAlert());
    }

    @Test
    public void testServerGetsTheTestNativeLibrary() throws Exception {
        // The test server gets its library from testso, saves version 4 and its name under
        // test_so_ keys, and uses resource4.
        Intent game = waitForGame(clickStart(2));
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(MD5Util.getFileMD5(served("testso/armeabi-v7a/libcocos2dcpp.so")),
                MD5Util.getFileMD5(new File(TestSoInfo.getInstance().getSoPath())));
        assertEquals("4", prefs().getString("test_so_version", null));
        assertEquals("1.0.4-test", prefs().getString("test_so_name", null));
        assertTrue(read(writable("res/resource4/tex.txt")).startsWith("resource4"));
    }

    @Test
    public void testNativeLibraryIsCheckedAgainstItsList() throws Exception {
        // Every md5 attribute in the test library's version file becomes 0, so the download fails
        // its check, TEST_SO_MD5 is reported and test_so_version is never saved.
        writeServed("testso/TestSoVersion.xml", readServed("testso/TestSoVersion.xml").replaceAll("md5=\"\\w+\"", "md5=\"0\""));
        clickStart(2);
        assertEquals("文件更新失败， 错误码：" + ErrorCode.TEST_SO_MD5.ordinal(), waitForAlert());
        assertFalse(prefs().contains("test_so_version"));
    }

    @Test
    public void enteringTheGameWritesItsFilesAndStartsTheGameScreen() throws Exception {
        MainActivity activity = clickStart(0);
        Intent game = waitForGame(activity);
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        // The launcher finishes itself after starting the game.
        waitFor(activity::isFinishing);
        // Starting the game from the launcher's intent makes it the Cocos2dx context.
        assertSame(Robolectric.buildActivity(AppActivity.class, game).setup().get(), Cocos2dxActivity.getContext());

        // Entering the game writes GameStartSetting.xml, writes ServerList.xml with one server
        // line for each address of the chosen server, and records that server in
        // RecentLoginServerList.xml.
        String setting = read(writable("res/GameStartSetting.xml"));
        assertTrue(setting.contains("<ScreenMode>1</ScreenMode>"));
        assertTrue(setting.contains("<GridWidth>48</GridWidth>"));
        assertTrue(setting.contains("<PackageName>com.zalvidor.shentu</PackageName>"));

        String serverList = read(writable("ServerList.xml"));
        assertTrue(serverList.contains("<server>龙城|127.0.0.1|7001|101</server><server>龙城|127.0.0.1|7002|101</server>"));
        assertTrue(serverList.contains("<m_AreaID>101</m_AreaID>"));
        assertTrue(serverList.contains("<m_AgentID>10</m_AgentID>"));
        assertTrue(serverList.contains("<m_WXAPPID>wx0123456789abcdef</m_WXAPPID>"));

        assertTrue(read(writable("RecentLoginServerList.xml")).contains("ServerID=\"101\" ServerName=\"龙城\" ServerRes=\"resource3\" GroupAppID=\"1001\""));
    }
}
