/*
 * Loads the server-list document into in-memory lookup tables and builds the request header sent
 * when fetching it. A caller first passes the downloaded file to decryptOemServerList, which
 * either RC4-decrypts a Base64 body that starts with a four-character marker or reopens the plain
 * file. The resulting stream goes to parseXML, which clears and refills every collection in the
 * shared singleton: groups, IP entries, normal and test servers, per-group server lists and a
 * string config map. The test-server flag then decides whether id and group lookups read the test
 * tables or the normal ones.
 */
package com.zalvidor.shentu.db;

import android.os.Build;
import android.util.Base64;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.model.ServerIP;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.RC4;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance holds all parsed state, so every reader sees the result of the most recent parseXML
 * call.
 */
public class OEMServerList {
    /**
     * Used by both the header encryption and the list decryption, so the two sides must agree on
     * it.
     */
    private static  final String key = "RC4_KEY_PLACEHOLDER";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OEMServerList instance = null;

    /**
     * Holds one entry per child tag of the config element, plus the defaults written at the start
     * of each parse.
     */
    private Map<String,String> configMap = new HashMap<>();

    /**
     * Set by parseXML when any group has location 0 or 9, and required by randomServerGroup before
     * it reorders anything.
     */
    private boolean isRandom = false;

    /**
     * Switches getServerById and getSereverListByGroupIndex between the test-server tables and the
     * normal ones.
     */
    private boolean isShowTestSerever = false;

    private OEMServerList() {
    }


    public static OEMServerList getInstance() {
        if(instance == null) {
            instance = new OEMServerList();
        }
        return instance;
    }

    public void setShowTestSerever(boolean isShowTestSerever) {
        this.isShowTestSerever = isShowTestSerever;
    }

    public boolean getShowTestSerever(){
        return isShowTestSerever;
    }

    /**
     * Order matters: the keys of groupMap and testGroupMap are positions in this list, not group
     * ids.
     */
    private ArrayList<ServerGroup> serverGroups = new ArrayList<>();	// 服务器组的信息


    /**
     * Returns the live list, so changes made by the caller alter the shared state.
     */
    public ArrayList<ServerGroup> getServerGroups() {
        return serverGroups;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public ServerGroup getServerGroup(int index){
        if(index >= 0 && index < serverGroups.size()) {
            return serverGroups.get(index);
        }
        return null;
    }

    /**
     * Linear search by area id in whichever list the test flag selects, returning the first match
     * or null.
     */
    public Server getServerById(int id){
        Server server;
        if(isShowTestSerever){
            for (int i = 0; i < testServers.size(); i++) {
                server = testServers.get(i);
                if (server != null && server.getAreaId() == id) {
                    return server;
                }
            }
        }else {
            for (int i = 0; i < mServers.size(); i++) {
                server = mServers.get(i);
                if (server != null && server.getAreaId() == id) {
                    return server;
                }
            }

        }
        return null;
    }

    /**
     * Matches on the group id from the document, unlike getServerGroup, which takes a list
     * position.
     */
    public ServerGroup getServerGroupById(int serverGroupID){
        ServerGroup group;

        for (int i=0;i<serverGroups.size();i++) {
            group = serverGroups.get(i);
            if (group.getId() == serverGroupID){
                return group;
            }
        }
        return null;
    }
    /**
     * Returns the first IP entry whose id matches; servers refer to these entries by their ip
     * attribute.
     */
    public ServerIP getServerIpById(int id) {
        for(int i=0;i<serverIPs.size();i++){
            if(serverIPs.get(i).getId() == id){
                return serverIPs.get(i);
            }
        }
        return null;
    }


    /**
     * Missing keys yield an empty string, so callers never have to check for null.
     */
    public String getMapInfo(String key){
        if(configMap.get(key)!=null){
            return configMap.get(key);
        }else{
            return "";
        }
    }
    /**
     * Returns the live map, not a copy.
     */
    public Map<String,String> getMap(){
        return configMap;
    }


    /**
     * Normal servers, in document order; entries named as a divider are never added.
     */
    private ArrayList<Server> mServers = new ArrayList<>();
    private ArrayList<Server> testServers = new ArrayList<>();
    /**
     * Filled from ip tags; each entry keeps its ip-port text exactly as it appears in the
     * document, after trimming.
     */
    private ArrayList<ServerIP> serverIPs = new ArrayList<>();
    // 服务器列表,针对有服务器组的,将同组内的server也列一个列表
    private Map<Integer,List<Server>> groupMap = new HashMap<Integer,List<Server>>();
    /**
     * Same layout as groupMap, but built from servers inside the test list.
     */
    private Map<Integer,List<Server>> testGroupMap = new HashMap<Integer,List<Server>>();


    /**
     * 根据组的索引，获取此组的服务器列表
     * @param index 组索引
     * @return 服务器列表
     */
    public List<Server> getSereverListByGroupIndex(int index) {
        // Returns null when the group has no servers, or when its servers appeared before the
        // group was added to serverGroups.
        if(isShowTestSerever){
            if(testGroupMap.containsKey(index)){
                return testGroupMap.get(index);
            }
        }else{
            if(groupMap.containsKey(index)){
                return groupMap.get(index);
            }
        }
        return null;
    }


    /**
     * Finds the group's current position in serverGroups and appends the server to that position's
     * list. Because groups are added only at their end tag and reordered at the end of the groups
     * element, servers must appear after the groups section for their positions to match
     * getServerGroup.
     */
    private void updateGroupMap(Server server) {
        int index = -1;
        int groupId = server.getGroupId();
        for(int i=0; i<serverGroups.size(); i++){
            if(serverGroups.get(i).getId() == groupId){
                index = i;
                break;
            }
        }
        // A server whose group id is unknown is left out of the per-group map, but parseXML still
        // adds it to mServers.
        if(index == -1){
            return;
        }
        // The list is created on first use, so each key holds at least one server.
        if(groupMap.containsKey(index)){
            List<Server> tmpList = groupMap.get(index);
            tmpList.add(server);
        }else{
            List<Server> tmpList = new ArrayList<>();
            tmpList.add(server);
            groupMap.put(index, tmpList);
        }
    }
    /**
     * Mirror of updateGroupMap that writes into testGroupMap instead.
     */
    private void updateTestGroupMap(Server server) {
        int index = -1;
        int groupId = server.getGroupId();
        for(int i=0; i<serverGroups.size(); i++){
            if(serverGroups.get(i).getId() == groupId){
                index = i;
                break;
            }
        }
        if(index == -1){
            return;
        }
        if(testGroupMap.containsKey(index)){
            List<Server> tmpList = testGroupMap.get(index);
            tmpList.add(server);
        }else{
            List<Server> tmpList = new ArrayList<>();
            tmpList.add(server);
            testGroupMap.put(index, tmpList);
        }
    }
    /**
     * Sorts each normal per-group list in place by area id, highest first; for example, ids 3, 7,
     * 5 become 7, 5, 3. The test lists keep document order.
     */
    public void sortServersDescByIDInGroupMap(){
        Integer key;
        for(Iterator<Integer> it=groupMap.keySet().iterator();it.hasNext();){
            key = it.next();
            List<Server> tmpList = groupMap.get(key);
            Collections.sort(tmpList, new Comparator<Server>() {
                public int compare(Server o1, Server o2) {
                    return Integer.compare(o2.getAreaId(), o1.getAreaId());
                }
            });
        }
    }

    /**
     * Keeps location-9 groups first and location-0 groups last, each in document order, and
     * shuffles everything else between them. For example, locations [0, 3, 9, 5] become [9,
     * shuffled(3, 5), 0].
     */
    public void  randomServerGroup(){
        // Nothing changes unless some group has location 0 or 9 and there is more than one group.
        if(this.isRandom == false || serverGroups.size() <= 1){
            return;
        }

        ArrayList<ServerGroup> topServerGroups = new ArrayList<>();
        ArrayList<ServerGroup> bottomServerGroups = new ArrayList<>();
        ArrayList<ServerGroup> randomServerGroups = new ArrayList<>();
        for(int i=0;i<serverGroups.size();i++){
            ServerGroup sg = serverGroups.get(i);
            if(sg.getLocation() == 9){
                topServerGroups.add(sg);
            }else if(sg.getLocation() == 0){
                bottomServerGroups.add(sg);
            }else{
                randomServerGroups.add(sg);
            }
        }
        // serverGroups is rebuilt in place, so callers holding the list from getServerGroups see
        // the new order.
        serverGroups.clear();
        serverGroups.addAll(topServerGroups);
        // With zero or one middle group there is nothing to shuffle, and randomList would throw on
        // an empty list.
        if(randomServerGroups.size() <= 1 ){
            serverGroups.addAll(randomServerGroups);
        } else {
            serverGroups.addAll(randomList(randomServerGroups));
        }
        serverGroups.addAll(bottomServerGroups);

        topServerGroups.clear();
        bottomServerGroups.clear();
        randomServerGroups.clear();
    }
    /**
     * Repeatedly removes a random element from the source and appends it to the result, so the
     * source list ends up empty. The do-while loop needs a non-empty source, because nextInt(0)
     * throws.
     */
    public ArrayList<ServerGroup> randomList(ArrayList<ServerGroup> sourceList){
        ArrayList<ServerGroup> list= new ArrayList<>(sourceList.size());
        int randomIndex = 0;
        do{
            randomIndex = Math.abs(new Random().nextInt(sourceList.size()));
            list.add(sourceList.remove(randomIndex));
        }while(sourceList.size() > 0);
        return list;
    }

    /**
     * Returns true only if the whole document parses. On any exception it logs the error and
     * returns false, and the tables keep whatever had been filled in up to that point.
     */
    public boolean parseXML(InputStream inputStream) {
        if (inputStream == null) {
            return false;
        }
        try {
            // 1.得到XmlPull工厂
            XmlPullParserFactory xmlfactoty = XmlPullParserFactory.newInstance();
            xmlfactoty.setNamespaceAware(true);

            // 2.创建解析者类
            XmlPullParser parser = xmlfactoty.newPullParser();

            // 3.设置数据
            parser.setInput(inputStream, "GB2312");
            // The parser starts at START_DOCUMENT, which the switch ignores, and each loop pass
            // ends with parser.next().
            int evenType = parser.getEventType();
            ServerGroup serverGroup = null;
            boolean isConfig = false;
            boolean isShowServer = false;
            boolean isTestServer = false;
            // Every table is emptied before reading, so a second parse replaces the first instead
            // of adding to it.
            this.configMap.clear();
            this.serverGroups.clear();
            this.mServers.clear();
            this.testServers.clear();
            this.serverIPs.clear();
            this.groupMap.clear();
            this.testGroupMap.clear();

            // These five keys always exist after a parse, even when the config element leaves them
            // out.
            this.configMap.put("groupstyle", "1");
            this.configMap.put("notice", "");
            this.configMap.put("tel", "");
            this.configMap.put("qq", "");
            this.configMap.put("wx", "");
            while (evenType != XmlPullParser.END_DOCUMENT) {
                switch (evenType) {
                    case XmlPullParser.START_TAG:
                        // Start tags are matched case-sensitively, while the end-tag checks below
                        // ignore case.
                        String tag = parser.getName().trim();

                        // A group becomes visible in serverGroups only when its end tag is seen.
                        if (tag.equals("group")) {
                            serverGroup = new ServerGroup();
                            String id = parser.getAttributeValue(null, "id");
                            // The id attribute is required; if it is missing or not numeric, the
                            // parse fails through the generic catch.
                            serverGroup.setId(Integer.parseInt(Tools.trimString(id)));

                            //应用id
                            String appID = parser.getAttributeValue(null, "androidid");
                            if(appID != null){
                                appID = Tools.trimString(appID);
                                serverGroup.setAppID(appID);
                            }

                            //地区标识
                            String locationStr = parser.getAttributeValue(null, "GroupLocation");
                            // A non-numeric or missing GroupLocation gives location 1, which
                            // places the group in the shuffled middle.
                            if(Tools.isNumeric(locationStr)){
                                int location = Integer.parseInt(locationStr);
                                serverGroup.setLocation(location);
                                // Once set, isRandom stays true for the rest of the parse.
                                if(location == 0 || location == 9){
                                    isRandom = true;
                                }
                            }else{
                                serverGroup.setLocation(1);
                            }

                            //公告
                            serverGroup.setNotice(decodeString(parser.getAttributeValue(null, "notice")));

                            // Slots 0 to 3 each keep a URL-decoded text and its MD5. Missing
                            // attributes decode to an empty string, and its digest is still
                            // stored.
                            String str = decodeString(parser.getAttributeValue(null, "zoneplan"));
                            String md5 = MD5Util.getStrMD5(str);
                            serverGroup.setEditionContent(0, str);
                            serverGroup.setEditionMd5(0,md5);

                            str = decodeString(parser.getAttributeValue(null, "versionupdaterecord"));
                            md5 = MD5Util.getStrMD5(str);
                            serverGroup.setEditionContent(1,str);
                            serverGroup.setEditionMd5(1,md5);

                            str = decodeString(parser.getAttributeValue(null, "accountblockrules"));
                            md5 = MD5Util.getStrMD5(str);
                            serverGroup.setEditionContent(2,str);
                            serverGroup.setEditionMd5(2,md5);

                            str = decodeString(parser.getAttributeValue(null, "versionandstrategies"));
                            md5 = MD5Util.getStrMD5(str);
                            serverGroup.setEditionContent(3, str);
                            serverGroup.setEditionMd5(3, md5);

                        } else if (tag.equals("name") && serverGroup != null) {
                            // The group name is taken only while a group element is open.
                            String name = Tools.trimString(parser.nextText());
                            serverGroup.setName(name);
                        } else if (tag.equals("ip")) {
                            // nextText moves the parser to the matching end tag, so that end tag
                            // never reaches the END_TAG branch.
                            ServerIP serverIP = new ServerIP();
                            serverIP.setId(Integer.parseInt(Tools
                                    .trimString(parser.getAttributeValue(null, "id"))));
                            String ipports = Tools.trimString(parser.nextText());
                            serverIP.setIpPorts(ipports);
                            serverIPs.add(serverIP);

                        }else if(tag.equals("serverlistfortest")){
                            // Entering the test list turns off normal-server mode, so the server
                            // tags that follow go to testServers.
                            isShowServer = false;
                            isTestServer = true;
                        } else if (tag.equals("serverlistv2")) {
                            // This does not clear isTestServer. If both flags are true, the
                            // normal-server branch below wins because it is checked first.
                            isShowServer = true;
                        } else if (isShowServer && tag.equals("server")) {
                            // realareaid, ip and groupid must all be numeric; otherwise parseInt
                            // throws and the whole parse returns false.
                            int areadId = Integer.parseInt(Tools.trimString(parser
                                    .getAttributeValue(null, "realareaid")));
                            int ipId = Integer.parseInt(Tools.trimString(parser
                                    .getAttributeValue(null, "ip")));
                            int groupId = Integer
                                    .parseInt(Tools.trimString(parser
                                            .getAttributeValue(null, "groupid")));
                            String clientNo = Tools.trimString(parser
                                    .getAttributeValue(null, "clientverno"));
                            String resType = Tools.trimString(parser
                                    .getAttributeValue(null, "res"));
                            String serverStatus = parser.getAttributeValue(null,"flag");
                            boolean isNew = false;
                            boolean isRecomend = false;
                            int status = 0;
                            // Flags are matched by substring: new and recomend can both apply, and
                            // stop takes priority over hot. For example, the flag "hot,new" gives
                            // isNew true and status 1, while "stop,hot" gives status 2.
                            if(serverStatus != null && !serverStatus.equals("")){
                                if(serverStatus.contains("new")) isNew = true;
                                if(serverStatus.contains("recomend")) isRecomend = true;
                                if(serverStatus.contains("stop")) {
                                    status = 2;
                                }else if(serverStatus.contains("hot")){
                                    status = 1;
                                }
                            }

                            // A divider entry is still read, but it is never turned into a server.
                            String name = Tools.trimString(parser.nextText());
                            // 分割线不作为服务器
                            if(!name.equals("分割线")) {
                                Server server = new Server(ipId, areadId, groupId, name,
                                        resType, clientNo,isNew,isRecomend,status);
                                // updateGroupMap looks the group up in serverGroups as it stands
                                // now.
                                updateGroupMap(server);
                                this.mServers.add(server);
                            }
                        } else if (isTestServer && tag.equals("server")) {
                            int areadId = Integer.parseInt(Tools.trimString(parser.getAttributeValue(null, "realareaid")));
                            int ipId = Integer.parseInt(Tools.trimString(parser.getAttributeValue(null, "ip")));
                            int groupId = Integer.parseInt(Tools.trimString(parser.getAttributeValue(null, "groupid")));
                            String clientNo = Tools.trimString(parser.getAttributeValue(null, "clientverno"));
                            String resType = Tools.trimString(parser.getAttributeValue(null, "res"));
                            String serverStatus = parser.getAttributeValue(null, "flag");
                            boolean isNew = false;
                            boolean isRecomend = false;
                            int status = 0;
                            if (serverStatus != null && !serverStatus.equals("")) {
                                if (serverStatus.contains("new")) {
                                    isNew = true;
                                }
                                if (serverStatus.contains("recomend")) {
                                    isRecomend = true;
                                }
                                if (serverStatus.contains("stop")) {
                                    status = 2;
                                } else if (serverStatus.contains("hot")) {
                                    status = 1;
                                }
                            }
                            String name = Tools.trimString(parser.nextText());
                            if (!name.equals("分割线")) {
                                Server server = new Server(ipId, areadId, groupId, name, resType, clientNo,isNew,isRecomend,status);
                                updateTestGroupMap(server);
                                testServers.add(server);
                            }
                        }else if (tag.equals("config")) {
                            // Every start tag from here until the config end tag is read as a
                            // key/value pair.
                            isConfig = true;

                        } else if (isConfig) {
                            // nextText also consumes the child's end tag.
                            String info = Tools.trimString(parser.nextText());
                            // On non-common platforms, the wxappid value is also copied into the
                            // global WeChat app id.
                            if(Constants.CUR_PLATFORM != Constants.PlatformType.common
                                    &&tag.equals("wxappid")){
                                if(info != null){
                                    GlobalStatus.WechatAPPID = info;
                                }

                            }

                            // A repeated tag overwrites the earlier value, and a listed key also
                            // replaces its default.
                            configMap.put(tag, info);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags only close the modes and the group opened by start tags; a
                        // server's end tag was already consumed by nextText.
                        if (parser.getName().equalsIgnoreCase("group")) {
                            if(serverGroup != null) {
                                serverGroups.add(serverGroup);
                                serverGroup = null;
                            }
                        } else if (parser.getName().equalsIgnoreCase("config") && isConfig) {
                            isConfig = false;
                        } else if (parser.getName().equalsIgnoreCase("serverlistv2")) {
                            isShowServer = false;
                        }
                        else if (parser.getName().equalsIgnoreCase("serverlistfortest")) {
                            isTestServer = false;
                        }
                        else if(parser.getName().equalsIgnoreCase("groups")){
                            // Shuffling happens once all groups are known, and before later
                            // servers look up their group positions.
                            randomServerGroup();
                        }

                        break;
                    default:
                        break;
                }
                // keep processing;
                evenType = parser.next();
            }

            return true;
        } catch (IOException e) {
            Tools.log("OEMServerList.xml IOException");
            Tools.printExceptionInfo(e);
        } catch (XmlPullParserException e) {
            Tools.log("OEMServerList.xml  XmlPullParserException");
            Tools.printExceptionInfo(e);
        } catch (Exception e){
            Tools.log("OEMServerList.xml Exception");
            Tools.printExceptionInfo(e);
        }
        return false;
    }

    /**
     * Returns an empty string for null input and also when decoding fails. For example, "a%20b+c"
     * becomes "a b c".
     */
    private String decodeString(String str){

        String URLDecodeStr = "";
        try {
            if (str == null) {
                return "";
            }
            URLDecodeStr = URLDecoder.decode(str, "UTF-8");
        }catch (Exception e){
            Tools.printExceptionInfo(e);
        }
        return URLDecodeStr;
    }
    /**
     * Builds a colon-separated string and returns it as single-line Base64 of its RC4 encryption.
     */
    public String getOemServerListHttpHeader(){
        String split = "::";
        String macInfo = MainApplication.getInstance().getUUID();
        String osInfo = "Android"+Build.VERSION.RELEASE;
        // currentTimeMillis mod 10 plus 10 always gives a two-digit value from 10 to 19; a time
        // ending in 7 gives "17".
        String timeStr = String.valueOf(System.currentTimeMillis()%10+10 );
        // Four separators follow the UUID, leaving three empty fields, for example
        // "id::::::::17::Android11-vfalse".
        String stFlag = macInfo + split  + split + split + split + timeStr + split + osInfo + "-vfalse";
        String xFlag =Base64.encodeToString( RC4.RC4Base(stFlag.getBytes(),key),Base64.DEFAULT);
        // Base64.DEFAULT inserts line breaks, which are removed so the value fits in one header
        // line.
        xFlag = xFlag.replace("\n","");
        return xFlag;
    }

    /**
     * Returns a stream ready for parseXML, or null if reading or decrypting fails.
     */
    public InputStream decryptOemServerList(File file){
        try{
            InputStream inputStream = null;
            StringBuilder buffer = new StringBuilder();

            // The whole file is read as text with the platform charset and rebuilt with a newline
            // after every line.
            FileInputStream in = new FileInputStream(file);
            // 使用一个输入流从buffer里把数据读取出来
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = reader.readLine(); // 读取第一行
            while (line != null) { // 如果 line 为空说明读完了
                buffer.append(line); // 将读到的内容添加到 buffer 中
                buffer.append("\n"); // 添加换行符
                line = reader.readLine(); // 读取下一行
            }
            reader.close();
            in.close();
            // A file shorter than four characters makes substring throw, so this method returns
            // null.
            if(buffer.substring(0,4).equals("YPK1")){
                Tools.log("OEMServerList crypted");
                // Marks the list as encrypted for other code; this method never sets the flag back
                // to false.
                GlobalStatus.isEncryptServerList = true;
                // Newlines and tabs are stripped before Base64 decoding, and the decrypted bytes
                // become the XML that parseXML reads as GB2312.
                byte[] strRc4 = RC4.RC4Base(Base64.decode(buffer.substring(4).replace("\n", "").replace("\t", ""), Base64.DEFAULT), key);
                inputStream  = new ByteArrayInputStream(strRc4);
            }else{
                Tools.log("OEMServerList not crypt");
                // The file is opened again from the start, because the reader used for the check
                // has already been closed.
                inputStream  = new FileInputStream(file);
            }
            return inputStream;
        }catch (Exception e){
            e.printStackTrace();
            Tools.printExceptionInfo(e);
        }
        return null;
    }

}
