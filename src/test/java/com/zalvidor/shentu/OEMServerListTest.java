/*
 * Checks how OEMServerList parses the served server list: groups, server flags, status and
 * addresses, the hidden test servers, the config map, and the WeChat app ID it stores in
 * GlobalStatus. Lists are fed as GB2312 bytes, either from the served file or, through parse, from
 * an edited string. The last test starts the launcher with a broken list at both URLs and expects
 * an alert and no saved copy.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.model.Server;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.junit.Test;

// The server list rules the server choice rests on.
public class OEMServerListTest extends LauncherTestCase {

    private static boolean parse(String xml) throws Exception {
        // Encodes the XML in GB2312, the charset of the served list, before parseXML, whose result
        // tells whether the list was accepted.
        return OEMServerList.getInstance().parseXML(new ByteArrayInputStream(xml.getBytes("GB2312")));
    }

    @Test
    public void groupsServersFlagsTestServersAndConfigAreParsed() throws Exception {
        OEMServerList list = OEMServerList.getInstance();
        assertTrue(list.parseXML(new FileInputStream(served("OemServerList.xml"))));
        assertEquals("神途二区", list.getServerGroup(1).getName());
        assertEquals("1002", list.getServerGroup(1).getAppID());

        Server longcheng = list.getServerById(101);
        assertTrue(longcheng.getIsNew());
        assertFalse(longcheng.getIsRecommand());
        assertEquals(1, longcheng.getStatus());
        assertTrue(list.getServerById(102).getIsRecommand());
        assertEquals(0, list.getServerById(102).getStatus());
        assertEquals(2, list.getServerById(201).getStatus());
        assertEquals("4", list.getServerById(103).getClientNo());
        assertEquals(1, list.getSereverListByGroupIndex(1).size());
        // A server's ipId selects its address entry, whose address:port pairs are joined by
        // semicolons; ResourceUpdateTest later sees the same pair as two server lines in
        // ServerList.xml.
        assertEquals("127.0.0.1:7001;127.0.0.1:7002", list.getServerIpById(longcheng.getIpId()).getIpPorts());

        assertNull(list.getServerById(901));
        // Showing test servers replaces the normal ones: 901 becomes the first server of group
        // index 0 and 101 is no longer found.
        list.setShowTestSerever(true);
        assertEquals("内测服", list.getSereverListByGroupIndex(0).get(0).getName());
        assertTrue(list.getServerById(901).getIsNew());
        assertNull(list.getServerById(101));

        // Config entries feed getMapInfo; miniclient reads as an empty string, and the app ID
        // lands directly in GlobalStatus.WechatAPPID.
        assertEquals("2", list.getMapInfo("groupstyle"));
        assertEquals("shentu_kefu", list.getMapInfo("wx"));
        assertEquals("", list.getMapInfo("miniclient"));
        assertEquals("wx0123456789abcdef", GlobalStatus.WechatAPPID);

        // a list parsed again replaces the test servers too
        assertTrue(parse(readServed("OemServerList.xml").replace("res=\"resource3\" flag=\"new\">内测服", "res=\"resource4\" flag=\"new\">内测服")));
        assertEquals("resource4", list.getServerById(901).getResType());
    }

    @Test
    public void listWithoutConfigKeepsItsDefaults() throws Exception {
        // A list with one group and no config is still accepted: groupstyle keeps its default 1,
        // notice reads as empty, and a group with no servers gives null rather than an empty list.
        assertTrue(parse("<OEMServerList><groups><group id=\"1\"><name>一区</name></group></groups></OEMServerList>"));
        assertEquals("1", OEMServerList.getInstance().getMapInfo("groupstyle"));
        assertEquals("", OEMServerList.getInstance().getMapInfo("notice"));
        assertNull(OEMServerList.getInstance().getSereverListByGroupIndex(0));
    }

    @Test
    public void brokenListIsRefusedAndTheLauncherTriesTheNextUrlThenAlerts() throws Exception {
        // A non-numeric realareaid makes the whole parse fail.
        String broken = readServed("OemServerList.xml").replace("realareaid=\"102\"", "realareaid=\"x\"");
        assertFalse(parse(broken));
        writeServed("OemServerList.xml", broken);
        // The backup URL serves only the first 300 characters, so both sources fail; the alert
        // reports OEMSERVERLIST_SIZE_ZERO by ordinal and nothing is written to the writable
        // folder.
        writeServed("backup/OemServerList.xml", broken.substring(0, 300));
        startMain();
        assertEquals("文件更新失败，错误码： " + ErrorCode.OEMSERVERLIST_SIZE_ZERO.ordinal(), waitForAlert());
        assertFalse(writable("shentu/OemServerList.xml").exists());
    }
}
