/*
 * Checks three kinds of launcher data. It checks the recent-server list's order and what a reload
 * keeps, the GridWidth written to GameStartSetting.xml for each resource type, and where UnzipUtil
 * puts a zip's contents. A login is simulated by setting GlobalStatus fields and calling
 * updateRecentServerList.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.UnzipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

// The files the launcher keeps for the game: recent servers, start settings, unpacked zips.
public class DataFilesTest extends LauncherTestCase {

    /**
     * Joins the ServerID of each recent entry in list order, separated by spaces.
     */
    private static String recentIds() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < RecentLoginServerList.getInstance().getArrayList().size(); i++) {
            ids.append(RecentLoginServerList.getInstance().getArrayList().get(i).get("ServerID")).append(' ');
        }
        return ids.toString().trim();
    }

    private static void login(int serverId, String name) {
        GlobalStatus.sServerID = serverId;
        GlobalStatus.sServerName = name;
        DataManager.getInstance().updateRecentServerList();
    }

    @Test
    public void recentServersAreKeptNewestFirstAndMergedOnesDropped() throws Exception {
        // The OEM list is parsed first, and ServerRes in the recent entries is checked against it
        // below.
        OEMServerList.getInstance().parseXML(new FileInputStream(served("OemServerList.xml")));
        login(101, "龙城");
        login(102, "沙城");
        login(201, "盟重");
        login(102, "沙城");
        // Logging into 102 a second time moves it to the front instead of adding it twice, so 101,
        // 102, 201, 102 gives 102 201 101.
        assertEquals("102 201 101", recentIds());
        // getServerIndex needs both the id and the name to match. 101 with its own name is at
        // index 2, and with another name the result is -1.
        assertEquals(2, RecentLoginServerList.getInstance().getServerIndex("101", "龙城"));
        assertEquals(-1, RecentLoginServerList.getInstance().getServerIndex("101", "沙城"));

        // Entry 555 is added and saved directly. After logging into it and reloading, it is gone
        // and the earlier order is unchanged.
        RecentLoginServerList.getInstance().addMap("", "", "", "", "", "555", "已合并", "", "");
        RecentLoginServerList.getInstance().saveXml();
        login(555, "已合并");
        RecentLoginServerList.getInstance().parseXml();
        assertEquals("102 201 101", recentIds());
        // Index 1 is server 201, which carries resource2.
        assertEquals("resource2", RecentLoginServerList.getInstance().getArrayList().get(1).get("ServerRes"));
    }

    @Test
    public void gridWidthFollowsTheResourceTypeAndOtherSettingsStay() throws Exception {
        File setting = writable("res/GameStartSetting.xml");
        setting.getParentFile().mkdirs();
        Files.copy(served("res/full/res/GameStartSetting.xml").toPath(), setting.toPath());
        // Each pair is a resource type and the GridWidth expected for it. Blank and resource3 give
        // 48, resource4 gives 60, and resource2 gives 64.
        String[][] widths = { { "", "48" }, { "resource3", "48" }, { "resource4", "60" }, { "resource2", "64" } };
        for (String[] width : widths) {
            GlobalStatus.sResourceType = width[0];
            assertTrue(DataManager.getInstance().saveGameStartSetting());
            String text = read(setting);
            assertTrue(text, text.contains("<GridWidth>" + width[1] + "</GridWidth>"));
            // Each save rewrites GridWidth and keeps ScreenMode at 1.
            assertTrue(text.contains("<ScreenMode>1</ScreenMode>"));
        }
        setting.delete();
        // Replacing the settings file with a directory makes the save fail and return false.
        setting.mkdir();
        assertFalse(DataManager.getInstance().saveGameStartSetting());
    }

    @Test
    public void zipIsUnpackedIntoItsOwnFolderButNotUnderAResourceFolder() throws Exception {
        File zip = new File(temp.getRoot(), "ui.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("tex/a.txt"));
        out.write("a".getBytes());
        out.close();

        String res = writable("res").getAbsolutePath();
        // Under res, the zip is unpacked into a folder named after it, so tex/a.txt ends up in
        // res/ui.
        assertTrue(UnzipUtil.unZip(zip.getAbsolutePath(), res, UnzipUtil.isCreateDir(FileUtil.getLastFileDirName(res))));
        assertTrue(writable("res/ui/tex/a.txt").exists());
        String resource3 = writable("res/resource3").getAbsolutePath();
        // Under res/resource3, the contents are unpacked directly into that folder.
        assertTrue(UnzipUtil.unZip(zip.getAbsolutePath(), resource3, UnzipUtil.isCreateDir(FileUtil.getLastFileDirName(resource3))));
        assertTrue(writable("res/resource3/tex/a.txt").exists());

        // map60.zip is not meant to be unpacked, but ui.zip is.
        assertFalse(UnzipUtil.isNeedUnzip("map60.zip"));
        assertTrue(UnzipUtil.isNeedUnzip("ui.zip"));
        // A missing zip file gives false.
        assertFalse(UnzipUtil.unZip(new File(temp.getRoot(), "none.zip").getAbsolutePath(), res, true));
    }
}
