/*
 * Tests how OfficialFileData and ExtraFileData compare a remote file list with local state to pick
 * the files to download, and how they save lists of finished or skipped files. List lines have
 * four comma-separated fields (path, length, MD5, and a last field set to 1 here), joined by CRLF.
 * diff reads the pending list only through its public methods, draining it in order.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.ExtraFileData;
import com.zalvidor.shentu.db.OfficialFileData;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// Which files a resource update fetches, and the lists it saves.
public class FileDataTest extends LauncherTestCase {

    private static String line(String path, String content) {
        // For example, line("/res/a.txt", "aaaa") gives /res/a.txt,4,<MD5 of aaaa>,1. The length
        // is a character count, which equals the byte count for these ASCII contents.
        return path + "," + content.length() + "," + MD5Util.getStrMD5(content) + ",1";
    }

    private File list(String name, String... lines) throws Exception {
        File file = new File(temp.getRoot(), name);
        // Every line, the last one included, ends in CRLF.
        Files.write(file.toPath(), (String.join("\r\n", lines) + "\r\n").getBytes("UTF-8"));
        return file;
    }

    private static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    private static List<String> diff(OfficialFileData data) {
        List<String> paths = new ArrayList<String>();
        while (!data.isDiffListEmpty()) {
            paths.add(data.getDiffFilePath());
            data.removeItemFromDiffList();
        }
        return paths;
    }

    private File remote() throws Exception {
        // The remote list has two plain files, one file each for resource4 and resource2, a zip, a
        // zero-length entry and a Sound bank.
        return list("full.txt", line("/res/a.txt", "aaaa"), line("/res/b.txt", "bbbb"),
                line("/res/resource4/x.png", "xx"), line("/res/resource2/y.png", "yy"), line("/res/map.zip", "map"), "/res/zero.txt,0,0,1",
                line("/res/Sound/BGM.bank", "bgm"));
    }

    @Test
    public void firstUpdateLeavesOutOtherResourceTypesEmptyFilesAndWhatIsAlreadyUnpacked() throws Exception {
        GlobalStatus.sResourceType = "resource3";
        // A copy already in zip/res counts as unpacked, so a.txt is not fetched.
        write(writable("zip/res/a.txt"), "aaaa");
        OfficialFileData data = new OfficialFileData();
        data.calcDiffFileList(remote());
        // With resource3 selected only b.txt is pending, so the total is its 4 bytes. The other
        // types' images, the empty file, map.zip and BGM.bank are all left out.
        assertEquals(4, data.calcDownSumSize());
        assertEquals(List.of("/res/b.txt"), diff(data));

        File saved = FileUtil.createFile(writable("res/full.txt").getAbsolutePath(), false);
        assertTrue(data.saveNotDownFile(remote(), saved));
        String lines = read(saved);
        // Files that were not downloaded are saved with 0 in the MD5 field, while b.txt keeps its
        // real digest.
        assertTrue(lines.contains("/res/resource4/x.png,2,0,1"));
        assertTrue(lines.contains("/res/map.zip,3,0,1"));
        assertTrue(lines.contains("/res/Sound/BGM.bank,3,0,1"));
        assertTrue(lines.contains(line("/res/b.txt", "bbbb")));
    }

    @Test
    public void laterUpdateFetchesOnlyFilesWhoseMd5Differs() throws Exception {
        GlobalStatus.sResourceType = "resource4";
        // In the local list a.txt is unchanged, b.txt and BGM.bank are older, and map.zip has 0 as
        // its MD5.
        write(writable("res/full.txt"), read(list("local.txt", line("/res/a.txt", "aaaa"), line("/res/b.txt", "old"),
                "/res/map.zip,3,0,1", line("/res/Sound/BGM.bank", "old bgm"))));
        write(writable("res/Sound/BGM.bank"), "old bgm");
        OfficialFileData data = new OfficialFileData();
        data.calcDiffFileList(remote());
        // Only b.txt, whose MD5 differs, and the resource4 image are fetched, in that order.
        // map.zip and BGM.bank are not fetched.
        assertEquals(List.of("/res/b.txt", "/res/resource4/x.png"), diff(data));
        // The outdated local BGM.bank is deleted instead of being fetched.
        assertFalse(writable("res/Sound/BGM.bank").exists());
    }

    @Test
    public void completedFilesAreSavedWhenAnUpdateStopsHalfway() throws Exception {
        GlobalStatus.sResourceType = "resource3";
        OfficialFileData data = new OfficialFileData();
        data.calcDiffFileList(remote());
        // With nothing unpacked, the first pending item is a.txt. Removing it stands for a
        // finished download.
        data.removeItemFromDiffList();
        File saved = FileUtil.createFile(writable("res/full.txt").getAbsolutePath(), false);
        assertTrue(data.saveComplteDownFile(remote(), saved));
        String lines = read(saved);
        assertTrue(lines.contains(line("/res/a.txt", "aaaa")));
        // The unfinished b.txt is saved with zero size, zero MD5 and 0 in the last field.
        assertTrue(lines.contains("/res/b.txt,0,0,0"));
        // A second save over the same file returns false.
        assertFalse(data.saveComplteDownFile(remote(), saved));
    }

    @Test
    public void extraFilesOfTheServerAlreadyUnpackedAreNotFetched() throws Exception {
        GlobalStatus.sServerID = 101;
        ExtraFileData data = new ExtraFileData();
        data.setURL("http://127.0.0.1:8765/shentu/extra/101");
        File remote = list("filelist.txt", line("/n.txt", "nnnn"), line("/m.txt", "mm"));
        // n.txt is already unpacked under the extra folder for server 101, so only m.txt is
        // pending.
        write(writable("zip/res/extra/101/n.txt"), "nnnn");
        data.calcDiffFileList(remote);
        // Pending paths get the /res/extra/101 prefix, while the URL is the base set by setURL
        // plus the path from the list.
        assertEquals("/res/extra/101/m.txt", data.getDiffFilePath());
        assertEquals("http://127.0.0.1:8765/shentu/extra/101/m.txt", data.getDiffFileURL());
        data.removeItemFromDiffList();
        assertTrue(data.isDiffListEmpty());
    }
}
