/*
 * Keeps the extra-resource file list for the current server ID and works out which files still
 * need downloading. calcDiffFileList compares the stored local list with a downloaded server list
 * by MD5. With no local list, it takes every server entry and drops those whose copy under
 * zip/res/extra already has a matching MD5. getDiffFileURL and getDiffFilePath then build the
 * server URL and local path for the first pending entry, so calcDiffFileList must run first.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.FileDetailInfo;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ExtraFileData extends BaseFileData {

    public ExtraFileData(){
        mPath = "/res/extra/" + GlobalStatus.sServerID + "/filelist.txt";
    }

    public void init() {
        this.mPath = "/res/extra/" + GlobalStatus.sServerID + "/filelist.txt";
    }

    /**
     * Returns the local path of the head of the diff list, or an empty string when nothing is
     * pending.
     */
    public String getDiffFilePath() {
        // 如果差异文件列表为空，则返回为空
        if(mDiffFileList == null || mDiffFileList.size() == 0) {
            return "";
        }
        return "/res/extra/" + GlobalStatus.sServerID + mDiffFileList.get(0).getPath();
    }

    public String getFileDataURL() {
        return mURL + "/filelist.txt";
    }
    public String getDiffFileURL() {
        // 如果差异文件列表为空，则返回为空
        if(mDiffFileList == null || mDiffFileList.size() == 0) {
            return "";
        }
        return mURL + mDiffFileList.get(0).getPath();
    }

    public String deleteFile(){
        String filePath = MainApplication.getInstance().getWritablePath() + "/res/extra/" + GlobalStatus.sServerID;
        ArrayList<String> list = FileUtil.getDirSubFileAbsolutPath(filePath);
        for(int i=0;i<list.size();i++){
            Tools.log(list.get(i));
        }


        return null;
    }
    /**
     * 解析本地文件以及服务器的文件，然后计算差异文件
     * @param serverFile 服务器文件列表文件
     */
    public void calcDiffFileList(File serverFile) {
        // Clearing first stops entries from an earlier run from surviving. If both MD5s match, the
        // list stays empty (or null), so the getters return an empty string.
        if(mDiffFileList  != null) {
            mDiffFileList.clear();
        }

        // 与本地的文件列表进行对比
        File localfile = new File(MainApplication.getInstance().getWritablePath() + this.mPath);
        if(!localfile.exists()) {
            this.mDiffFileList = getFileList(serverFile);
            calcLocalFileMd5();
        }else {
            //比较文件的md5值是否相等,如果相等,则不下载
            String localMd5 = MD5Util.getFileMD5(localfile);
            String serverMd5 = MD5Util.getFileMD5(serverFile);
            // The comparison ignores case, so hex digests in upper or lower case still count as
            // equal.
            if(!localMd5.equalsIgnoreCase(serverMd5)){
                //md5值不相等
                this.mDiffFileList = getDiffFileList(localfile, serverFile);
            }
        }
    }

    // 从差异列表中去掉本地已存在且md5相同的文件
    private void calcLocalFileMd5() {
        String path = MainApplication.getInstance().getWritablePath() +   "/zip/res/extra/" + GlobalStatus.sServerID;
        FileUtil.createDir(path);
        Map<String, String> localMap = MD5Util.getDirMD5(path, "zip/res/extra/" + GlobalStatus.sServerID,"");
        if(localMap == null || localMap.size() == 0){
            return;
        }
        ArrayList<FileDetailInfo> deList = new ArrayList<FileDetailInfo>();
        for(int i=0;i<mDiffFileList.size();i++){
            String md5 = mDiffFileList.get(i).getMd5();
            String key = mDiffFileList.get(i).getPath();
            // Files with no local copy stay in the list and will be downloaded.
            if(localMap.get(key)==null){
                continue;
            }
            if(localMap.get(key).equals(md5)){
                deList.add(mDiffFileList.get(i));
            }
        }
        // Matches are collected and removed after the loop, so the index-based loop never skips an
        // element.
        mDiffFileList.removeAll(deList);
        deList.clear();
        localMap.clear();
    }

}
