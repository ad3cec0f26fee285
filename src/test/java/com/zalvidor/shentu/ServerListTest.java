/*
 * Tests the server choice screen of MainActivity from start to finish. Each test first edits the
 * files served to the app or seeds recent logins, then starts the activity and waits for the
 * server-list layout that the list's groupstyle selects. It then checks what the group list, the
 * server grid, the recent-login grid and the labels show. Recent logins are seeded through the
 * RecentLoginServerList singleton and its saved XML before startMain, so the new activity reads
 * them. The selected server and the entry flags are read back from GlobalStatus statics.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The server list and choosing a server.
public class ServerListTest extends LauncherTestCase {

    /**
     * Adds a recent-login entry with the given server id and name and saves the list to its XML,
     * so an activity started later sees it. The other addMap arguments are empty apart from one
     * fixed value.
     */
    private static void addRecent(String serverId, String name) {
        RecentLoginServerList.getInstance().addMap("", "", "", "", "", serverId, name, "resource3", "");
        RecentLoginServerList.getInstance().saveXml();
    }

    @Test
    public void serverListIsParsedCachedAndShownInTheLayoutOfItsGroupStyle() throws Exception {
        // Groupstyle 2 in the served list leads to layoutSingleServerList2. The downloaded list
        // must also be stored byte for byte as shentu/OemServerList.xml in the writable folder.
        View screen = reachServerList(startMain(), R.id.layoutSingleServerList2);
        assertArrayEquals(new String[] { "神途一区", "神途二区" }, items(screen, R.id.ListViewCenter));
        assertArrayEquals(new String[] { "龙城", "沙城", "新版体验" }, items(screen, R.id.GridViewBottom));
        assertArrayEquals(Files.readAllBytes(served("OemServerList.xml").toPath()),
                Files.readAllBytes(writable("shentu/OemServerList.xml").toPath()));
    }

    @Test
    public void encryptedServerListIsDecrypted() throws Exception {
        // The same list, switched to groupstyle 3, is encoded as GB2312, RC4-encrypted,
        // MIME-Base64 encoded and prefixed with YPK1. Reaching layoutSingleServerList3 shows the
        // app undid each step before parsing. The MIME encoder breaks lines every 76 characters,
        // so the app's decoding must accept line breaks.
        byte[] xml = readServed("OemServerList.xml").replace("<groupstyle>2</groupstyle>", "<groupstyle>3</groupstyle>")
                .getBytes("GB2312");
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("RC4_KEY_PLACEHOLDER".getBytes(), "ARCFOUR"));
        String body = "YPK1" + Base64.getMimeEncoder().encodeToString(rc4.doFinal(xml));
        Files.write(served("OemServerList.xml").toPath(), body.getBytes("US-ASCII"));
        View screen = reachServerList(startMain(), R.id.layoutSingleServerList3);
        assertArrayEquals(new String[] { "神途一区", "神途二区" }, items(screen, R.id.ListViewCenter));
        assertTrue(GlobalStatus.isEncryptServerList);
    }

    @Test
    public void failedServerListFallsBackToTheNextUrlThenToTheCachedCopy() throws Exception {
        // The first run serves a groupstyle-1 copy only under backup/, with the main file deleted.
        // Reaching layoutSingleServerList therefore shows the app moved on to the next URL.
        String list = readServed("OemServerList.xml").replace("<groupstyle>2</groupstyle>", "<groupstyle>1</groupstyle>");
        served("OemServerList.xml").delete();
        writeServed("backup/OemServerList.xml", list);
        reachServerList(startMain(), R.id.layoutSingleServerList);

        served("backup/OemServerList.xml").delete();
        // Drops what the first start loaded into memory, so the second start, with neither URL
        // serving a list, can only use the copy cached by the first run.
        resetSingletons();
        View screen = reachServerList(startMain(), R.id.layoutSingleServerList);
        assertArrayEquals(new String[] { "龙城", "沙城", "新版体验" }, items(screen, R.id.GridViewBottom));
    }

    @Test
    public void serverScreenShowsGroupsServersRecentLoginsNoticeAndContacts() throws Exception {
        addRecent("103", "新版体验");
        addRecent("201", "盟重");
        addRecent("102", "沙城");
        addRecent("101", "龙城");
        MainActivity activity = startMain();
        View screen = reachServerList(activity, R.id.layoutSingleServerList2);
        // Four entries were added as 103, 201, 102, 101, but only three show, newest first (101,
        // 102, 201), and the oldest is left out. The newest, 101, is also preselected.
        assertArrayEquals(new String[] { "龙城", "沙城", "盟重" }, items(screen, R.id.GridViewTop));
        assertEquals("龙城", text(screen.findViewById(R.id.LabelServerName)));
        assertEquals(101, GlobalStatus.sServerID);

        AdapterView<?> groups = screen.findViewById(R.id.ListViewCenter);
        // Position 1 is the second group. Its only server, 201, fills the bottom grid, becomes the
        // selection and shows its status text.
        groups.performItemClick(null, 1, 1);
        assertArrayEquals(new String[] { "盟重" }, items(screen, R.id.GridViewBottom));
        assertEquals(201, GlobalStatus.sServerID);
        assertEquals("维护", text(screen.findViewById(R.id.LabelServerStatus)));

        screen.findViewById(R.id.BtnNotice).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LayputNotice).getVisibility());
        assertEquals("欢迎来到神途，新区龙城今日开放。", text(screen.findViewById(R.id.TextNotice)));

        screen.findViewById(R.id.btnContactUs).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(contact instanceof ServiceCenterDialog);
        assertEquals("800012345", text(contact.findViewById(R.id.TextQQ)));
        assertEquals("400-800-1234", text(contact.findViewById(R.id.TextWebsite)));
        contact.findViewById(R.id.BtnCopyWx).performClick();
        waitFor(() -> true);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("shentu_kefu", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void userProtocolRefusalAsksToConfirmAndAcceptanceIsStored() throws Exception {
        reachServerList(startMain(), R.id.layoutSingleServerList2);
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol instanceof UserProtocolDialog && protocol.isShowing());

        protocol.findViewById(R.id.BtnCloseProtocol).performClick();
        // Refusing only asks for confirmation. After OK in that alert nothing is stored, and the
        // same dialog can still be accepted afterwards.
        assertEquals("您确定要拒绝用户协议吗？拒绝后将直接退出客户端，无法进入游戏哦", alert());
        clickAlert(R.id.BtnOk);
        assertFalse(prefs().contains("user_protocol"));

        protocol.findViewById(R.id.BtnAcceptUserProtocol).performClick();
        // Accepting stores "1" under user_protocol and dismisses the dialog.
        assertEquals("1", prefs().getString("user_protocol", null));
        assertFalse(protocol.isShowing());
    }

    @Test
    public void fiveTapsSwitchToTheTestServers() throws Exception {
        View screen = reachServerList(startMain(), R.id.layoutSingleServerList2);
        // Each tap is a new ACTION_DOWN stamped with the current uptime, so all five land close
        // together. Together they replace the bottom grid with the test server, 901.
        for (int i = 0; i < 5; i++) {
            long now = SystemClock.uptimeMillis();
            screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        assertArrayEquals(new String[] { "内测服" }, items(screen, R.id.GridViewBottom));
        assertEquals(901, GlobalStatus.sServerID);
    }

    @Test
    public void startIsRefusedForAMergedServerWithoutTheProtocolBoxOrWithoutAServer() throws Exception {
        // Adds a third group whose element carries only a name and no servers. Its position, 2, is
        // used at the end of the test.
        writeServed("OemServerList.xml", readServed("OemServerList.xml").replace("</groups>",
                "<group id=\"3\"><name>神途三区</name></group></groups>"));
        addRecent("102", "沙城");
        addRecent("555", "已合并");
        MainActivity activity = startMain();
        View screen = reachServerList(activity, R.id.layoutSingleServerList2);
        AdapterView<?> recent = screen.findViewById(R.id.GridViewTop);
        // The grid position of 沙城 is looked up by name rather than fixed.
        int shown = Arrays.asList(items(screen, R.id.GridViewTop)).indexOf("沙城");
        recent.performItemClick(null, shown, shown);
        assertEquals(102, GlobalStatus.sServerID);
        // Position 0 is the newest entry, 555, a server the list does not have. Starting with it
        // is refused as merged, and the entry is dropped.
        recent.performItemClick(null, 0, 0);
        screen.findViewById(R.id.BtnStartGame2).performClick();
        assertEquals("该区已经被合并至其他区，请重新选区", alert());
        assertEquals(-1, RecentLoginServerList.getInstance().getServerIndex("555"));
        // Reloading from the saved XML shows the removal was also written, leaving 102 as the only
        // and first entry.
        RecentLoginServerList.getInstance().parseXml();
        assertEquals(1, RecentLoginServerList.getInstance().getArrayList().size());
        assertEquals(0, RecentLoginServerList.getInstance().getServerIndex("102"));

        ((CheckBox) screen.findViewById(R.id.CheckBoxUserProtocol2)).setChecked(false);
        // With the protocol box unchecked, starting shows a custom toast in TextMessage instead of
        // entering.
        screen.findViewById(R.id.BtnStartGame2).performClick();
        assertTrue(ShadowToast.showedCustomToast("请勾选同意下方的服务协议，才可进入游戏哦", R.id.TextMessage));

        ((CheckBox) screen.findViewById(R.id.CheckBoxUserProtocol2)).setChecked(true);
        ((AdapterView<?>) screen.findViewById(R.id.ListViewCenter)).performItemClick(null, 2, 2);
        // Selecting the server-less third group leaves no server chosen, so starting is refused
        // and sEnterGame stays false.
        screen.findViewById(R.id.BtnStartGame2).performClick();
        assertTrue(ShadowToast.showedCustomToast("请先选择一个游戏版本", R.id.TextMessage));
        assertFalse(GlobalStatus.sEnterGame);
    }
}
