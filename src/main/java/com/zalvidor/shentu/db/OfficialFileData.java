/*
 * Decides which resource files listed in a full.txt manifest still have to be downloaded, and
 * builds the URLs and local paths for them. calcDiffFileList compares the local manifest with a
 * server copy by MD5 and leaves the result in the inherited mDiffFileList. When no local manifest
 * exists, it starts from the whole server list and then drops entries whose files on disk already
 * match. getDiffFilePath and getDiffFileURL read only the first entry of that list, so
 * calcDiffFileList must run before them. saveNotDownFile writes a merged manifest from the
 * inherited notDownlist.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.FileDetailInfo;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfficialFileData extends BaseFileData {
    public OfficialFileData() {
        // Relative to the app's writable path; calcDiffFileList prefixes it to find the local
        // manifest.
        mPath = "/res/full.txt";
    }

    public String getDiffFilePath() {
        // A null or empty list gives "" instead of an exception; entries after the first are
        // ignored.
        if( mDiffFileList == null || mDiffFileList.size() == 0 ) {
            return "";
        }
        return mDiffFileList.get(0).getPath();
    }

    public String getFileDataURL() {
        return mURL + "/" + UpdateInfo.getInstance().getMainMd5Dir() + "/full.txt";
    }

    public String getDiffFileURL() {
        if( mDiffFileList == null || mDiffFileList.size() == 0 ) {
            return "";
        }
        // No "/" is inserted between getFullResUrl() and the entry path, so the result depends on
        // the separators those two values already carry.
        return mURL + "/" + UpdateInfo.getInstance().getFullResUrl() + mDiffFileList.get(0).getPath();
    }

    public void calcDiffFileList( File serverFile ) {
        // Clearing first keeps stale entries from surviving: if both MD5s match, the list stays
        // empty, or stays null if it was never set.
        if( mDiffFileList != null ) {
            mDiffFileList.clear();
        }
        File localfile = new File(MainApplication.getInstance().getWritablePath() + mPath);
        if (!localfile.exists()) {
            mDiffFileList = getFileList( serverFile );
            calcLocalFileMd5();
        } else {
            String localMd5 = MD5Util.getFileMD5( localfile );
            String serverMd5 = MD5Util.getFileMD5( serverFile );
            if( !localMd5.equalsIgnoreCase( serverMd5 )) {
                mDiffFileList = getDiffFileList( localfile, serverFile );
            }
        }
    }

    public boolean saveNotDownFile(File file, File destFile) {
        Tools.log("GlobalStatus.sResourceType = " + GlobalStatus.sResourceType);
        // Returns false without writing when nothing is pending. Otherwise it returns true even if
        // writing fails, because the exception is only printed.
        if( notDownlist == null || notDownlist.size() == 0 ) {
            return false;
        }
        ArrayList<FileDetailInfo> remoteFileList = readFile(file);
        int i;
        // Copies md5, size and status from each pending entry onto the first remote entry with the
        // same path. Pending entries with no remote match are not written.
        for (i = 0; i < notDownlist.size(); i++) {
            FileDetailInfo lfile = notDownlist.get(i);
            for (int j = 0; j < remoteFileList.size(); j++) {
                FileDetailInfo rfile = remoteFileList.get(j);
                if (lfile.getPath().equals(rfile.getPath())) {
                    rfile.setMd5(lfile.getMd5());
                    rfile.setSize(lfile.getSize());
                    rfile.setStatus(lfile.getStatus());
                    break;
                }
            }
        }
        // FileWriter replaces destFile. Each line is "path,size,md5,status" ended by CRLF, for
        // example "a.png,120,ab12,1".
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(destFile))) {
            String str = "";
            for (i = 0; i < remoteFileList.size(); i++) {
                FileDetailInfo detail = remoteFileList.get(i);
                str = detail.getPath() + "," + detail.getSize() + ","
                        + detail.getMd5() + "," + detail.getStatus() + "\r\n";
                bw.write(str);
                bw.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void calcLocalFileMd5() {
        // Scans two trees: extracted zip resources first, then the official resource path for the
        // current sResourceType.
        String dirPath = MainApplication.getInstance().getWritablePath() + "/zip/res/";
        String replaceStr = "zip/res";
        String preStr = "/res";
        Map<String, String> localMap = MD5Util.getDirMD5(dirPath, false, replaceStr, preStr);

        dirPath = GlobalStatus.sOfficialResourcePath;
        replaceStr = "/res/" + GlobalStatus.sResourceType;
        preStr = "/res/" + GlobalStatus.sResourceType;
        Map<String, String> localResMap = MD5Util.getDirMD5(dirPath, false, replaceStr, preStr);

        // Either scan may return null. The maps are merged into one, and on a duplicate key the
        // second scan's MD5 wins because putAll overwrites.
        if (localMap != null) {
            if (localResMap != null) {
                localMap.putAll(localResMap);
                localResMap.clear();
            }
        } else {
            if (localResMap != null) {
                localMap = new HashMap<>();
                localMap.putAll(localResMap);
                localResMap.clear();
            }
        }
        if (localMap != null) {
            ArrayList<FileDetailInfo> deList = new ArrayList<>();
            // Matches are gathered and removed after the loop, since removing inside the indexed
            // loop would skip entries. If both scans returned null, nothing is removed.
            for (int i = 0; i < mDiffFileList.size(); i++) {
                String md5 = mDiffFileList.get(i).getMd5();
                String key = mDiffFileList.get(i).getPath();
                if (localMap.get(key) != null
                        && localMap.get(key).equalsIgnoreCase(md5)) {
                    deList.add(mDiffFileList.get(i));
                }
            }
            mDiffFileList.removeAll(deList);
            deList.clear();
            localMap.clear();
        }
    }
}
