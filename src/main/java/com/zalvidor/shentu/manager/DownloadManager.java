/*
 * Runs the launcher's update sequence as a singleton state machine. The current downloadStep
 * decides three things: the URL that preDownload builds, the local target path from
 * getFileDownPath, and the handler that runs when DownloadUtil reports success, progress or
 * failure. Each success handler parses or checks the fetched file and then calls setDownloadStep,
 * which starts the next download straight away. The chain goes: client version, native library,
 * bundled asset unzip, agent or OEM server list, update info, official and extra catalogs with
 * their file lists, optional test library, and FINISH, which saves settings and enters the game.
 * The download callbacks and the verification methods share fields such as serverFileSize,
 * downFileSize, xmlListFileSize and downFileMD5, so those values describe only the file fetched
 * last. mainActivity must be set through setActivity before any step runs, because every outcome
 * is shown through it.
 */
package com.zalvidor.shentu.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.bugly.crashreport.CrashReport;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.ExtraFileData;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.OfficialFileData;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.db.UpdateInfo;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.DownloadUtil;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UnzipUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Holds all state for one update run. destory drops the static reference, so the next getInstance
 * builds a fresh object with empty file data, zeroed counters and step NULL.
 */
public class DownloadManager
{
    /**
     * Created lazily by getInstance and cleared by destory.
     */
    private static DownloadManager instance = null;

    /**
     * Every dialog, layout and asset call goes through this reference, so it must be assigned by
     * setActivity before the first step starts.
     */
    public MainActivity mainActivity = null;

    /**
     * Starts at NULL, which no branch of preDownload handles. doDownload with step NULL therefore
     * ends in the LINK_NOT_EXIST exit dialog, because url stays empty.
     */
    private Constants.DownloadStep downloadStep = Constants.DownloadStep.NULL;

    /**
     * Running byte total across all files of the current batch. updateDownProcess advances it by
     * the difference between the current and the previous progress report.
     */
    private long alreadyDownSize = 0;

    /**
     * Total bytes to fetch for the official and extra diff lists together, set in
     * downloadExtraDetailSuccess. It is the denominator of the overall percentage.
     */
    private long sumSize = 0;
    /**
     * Bytes reported at the previous progress callback for the file in flight. It is reset to 0
     * before each new file, so the first delta of that file counts from zero.
     */
    private long lastDownSize = 0;
    /**
     * Size reported by DownloadUtil in onSuccess. The check methods compare it with the list size
     * and with the on-disk size.
     */
    private long serverFileSize;
    /**
     * Length of the file on disk after download. Only the two-argument doDownload sets it; the
     * agent-list and OEM paths leave the previous value in place.
     */
    private long downFileSize;
    /**
     * Expected size of the current diff-list entry, captured in preDownload before an official or
     * extra file is fetched.
     */
    private long xmlListFileSize;
    /**
     * Last segment of the URL, taken before the timestamp query is appended. It is shown in the
     * progress dialog and used as the saved APK name.
     */
    private String downFileName;

    /**
     * Expected MD5 of the current diff-list entry, set in preDownload and compared in
     * checkOfficialFile and checkExtraFile.
     */
    private String downFileMD5 = "";

    /**
     * Incremented on each failed download in downloadFailure and compared with
     * fileDownloadFailureMAXCount there. A value above zero makes doDownload rewrite the URL to
     * https.
     */
    private int fileDownloadFailureCount =0;
    /**
     * Limit of 3 at which downloadFailure switches to the wait-and-retry branch.
     */
    private final int fileDownloadFailureMAXCount = 3;

    /**
     * Creates the instance on first use and returns the same object until destory clears it.
     */
    public static DownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadManager();
        }

        return instance;
    }

    /**
     * Reset the OEM URL index and the failure counter so a new instance begins from the first OEM
     * URL.
     */
    private DownloadManager()
    {
        oemDownCount = 0;
        fileDownloadFailureCount = 0;
    }

    /**
     * Clears only the static field; objects already held elsewhere keep working with their old
     * state.
     */
    public void destory()
    {
        instance = null;
    }

    /**
     * The cast means the activity passed in must be a MainActivity, or a ClassCastException is
     * thrown here.
     */
    public void setActivity(Activity activity)
    {
        mainActivity = (MainActivity) activity;
    }

    /**
     * Holds the official catalog's diff list. The OFFICIAL_FILES step consumes it one entry per
     * download until isDiffListEmpty is true.
     */
    private OfficialFileData officialFileData = new OfficialFileData();
    /**
     * Holds the extra catalog's diff list, consumed the same way by EXTRA_FILES. changeServerID
     * re-initialises it.
     */
    private ExtraFileData extraFileData = new ExtraFileData();

    /**
     * Set by downloadSuccess before dispatching, so each step handler reads the file that was just
     * fetched.
     */
    private File downSuccessFile;


    /**
     * Rebuilt for each step by preDownload, then cleaned, possibly switched to https and given a
     * query string in doDownload.
     */
    private String url = "";
    /**
     * Official catalog file kept after OFFICIAL_CATALOG. The OFFICIAL_FILES paths later write it
     * to the official list path through saveComplteDownFile or saveNotDownFile.
     */
    private File officialDetailFile;

    /**
     * Called when each catalog arrives, so progress for the file lists that follow starts from
     * zero.
     */
    private void initDownSize()
    {
        lastDownSize = 0;
        alreadyDownSize = 0;
        sumSize = 0;
    }

    /**
     * Maps the step to a local path. Most steps write under /temp in the writable path, so a
     * repeated step overwrites its earlier file. The library steps use the path chosen by SoInfo
     * or TestSoInfo. The file-list steps use the current diff entry's relative path, which places
     * each file directly at its final location. An unhandled step returns an empty string.
     */
    private String getFileDownPath()
    {
        String path = "";

        if (downloadStep == Constants.DownloadStep.CLIENT_VERSION)
        {
            path = MainApplication.getInstance().getWritablePath() + "/temp/ClientVersion.xml";
        } else if (downloadStep == Constants.DownloadStep.APP)
        {
            path = MainApplication.getInstance().getWritablePath() + "/temp/shentu.apk";
        } else if (downloadStep == Constants.DownloadStep.NATIVE_SO_VERSION)
        {
            path = MainApplication.getInstance().getWritablePath() + "/temp/SoVersion.xml";
        } else if (downloadStep == Constants.DownloadStep.NATIVE_SO)
        {
            path = SoInfo.getInstance().getSoPath();
        }
        else if (downloadStep == Constants.DownloadStep.AGENT_LIST)
        {
            path = MainApplication.getInstance().getWritablePath() + "/temp/AgentList2.xml";
        }
        else if(downloadStep == Constants.DownloadStep.OEMSERVERLIST)
        {
            path = MainApplication.getInstance().getWritablePath() + "/temp/OemServerList.xml";
        }
        else if(downloadStep == Constants.DownloadStep.UPDATEINFO)
        {
            path = MainApplication.getInstance().getWritablePath() + "/temp/UpdateInfo.xml";
        }
        else if(downloadStep == Constants.DownloadStep.OFFICIAL_CATALOG)
        {
            path = MainApplication.getInstance().getWritablePath() + "/temp/full.txt";
        }
        else if(downloadStep == Constants.DownloadStep.OFFICIAL_FILES)
        {
            path = MainApplication.getInstance().getWritablePath() + officialFileData.getDiffFilePath();
        }
        else if(downloadStep == Constants.DownloadStep.EXTRA_CATALOG)
        {
            path = MainApplication.getInstance().getWritablePath() + "/temp/filllist.txt";
        }
        else if(downloadStep == Constants.DownloadStep.EXTRA_FILES)
        {
            path = MainApplication.getInstance().getWritablePath() + extraFileData.getDiffFilePath();
        }
        else if (downloadStep == Constants.DownloadStep.TEST_SO_VERSION)
        {
            path = MainApplication.getInstance().getWritablePath() + "/temp/TestSoVersion.xml";
        }
        else if (downloadStep == Constants.DownloadStep.TEST_SO)
        {
            path = TestSoInfo.getInstance().getSoPath();
        }

        return path;
    }


    /**
     * Checks the downloaded native library in a fixed order: server-reported size against list
     * size, list size against on-disk size, then MD5. The first mismatch is returned and the MD5
     * is only computed when both sizes agree. Example: list 1000, server 1000, disk 998 gives
     * SO_SIZE_SERVER_NOT_EQUAL_DOWN. It reads serverFileSize and downFileSize from the last
     * download, so it must run right after the NATIVE_SO download.
     */
    public Constants.ErrorCode checkSo()
    {
        Constants.ErrorCode errorcode = Constants.ErrorCode.NULL;

        File f = new File(SoInfo.getInstance().getSoPath());
        if (f != null && f.exists())
        {
            if(serverFileSize != SoInfo.getInstance().getSize())
            {
                errorcode = Constants.ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST;
            }
            else
            if (SoInfo.getInstance().getSize() != downFileSize)
            {
                errorcode = Constants.ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_DOWN;
            } else
            {
                String clientMD5 = MD5Util.getFileMD5(f);
                String serverMD5 = SoInfo.getInstance().getMD5();
                if (!clientMD5.equals(serverMD5))
                {
                    errorcode = Constants.ErrorCode.SO_MD5;
                    Tools.log("so md5 client  = " + clientMD5 + " server = " + serverMD5);
                }
            }
        } else
        {
            errorcode = Constants.ErrorCode.SO_NOT_EXIST;
        }

        return errorcode;
    }

    /**
     * Checks the library on disk against the size and MD5 that SharedPreference stored after the
     * last accepted download, rather than against the fresh list. downloadSoSuccess uses it as a
     * fallback when checkSo fails for a reason other than a missing file.
     */
    public Constants.ErrorCode CompareSoWithLastVersion()
    {
        Constants.ErrorCode errorcode = Constants.ErrorCode.NULL;

        File f = new File(SoInfo.getInstance().getSoPath());
        if (f != null && f.exists())
        {
            String lastFileSize = SharedPreference.getInstance().getSoSize(mainActivity);
            Tools.log("so size lastFilesize = " + lastFileSize + " serverFileSize = " + serverFileSize);
            if(lastFileSize.equals("0"))
            {
                // no previously stored so, nothing vouches for this one
                errorcode = Constants.ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST;
            }
            else
            if (!String.valueOf(serverFileSize).equals(lastFileSize))
            {
                // The stored size is a string, so the server size is turned into text for the
                // compare; 1024 matches only the stored value "1024".
                errorcode = Constants.ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST;
            }
            else
            {
                // Reached only when the sizes match. The file on disk is accepted if its MD5
                // equals the one saved by downloadSoSuccess.
                String clientMD5 = MD5Util.getFileMD5(f);
                String lastMD5 = SharedPreference.getInstance().getSoMD5(mainActivity);
                Tools.log("so md5 client = " + clientMD5 + " last = " + lastMD5);
                if (!clientMD5.equals(lastMD5))
                {
                    errorcode = Constants.ErrorCode.SO_MD5;
                }
            }
        } else
        {
            errorcode = Constants.ErrorCode.SO_NOT_EXIST;
        }

        return errorcode;
    }

    /**
     * Same three-stage check as checkSo, applied to the test library with its own set of error
     * codes.
     */
    public Constants.ErrorCode checkTestSo()
    {
        Constants.ErrorCode errorcode = Constants.ErrorCode.NULL;

        File f = new File(TestSoInfo.getInstance().getSoPath());
        if (f != null && f.exists())
        {
            if(serverFileSize != TestSoInfo.getInstance().getSize())
            {
                errorcode = Constants.ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST;
            }
            else
            if (TestSoInfo.getInstance().getSize() != downFileSize)
            {
                errorcode = Constants.ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN;
            } else
            {
                String clientMD5 = MD5Util.getFileMD5(f);
                String serverMD5 = TestSoInfo.getInstance().getMD5();
                if (!clientMD5.equals(serverMD5))
                {
                    errorcode = Constants.ErrorCode.TEST_SO_MD5;
                    Tools.log("so md5 client  = " + clientMD5 + " server = " + serverMD5);
                }
            }
        } else
        {
            errorcode = Constants.ErrorCode.TEST_SO_NOT_EXIST;
        }

        return errorcode;
    }

    /**
     * Verifies one downloaded official diff file. It checks that the file exists, then server size
     * against list size, then downloaded size against server size, then MD5 against downFileMD5.
     * On any mismatch it also sets downloadStep back to OFFICIAL_CATALOG, so a later retry through
     * setDownloadStep() fetches the catalog again instead of this single file.
     */
    private Constants.ErrorCode checkOfficialFile(String fileName, String path)
    {
        Constants.ErrorCode errorcode = Constants.ErrorCode.NULL;
        File clientFile = new File(path);
        if(!clientFile.exists())
        {
            errorcode = Constants.ErrorCode.OFFICIAL_NOT_EXIST;
        }
        else
        if (fileName.equals("GameStartSetting.xml") || fileName.equals("BankNames.xml"))
        {
            // these files are not verified
        }
        else
        {
            String clientMD5 = MD5Util.getFileMD5(clientFile);

            if(serverFileSize != xmlListFileSize)
            {
                errorcode = Constants.ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST;
                Tools.log(fileName + " size server = " + serverFileSize + "  filelist = " + xmlListFileSize);
                // Steps back to the catalog so the retry rebuilds the diff list from a fresh
                // catalog.
                downloadStep = Constants.DownloadStep.OFFICIAL_CATALOG;
            }
            else
            if (downFileSize != serverFileSize)
            {
                errorcode = Constants.ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN;
                Tools.log(fileName + " size down = " + downFileSize + "  server = " + serverFileSize);
                downloadStep = Constants.DownloadStep.OFFICIAL_CATALOG;
            } else
            {
                if (!clientMD5.equals(downFileMD5))
                {
                    errorcode = Constants.ErrorCode.OFFICIAL_MD5;
                    Tools.log(fileName + " md5 client = " + clientMD5 + "  down = " + downFileMD5);
                    downloadStep = Constants.DownloadStep.OFFICIAL_CATALOG;
                }
            }
        }

        return errorcode;
    }

    /**
     * Same checks as checkOfficialFile with no exempt names. A mismatch moves the step back to
     * EXTRA_CATALOG.
     */
    private Constants.ErrorCode checkExtraFile(String fileName, String path)
    {
        Constants.ErrorCode errorcode = Constants.ErrorCode.NULL;
        File clientFile = new File(path);
        if(!clientFile.exists())
        {
            errorcode = Constants.ErrorCode.EXTRA_NOT_EXIST;
        }
        else
        {
            String clientMD5 = MD5Util.getFileMD5(clientFile);
            if(serverFileSize != xmlListFileSize)
            {
                errorcode = Constants.ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_LIST;
                Tools.log(fileName + " size server = " + serverFileSize + "  filelist = " + xmlListFileSize);
                downloadStep = Constants.DownloadStep.EXTRA_CATALOG;
            }
            else
            if (downFileSize != serverFileSize)
            {
                errorcode = Constants.ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN;
                Tools.log(fileName + " size down = " + downFileSize + "  server = " + serverFileSize);
                downloadStep = Constants.DownloadStep.EXTRA_CATALOG;
            } else
            {
                if (!clientMD5.equals(downFileMD5))
                {
                    errorcode = Constants.ErrorCode.EXTRA_MD5;
                    Tools.log(fileName + " md5 client = " + clientMD5 + "  down = " + downFileMD5);
                    downloadStep = Constants.DownloadStep.EXTRA_CATALOG;
                }
            }
        }

        return errorcode;
    }

    /**
     * Verifies the file just fetched for the current file-list step and unzips it when needed. A
     * true result tells the caller to drop the entry and fetch the next one. Any step other than
     * OFFICIAL_FILES is checked with the extra rules, and savePath is the writable path plus the
     * entry's relative path.
     */
    private boolean dealDownFile(String curDownPath)
    {
        boolean unzipSuccess = true;
        String fileName = FileUtil.getFileNameWithSuffix(curDownPath);
        String savePath = MainApplication.getInstance().getWritablePath() + curDownPath;
        Constants.ErrorCode errorcode = Constants.ErrorCode.NULL;
        if (downloadStep == Constants.DownloadStep.OFFICIAL_FILES)
        {
            errorcode = checkOfficialFile(fileName, savePath);
        }
        else
        {
            errorcode = checkExtraFile(fileName, savePath);
        }
        if(errorcode != Constants.ErrorCode.NULL)
        {
            // Message priority: network unavailable, then a delay above 300, then an official size
            // or MD5 mismatch with its waiting message. Otherwise the retry question is appended
            // to the error-code ordinal.
            String alertContent = "文件更新失败, 错误码：" + errorcode.ordinal();
            if (!GlobalStatus.sNetworkCanUse)
            {
                alertContent = "当前网络不可用, 请检查您的网络设置";
            } else if (GlobalStatus.sNetworkDalay > 300.0f)
            {
                alertContent = "当前网络延迟较大, 请检查您的网络设置";
            } else if (errorcode == Constants.ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST ||
                    errorcode == Constants.ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN ||
                    errorcode == Constants.ErrorCode.OFFICIAL_MD5)
            {
                alertContent = "正在更新资源，会有十分钟左右不能进入游戏，请稍等片刻后重新进入游戏";
            } else
            {
                alertContent += ". 是否要重试";
            }
            mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertContent);
            // A false result makes the caller save the catalog of completed entries instead of
            // advancing the list.
            unzipSuccess = false;
        }
        else
        {
            // Only .zip entries are candidates for unpacking; other files stay exactly where they
            // were downloaded.
            if(FileUtil.getFileSuffix(curDownPath).equals("zip"))
            {
                if(UnzipUtil.isNeedUnzip(fileName))
                {
                    String outputDirectory = MainApplication.getInstance().getWritablePath();

                    // Unpack into the folder that holds the zip.
                    outputDirectory = FileUtil.getLastFileDir(outputDirectory + curDownPath);
                    // A GUIRes.zip from the official list unpacks into a GUIRes subfolder. One
                    // from the extra list unpacks beside the zip.
                    if(downloadStep != Constants.DownloadStep.EXTRA_FILES && fileName.equals("GUIRes.zip"))
                    {
                        Tools.log(outputDirectory);
                        outputDirectory +="/GUIRes";
                        Tools.log(outputDirectory);
                    }

                    String lastFileName = FileUtil.getLastFileDirName(outputDirectory);
                    // UnzipUtil decides from the target folder's last name whether the archive
                    // needs its own directory created.
                    boolean needCreateDir = UnzipUtil.isCreateDir(lastFileName);
                    unzipSuccess = UnzipUtil.unZip(savePath, outputDirectory, needCreateDir);
                    // The archive is deleted whether or not unpacking worked, so a retry has to
                    // download it again.
                    FileUtil.deleteFile(savePath);
                    if(!unzipSuccess)
                    {
                        errorcode = Constants.ErrorCode.UNZIP;
                        mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, "文件更新失败，错误码：" + errorcode);
                    }
                }
            }

        }

        return unzipSuccess;
    }

    /**
     * soFileSize is the bytes received so far for the current file and sumSoSize is that file's
     * total. Example: previous report 400, now 700 of 1000, so alreadyDownSize grows by 300 and
     * the file shows 70%. Both percentages are clamped to 0..100. If sumSize is 0, the overall
     * percentage becomes NaN, which casts to 0, or Infinity, which casts to Integer.MAX_VALUE and
     * is then clamped to 100.
     */
    private void updateDownProcess(String title1, String title2, long soFileSize, long sumSoSize)
    {
        alreadyDownSize = alreadyDownSize + soFileSize - lastDownSize;

        int progress = (int) Math.floor(soFileSize * 100.0 / sumSoSize);
        if (progress <= 0)
        {
            progress = 0;
        }

        if (progress > 100)
        {
            progress = 100;
        }

        int sumprogress = (int) Math.floor(alreadyDownSize * 100.0 / sumSize);
        if (sumprogress <= 0)
        {
            sumprogress = 0;
        }

        if (sumprogress > 100)
        {
            sumprogress = 100;
        }

        // The app download dialog gets only the per-file percentage. The resource dialog gets both
        // percentages and records lastDownSize for the next delta.
        if (downloadStep == Constants.DownloadStep.APP)
        {
            mainActivity.updateDownloadAppDialog(progress);
        } else
        {
            mainActivity.updateDownloadResourceDialog(title1, downFileName, progress, title2, "进度：", sumprogress);
            lastDownSize = soFileSize;
        }
    }

    /**
     * Chooses the dialog titles for each step. Steps not listed, such as the catalogs and XML
     * lists, show no progress.
     */
    private void downloadProcess(long soFileSize, long sumSoSize)
    {
        if (downloadStep == Constants.DownloadStep.NATIVE_SO)
        {
            updateDownProcess("正在下载差异列表", "更新阶段：so文件", soFileSize, sumSoSize);
        } else if (downloadStep == Constants.DownloadStep.OFFICIAL_FILES)
        {
            updateDownProcess("正在根据差异列表下载文件", "更新阶段：更新官方资料", soFileSize, sumSoSize);
        } else if (downloadStep == Constants.DownloadStep.EXTRA_FILES)
        {
            updateDownProcess("正在根据差异列表下载文件", "更新阶段：更新代理资料", soFileSize, sumSoSize);
        } else if (downloadStep == Constants.DownloadStep.APP)
        {
            updateDownProcess("正在根据差异列表下载文件", "更新阶段：更新代理资料", soFileSize, sumSoSize);
        } else if (downloadStep == Constants.DownloadStep.TEST_SO)
        {
            updateDownProcess("正在下载差异列表", "更新阶段：so文件", soFileSize, sumSoSize);
        }
    }

    /**
     * Stores the file for the handlers, then dispatches on the step. FINISH and NULL have no
     * handler here, so a success in those steps does nothing.
     */
    private void downloadSuccess(File file)
    {
        downSuccessFile = file;

        if (downloadStep == Constants.DownloadStep.CLIENT_VERSION)
        {
            downloadClientVersionSuccess();
        } else if (downloadStep == Constants.DownloadStep.APP)
        {
            downloadAppSuccess();
        } else if (downloadStep == Constants.DownloadStep.NATIVE_SO_VERSION)
        {
            downloadSoVersionSuccess();
        } else if (downloadStep == Constants.DownloadStep.NATIVE_SO)
        {
            downloadSoSuccess();
        } else if (downloadStep == Constants.DownloadStep.AGENT_LIST)
        {
            downloadAgentListSuccess();
        }
        else if (downloadStep == Constants.DownloadStep.OEMSERVERLIST)
        {
            downloadOEMServerListSuccess();
        }
        else if (downloadStep == Constants.DownloadStep.UPDATEINFO)
        {
            downloadUpdateInfoSuccess();
        }
        else if(downloadStep == Constants.DownloadStep.OFFICIAL_CATALOG)
        {
            downloadOfficialDetailSuccess();
        }
        else if(downloadStep == Constants.DownloadStep.OFFICIAL_FILES)
        {
            downloadOffcialListSuccess();
        }
        else if(downloadStep == Constants.DownloadStep.EXTRA_CATALOG)
        {
            downloadExtraDetailSuccess();
        }
        else if(downloadStep == Constants.DownloadStep.EXTRA_FILES)
        {
            downloadExtraListSuccess();
        }
        else if (downloadStep == Constants.DownloadStep.TEST_SO_VERSION)
        {
            downloadTestSoVersionSuccess();
        } else if (downloadStep == Constants.DownloadStep.TEST_SO)
        {
            downloadTestSoSuccess();
        }
    }

    /**
     * Index into the OEM server-list URLs; it moves forward after each failed fetch or parse and
     * returns to 0 after a good parse.
     */
    private int oemDownCount = 0;
    /**
     * Seconds to wait before retrying once the failure limit is reached.
     */
    private int retryDownSecond = 2;
    /**
     * True when the parsed OEM list came from the local cache, so downloadOEMServerListSuccess
     * does not write that file back over itself.
     */
    private boolean loadCacheOemserverlist = false;
    /**
     * Handles a failed download for the current step. Once the counter reaches the limit, it waits
     * and then either reports network trouble or restarts the step. Otherwise it resets the
     * counter, maps the step to an error code, tries the step's fallbacks and finally shows a
     * retry dialog.
     */
    private void downloadFailure(int lenght)
    {
        Constants.ErrorCode errorcode = Constants.ErrorCode.NULL;

        fileDownloadFailureCount++;
        if (fileDownloadFailureCount >= fileDownloadFailureMAXCount)
        {
            try
            {
                // Blocks the calling thread for retryDownSecond seconds, 2 by default, before
                // deciding what to do.
                Thread.sleep(retryDownSecond * 1000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (!GlobalStatus.sNetworkCanUse)
            {
                mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, "当前网络不可用, 请检查您的网络设置");
            } else if (GlobalStatus.sNetworkDalay > 300.0f)
            {
                mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, "当前网络延迟较大, 请检查您的网络设置");
            } else
            {
                // The network looks usable, so the same step is restarted through the no-argument
                // setDownloadStep.
                setDownloadStep();
            }
            return;
        } else
        {
            // The counter is cleared on this branch, so the next failure counts from one again.
            fileDownloadFailureCount = 0;

            if (downloadStep == Constants.DownloadStep.CLIENT_VERSION)
            {
                errorcode = Constants.ErrorCode.CLIENT_VERSION_DOWN;
            } else if (downloadStep == Constants.DownloadStep.APP)
            {
                errorcode = Constants.ErrorCode.APP_DOWN;
            } else if (downloadStep == Constants.DownloadStep.NATIVE_SO_VERSION)
            {
                errorcode = Constants.ErrorCode.SO_XML_DOWN;
            } else if (downloadStep == Constants.DownloadStep.NATIVE_SO)
            {
                errorcode = Constants.ErrorCode.SO_DOWN;
            }
            else
            if (downloadStep == Constants.DownloadStep.AGENT_LIST)
            {
                // A failed agent-list fetch falls back to the copy saved by
                // downloadAgentListSuccess. It is handled as a success, and errorcode stays NULL
                // so no alert follows.
                File file = new File(AgentList.getInstance().getPath());
                if(file.exists())
                {
                    downloadSuccess(file);
                }
                else
                {
                    errorcode = Constants.ErrorCode.AGENT_LIST_DOWN;
                }
            }
            else
            if(downloadStep == Constants.DownloadStep.OEMSERVERLIST)
            {
                // Try the next OEM URL while any remain. After the last one, fall back to the
                // cached list in the group directory, and only if that is missing report
                // OEMSERVERLIST_DOWN and restart the index at 0.
                oemDownCount++;
                if (oemDownCount < getOemNum())
                {
                    setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
                    return;
                }
                else
                {
                    File file = new File(MainApplication.getInstance().getWritablePath() + "/" + getGroupDir() + "/OemServerList.xml");
                    if(file != null && file.exists())
                    {
                        Tools.log("load cache OemServerList");
                        loadCacheOemserverlist = true;
                        downloadSuccess(file);
                        return;
                    }
                    else
                    {
                        oemDownCount = 0;
                        errorcode = Constants.ErrorCode.OEMSERVERLIST_DOWN;
                    }
                }
            }
            else
            if(downloadStep == Constants.DownloadStep.UPDATEINFO)
            {
                errorcode = Constants.ErrorCode.UPDATEINFO_DOWN;
            }
            else if(downloadStep == Constants.DownloadStep.OFFICIAL_CATALOG)
            {
                errorcode = Constants.ErrorCode.OFFICIAL_LIST_DOWN;
            }
            else if(downloadStep == Constants.DownloadStep.OFFICIAL_FILES)
            {
                // Writes the official catalog to the official list path through
                // saveComplteDownFile before the error is shown.
                File destFile = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
                officialFileData.saveComplteDownFile(officialDetailFile, destFile);

                errorcode = Constants.ErrorCode.OFFICIAL_DOWN;
            }
            else if(downloadStep == Constants.DownloadStep.EXTRA_CATALOG)
            {
                errorcode = Constants.ErrorCode.EXTRA_LIST_DOWN;
            }
            else if(downloadStep == Constants.DownloadStep.EXTRA_FILES)
            {
                // Same as the official case, using the extra catalog and the extra list path.
                File destFile = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + extraFileData.getPath(), false);
                extraFileData.saveComplteDownFile(extraDetailFile, destFile);

                errorcode = Constants.ErrorCode.EXTRA_DOWN;
            }
            else if (downloadStep == Constants.DownloadStep.TEST_SO_VERSION)
            {
                errorcode = Constants.ErrorCode.TEST_SO_XML_DOWN;
            }
            else if (downloadStep == Constants.DownloadStep.TEST_SO)
            {
                errorcode = Constants.ErrorCode.TEST_SO_DOWN;
            }
        }

        // The network state is appended to the generic message. OFFICIAL_DOWN then replaces the
        // whole message with its own poor-network text.
        String alertDialogContent = "文件更新失败，错误码：" + errorcode.ordinal();
        if (!GlobalStatus.sNetworkCanUse)
        {
            alertDialogContent += " 当前网络不可用, 请检查您的网络设置";
        }
        else
        if(GlobalStatus.sNetworkDalay > 300.0f)
        {
            alertDialogContent += " 当前网络延迟较大, 请检查您的网络设置";
        }

        if(errorcode == Constants.ErrorCode.OFFICIAL_DOWN)
        {
            alertDialogContent = "文件更新失败，错误码：" + errorcode.ordinal() + "。您当前网络较差，请在网络较好的环境下进入游戏";
        }

        // Dialogs are always hidden. An alert follows only when a code was set, so cache fallbacks
        // end without a dialog here.
        mainActivity.hideAllDialog();
        if(errorcode != Constants.ErrorCode.NULL)
        {
            mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertDialogContent);
        }
    }

    /**
     * Queue of bundled archives still to unpack. The head is processed first and removed by
     * unzipSuccess.
     */
    private ArrayList<String> assetsZipFiles = new ArrayList<String>();

    //step2 准备下载
    private boolean preDownload()
    {
        // Sets url for the current step. It returns true when url should be fetched. It returns
        // false when the step was handled without a download, either by chaining to another step
        // or by finishing, and doDownload must then stop.
        boolean isFinish = false;
        // Cleared first, so a step with no source ends with an empty url and the LINK_NOT_EXIST
        // dialog in doDownload.
        url = "";
        if (downloadStep == Constants.DownloadStep.CLIENT_VERSION)
        {
            // url was just cleared, so Config is parsed again every time CLIENT_VERSION runs.
            if (url == null || url.isEmpty())
            {
                Config.getInstance().parseXml(mainActivity);
            }
            url = Config.getInstance().getClientVersionURL();
        } else if (downloadStep == Constants.DownloadStep.APP)
        {
            url = AppInfo.getInstance().getAppUrl();
        } else if (downloadStep == Constants.DownloadStep.NATIVE_SO_VERSION)
        {
            url = AppInfo.getInstance().getSoVersionURL();
        } else if (downloadStep == Constants.DownloadStep.NATIVE_SO)
        {
            url = SoInfo.getInstance().getUrl();
        } else if (downloadStep == Constants.DownloadStep.AGENT_LIST)
        {
            url = AppInfo.getInstance().getAgentListUrl();
        }
        else
        if(downloadStep == Constants.DownloadStep.OEMSERVERLIST)
        {
            if(Constants.CUR_PLATFORM == Constants.PlatformType.common)
            {
                // On the common platform the OEM URLs are a semicolon list and oemDownCount picks
                // the entry. An index past the end leaves url empty.
                String[] oemurls = GlobalStatus.sOemURL.split(";");
                if (oemurls.length > oemDownCount)
                {
                    url = oemurls[oemDownCount];
                }
            }
            else
            {
                url = AppInfo.getInstance().getOemSvrLstUrl(oemDownCount);
            }
        }
        else
        if(downloadStep == Constants.DownloadStep.UPDATEINFO)
        {
            url = GlobalStatus.sUpdateInfoURL;
        }
        else if(downloadStep == Constants.DownloadStep.OFFICIAL_CATALOG)
        {
            url = officialFileData.getFileDataURL();
        }
        else if(downloadStep == Constants.DownloadStep.OFFICIAL_FILES)
        {
            // With nothing left to fetch, the official catalog is written to the official list
            // path and the chain moves on to EXTRA_FILES. If saveNotDownFile returns false, the
            // whole catalog file is copied instead.
            if(officialFileData.isDiffListEmpty())
            {
                File destFile = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
                if(!officialFileData.saveNotDownFile(officialDetailFile, destFile))
                {
                    FileUtil.saveFile(officialDetailFile, MainApplication.getInstance().getWritablePath() + officialFileData.getPath());
                }

                // This nested call runs the next step inside the current one; returning false
                // afterwards keeps the outer doDownload from fetching anything.
                setDownloadStep(Constants.DownloadStep.EXTRA_FILES);
                return isFinish;
            }
            else
            {
                // Captures the expected MD5 and list size of the entry about to be fetched, for
                // dealDownFile to verify afterwards.
                url = officialFileData.getDiffFileURL();
                downFileMD5 = officialFileData.getDiffFileMD5();
                xmlListFileSize = officialFileData.getInfoFromDiffList().getSize();
            }

        }
        else if(downloadStep == Constants.DownloadStep.EXTRA_CATALOG)
        {
            url = extraFileData.getFileDataURL();
        }
        else if(downloadStep == Constants.DownloadStep.EXTRA_FILES)
        {
            if(extraFileData.isDiffListEmpty())
            {
                // All extra files are present: the catalog becomes the local extra list. The
                // selected server's clientNo then decides the next step: "0" finishes, any other
                // value checks the test library.
                String filelistPath = MainApplication.getInstance().getWritablePath() + extraFileData.getPath();
                FileUtil.saveFile(extraDetailFile, filelistPath);

                Server curServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
                if (curServer != null)
                {
                    Tools.log("server name = " + curServer.getName() + " clientno = " + curServer.getClientNo());

                    if (curServer.getClientNo().equals("0"))
                    {
                        setDownloadStep(Constants.DownloadStep.FINISH);
                    }
                    else
                    {
                        setDownloadStep(Constants.DownloadStep.TEST_SO_VERSION);
                    }
                    return isFinish;
                }
                else
                {
                    // No server matches sServerID, so only a log line is written and no further
                    // step starts.
                    Tools.log("server is null");
                    return isFinish;
                }
            }
            else
            {
                url = extraFileData.getDiffFileURL();
                downFileMD5 = extraFileData.getDiffFileMD5();
                xmlListFileSize = extraFileData.getInfoFromDiffList().getSize();
            }
        }
        else if (downloadStep == Constants.DownloadStep.TEST_SO_VERSION)
        {
            url = SoInfo.getInstance().getTestSoUrl();
        }
        else if (downloadStep == Constants.DownloadStep.TEST_SO)
        {
            url = TestSoInfo.getInstance().getUrl();
        } else if(downloadStep == Constants.DownloadStep.FINISH)
        {
            mainActivity.hideAllDialog();
            boolean success = DataManager.getInstance().saveGameStartSetting();
            if (!success)
            {
                mainActivity.showAlertDialog(Constants.AlertDialogType.EXIT, "文件保存异常，请退出重进");
                return isFinish;
            }
            DataManager.getInstance().saveServerList();
            if (Constants.CUR_PLATFORM == Constants.PlatformType.common)
            {
                DataManager.getInstance().saveRecentAgentList();
            } else
            {
                DataManager.getInstance().updateRecentServerList();
            }

            mainActivity.enterToGameActivity();

            return isFinish;
        }

        // Reached by every step that produced a URL to fetch.
        return true;
    }

    //step3  下载文件
    public void doDownload(String url, final File file)
    {
        // Records the server-reported size and the on-disk length before dispatching, because
        // checkSo and the file checks compare both.
        DownloadUtil.getInstance().downlod(url, file, new DownloadUtil.OnDownloadListener()
        {
            @Override
            public void onSuccess(long serverSize)
            {
                serverFileSize = serverSize;
                downFileSize = file.length();
                downloadSuccess(file);
            }

            @Override
            public void onProcess(long curDownSize, long soZiseServer)
            {
                downloadProcess(curDownSize, soZiseServer);
            }

            @Override
            public void onFailed()
            {
                downloadFailure(0);
            }
        });
    }

    public void doDownload(String url, final File file, boolean isStart)
    {
        // Used for the agent list. It does not update downFileSize, and the isStart flag is passed
        // through to DownloadUtil.
        DownloadUtil.getInstance().downlod(url, file, isStart, new DownloadUtil.OnDownloadListener()
        {
            @Override
            public void onSuccess(long serverSize)
            {
                serverFileSize = serverSize;
                downloadSuccess(file);
            }

            @Override
            public void onProcess(long curDownSize, long soZiseServer)
            {
                downloadProcess(curDownSize, soZiseServer);
            }

            @Override
            public void onFailed()
            {
                downloadFailure(0);
            }
        });
    }

    public void doDownload()
    {
        // preDownload may already have started another step or finished the run; false means
        // nothing is fetched here.
        boolean success = preDownload();
        if (!success)
        {
            return;
        }

        // A step with no configured source stops the run with an exit dialog rather than a retry.
        if (url == null || url.isEmpty())
        {
            Tools.log("step = " + downloadStep + "; url =  " + url);
            mainActivity.showAlertDialog(Constants.AlertDialogType.EXIT, "文件更新失败,错误码：" + Constants.ErrorCode.LINK_NOT_EXIST);
            return;
        }

        // Configured URLs may carry newlines, which are stripped before validation.
        url = url.replaceAll("\n", "");
        if(fileDownloadFailureCount > 0)
        {
            if(url.length() <= 5)
            {
                mainActivity.showAlertDialog(Constants.AlertDialogType.EXIT, "链接错误：" + downloadStep.ordinal());
                return;
            }
            if(url.charAt(4) != 's')
            {
                StringBuilder sb = new StringBuilder(url);
                sb.insert(4, "s");
                url = sb.toString();
            }
        }

        Tools.log("step = "+ downloadStep + ";   url = " + url);
        if (!isValidUrl(url))
        {
            mainActivity.showAlertDialog(Constants.AlertDialogType.EXIT, "链接错误：" + downloadStep.ordinal());
        }
        else
        {
            // Taken before the query string is added, so the name has no timestamp.
            downFileName = FileUtil.getFileNameWithSuffix(url);
            final File file = FileUtil.createFile(getFileDownPath());
            // The agent list is requested without a timestamp query. The OEM list gets a timestamp
            // query and the headers from OEMServerList. All other steps get the timestamp only.
            if(downloadStep == Constants.DownloadStep.AGENT_LIST)
            {
                doDownload(url, file, true);
            }
            else
            if(downloadStep == Constants.DownloadStep.OEMSERVERLIST)
            {
                // The millisecond timestamp makes each request URL unique, so a cached response is
                // not reused.
                url += "?" + String.valueOf(System.currentTimeMillis());
                DownloadUtil.getInstance().downloadOEMServerList(url, file, false, OEMServerList.getInstance().getOemServerListHttpHeader(), new DownloadUtil.OnDownloadListener()
                {
                    @Override
                    public void onSuccess(long serverSize)
                    {
                        serverFileSize = serverSize;
                        downloadSuccess(file);
                    }

                    @Override
                    public void onProcess(long curDownSize, long soZiseServer)
                    {
                        downloadProcess(curDownSize, soZiseServer);
                    }

                    @Override
                    public void onFailed()
                    {
                        downloadFailure(0);
                    }
                });
            }
            else
            {
                url += "?" + String.valueOf(System.currentTimeMillis());
                doDownload(url, file);
            }
        }
    }

    //step4   下载成功后数据的处理
    private void downloadClientVersionSuccess()
    {
        // Parses the client version file. If an upgrade is needed it asks the user, otherwise it
        // moves on to NATIVE_SO_VERSION.
        AppInfo.getInstance().parseXML(downSuccessFile);
        mainActivity.hideDialog(Constants.DIALOG_LOADING);

        if (AppInfo.getInstance().isNeedUpgrade())
        {
            mainActivity.showAlertDialog(Constants.AlertDialogType.DOWNLOAD_NEXT, "检测到最新的游戏客户端，是否下载安装");
        } else
        {
            mainActivity.showLoadingDialog("正在检测更新信息");

            setDownloadStep(Constants.DownloadStep.NATIVE_SO_VERSION);
        }
    }

    private void downloadAppSuccess()
    {
        // The APK is copied to external storage under shentu/Download with the URL's file name.
        // Any failure along the way only logs and returns, leaving the download dialog open.
        String path = Environment.getExternalStorageDirectory() + "/shentu/Download/";
        File f = FileUtil.createDir(path);
        if (f == null)
        {
            Tools.log("app dir create failure");
            return;
        }

        path = path + downFileName;
        boolean success = FileUtil.saveFile(downSuccessFile, path);
        if (!success)
        {
            Tools.log("app file save failure");
            return;
        }

        File file = new File(path);
        if (file == null || !file.exists())
        {
            Tools.log("app file not exist");
            return;
        }

        mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_APP);

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Hands the APK to the system installer, then kills this process, so nothing after this
        // line runs.
        mainActivity.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void downloadSoVersionSuccess()
    {
        // Parses the library version file and reports the library name to the crash reporter as
        // the app version.
        SoInfo.getInstance().parseXML(downSuccessFile);
        mainActivity.hideDialog(Constants.DIALOG_LOADING);

        CrashReport.setAppVersion(mainActivity.getContext(), SoInfo.getInstance().getName());

        // DataManager decides whether a new library is needed. On wifi it starts NATIVE_SO at
        // once; otherwise the user is told the size in MB and asked to confirm.
        boolean isUpgrade = DataManager.getInstance().isUpgradeSo(mainActivity);
        if (isUpgrade)
        {
            boolean isWifi = mainActivity.isWifi();
            if (isWifi)
            {
                mainActivity.showDownloadResourceDialog();
                mainActivity.updateDownloadResourceDialog("正在下载so文件", "进度：", 0, "更新阶段：更新官方资料", "进度：", 0);

                setDownloadStep(Constants.DownloadStep.NATIVE_SO);
            } else
            {
                String alertDialogContent = "当前非wifi状态， 需要更新" + Tools.convertByteToMB(SoInfo.getInstance().getSize()) + "M. 是否继续";
                mainActivity.showAlertDialog(Constants.AlertDialogType.DOWNLOAD_NEXT, alertDialogContent);
            }
        } else
        {
            // The current library is kept and the flow goes straight to unpacking the bundled
            // archives.
            unzipAssetsFile();
        }
    }

    private void downloadSoSuccess()
    {
        mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_RES);

        // When the fresh check fails but a file exists, the library is still accepted if it
        // matches the size and MD5 stored after the last good download. If that fallback also
        // fails, the alert shows the original checkSo code.
        Constants.ErrorCode errorcode = checkSo();
        if (errorcode != Constants.ErrorCode.NULL)
        {
            if (errorcode == Constants.ErrorCode.SO_NOT_EXIST)
            {
                String alertContent = "文件更新失败， 错误码：" + errorcode.ordinal();
                mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertContent);
            }
            else
            {
                Constants.ErrorCode err = CompareSoWithLastVersion();
                if (err == Constants.ErrorCode.NULL)
                {
                    unzipAssetsFile();
                } else
                {
                    String alertContent = "文件更新失败， 错误码：" + errorcode.ordinal();
                    mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertContent);
                }
            }
        } else
        {
            if (errorcode != Constants.ErrorCode.NULL)
            {
                String alertContent = "文件更新失败， 错误码：" + errorcode.ordinal();
                mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertContent);
            } else
            {
                // Stores version, name, size and MD5 of the accepted library;
                // CompareSoWithLastVersion relies on the size and MD5 later.
                SharedPreference.getInstance().setSoVersion(mainActivity, String.valueOf(SoInfo.getInstance().getVersion()));
                SharedPreference.getInstance().setSoName(mainActivity, SoInfo.getInstance().getName());
                SharedPreference.getInstance().setSoSize(mainActivity, String.valueOf(SoInfo.getInstance().getSize()));
                SharedPreference.getInstance().setSoMD5(mainActivity, SoInfo.getInstance().getMD5());

                unzipAssetsFile();
            }
        }
    }

    private void downloadTestSoVersionSuccess()
    {
        // Parses the test library version file. A needed upgrade starts TEST_SO with a progress
        // dialog; otherwise the run finishes.
        TestSoInfo.getInstance().parseXML(downSuccessFile);
        mainActivity.hideDialog(Constants.DIALOG_LOADING);

        boolean isUpgrade = DataManager.getInstance().isUpgradeTestSo(mainActivity);

        if (isUpgrade)
        {
            mainActivity.showDownloadResourceDialog();
            mainActivity.updateDownloadResourceDialog("正在下载test so文件", "进度：", 0, "更新阶段：更新官方资料", "进度：", 0);

            setDownloadStep(Constants.DownloadStep.TEST_SO);
        } else
        {
            setDownloadStep(Constants.DownloadStep.FINISH);
        }
    }

    private void downloadTestSoSuccess()
    {
        mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_RES);

        // The test library has no fallback to a stored copy; any failed check shows a retry
        // dialog.
        Constants.ErrorCode errorcode = checkTestSo();

        if (errorcode != Constants.ErrorCode.NULL)
        {
            String alertContent = "文件更新失败， 错误码：" + errorcode.ordinal();
            mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertContent);
        } else
        {
            int testSoId = TestSoInfo.getInstance().getVersion();
            // Only version and name are stored for the test library; size and MD5 are not stored.
            SharedPreference.getInstance().setTestSoVersion(mainActivity, String.valueOf(testSoId));
            SharedPreference.getInstance().setTestSoName(mainActivity, TestSoInfo.getInstance().getName());

            setDownloadStep(Constants.DownloadStep.FINISH);
        }
    }

    private void downloadAgentListSuccess()
    {
        // Parses the agent list and saves a copy at AgentList's path, which downloadFailure uses
        // as a fallback.
        mainActivity.hideAllDialog();
        AgentList.getInstance().parseXml(downSuccessFile);
        FileUtil.saveFile(downSuccessFile, AgentList.getInstance().getPath());

        mainActivity.showLayout(Constants.LayoutType.AGNET_LIST);
    }

    private void downloadOEMServerListSuccess()
    {
        // The downloaded list is decrypted before parsing. A parse failure moves to the next OEM
        // URL, and after the last URL it shows OEMSERVERLIST_SIZE_ZERO.
        InputStream is = OEMServerList.getInstance().decryptOemServerList(downSuccessFile);
        boolean ret = OEMServerList.getInstance().parseXML(is);
        if(!ret)
        {
            oemDownCount++;
            if(oemDownCount < getOemNum())
            {
                loadCacheOemserverlist = false;

                setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
            }
            else
            {
                oemDownCount = 0;
                mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, "文件更新失败，错误码： " + Constants.ErrorCode.OEMSERVERLIST_SIZE_ZERO.ordinal());
            }
        }
        else
        {
            // Only a freshly downloaded list is written to the group cache, so a list read from
            // the cache is not copied onto itself.
            if (!loadCacheOemserverlist)
            {
                FileUtil.saveFile(downSuccessFile, MainApplication.getInstance().getWritablePath()
                        + "/" + getGroupDir() + "/OemServerList.xml");
            }

            mainActivity.hideDialog(Constants.DIALOG_LOADING);

            oemDownCount = 0;
            // The officialupinfo value may hold several semicolon-separated URLs; only the first
            // becomes sUpdateInfoURL. A built-in default is used when the value is missing.
            String updateUrl = OEMServerList.getInstance().getMapInfo("officialupinfo");
            if (updateUrl == null || updateUrl.isEmpty())
            {
                updateUrl = "https://res.example/mobilegame/mobile/UpdateInfo.XML";
            }

            String[] urls = updateUrl.split(";");
            if (urls.length >= 1)
            {
                GlobalStatus.sUpdateInfoURL = urls[0];

                mainActivity.hideAllDialog();
                if(Constants.CUR_PLATFORM == Constants.PlatformType.common)
                {
                    mainActivity.showLayout(Constants.LayoutType.MULTI_SERVER_LIST);
                }
                else
                {
                    // On other platforms the OEM groupstyle value picks the server-selection
                    // layout: "3" and "2" have their own layouts, and anything else gets the
                    // default.
                    if (OEMServerList.getInstance().getMapInfo("groupstyle").equals("3"))
                    {
                        mainActivity.showLayout(Constants.LayoutType.SINGLE_SELECT_SERVER3);
                    }
                    else
                    if (OEMServerList.getInstance().getMapInfo("groupstyle").equals("2"))
                    {
                        mainActivity.showLayout(Constants.LayoutType.SINGLE_SELECT_SERVER2);
                    }
                    else
                    {
                        mainActivity.showLayout(Constants.LayoutType.SINGLE_SELECT_SERVER);
                    }
                }
            } else
            {
                mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, "OEMServerlist中officialinfo 配置错误");
            }
        }
    }

    private void downloadUpdateInfoSuccess()
    {
        UpdateInfo.getInstance().parseXML(downSuccessFile.getAbsolutePath());

        String officialUrl = GlobalStatus.sUpdateInfoURL.substring(0, GlobalStatus.sUpdateInfoURL.lastIndexOf("/"));
        officialFileData.setURL(officialUrl);

        String updateServer = OEMServerList.getInstance().getMapInfo("updateserver");
        if(!updateServer.endsWith("/"))
        {
            updateServer += "/";
        }
        extraFileData.setURL(updateServer + String.valueOf(GlobalStatus.sServerID));

        // Sets the step and starts it in two lines, the same work setDownloadStep does.
        downloadStep  = Constants.DownloadStep.OFFICIAL_CATALOG;
        doDownload();
    }

    /**
     * Keeps the official catalog and computes its diff list, but fetches no official files yet.
     * The extra catalog comes next, so the total size can cover both lists.
     */
    private void downloadOfficialDetailSuccess()
    {
        initDownSize();

        officialDetailFile = downSuccessFile;
        officialFileData.calcDiffFileList(downSuccessFile);

        setDownloadStep(Constants.DownloadStep.EXTRA_CATALOG);
    }

    private void downloadOffcialListSuccess()
    {
        // On success the entry is dropped and the next fetched, looping until preDownload finds
        // the list empty. On failure the catalog of completed entries is saved and the run waits
        // on the alert shown by dealDownFile.
        boolean isUnzipSuccess = dealDownFile(officialFileData.getDiffFilePath() );
        if(isUnzipSuccess)
        {
            officialFileData.removeItemFromDiffList();

            lastDownSize = 0;
            doDownload();
        }
        else
        {
            File destFile = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
            officialFileData.saveComplteDownFile(officialDetailFile, destFile);
        }
    }

    /**
     * Extra catalog file kept so the file-list paths can write it to the extra list path.
     */
    private File  extraDetailFile;
    /**
     * Computes the extra diff list and the combined byte total of both lists. Off wifi with
     * anything to fetch, the user is asked first. With a total of 0 the run continues even off
     * wifi.
     */
    private void downloadExtraDetailSuccess()
    {
        initDownSize();

        extraDetailFile = downSuccessFile;

        extraFileData.calcDiffFileList(downSuccessFile);

        sumSize = extraFileData.calcDownSumSize() + officialFileData.calcDownSumSize();
        if(sumSize > 0)
        {
            boolean isWifi = mainActivity.isWifi();
            if (!isWifi)
            {
                String alertDialogContent = "当前非wifi状态， 需要更新" + Tools.convertByteToMB(sumSize) + "M. 是否继续";
                mainActivity.showAlertDialog(Constants.AlertDialogType.DOWNLOAD_NEXT, alertDialogContent);

                return;
            }
        }


        mainActivity.showDownloadResourceDialog();
        // Official files are fetched first; preDownload moves to EXTRA_FILES once the official
        // list is empty.
        setDownloadStep(Constants.DownloadStep.OFFICIAL_FILES);
    }

    private void downloadExtraListSuccess()
    {
        // Same loop as the official list, using the extra diff list and catalog.
        boolean isUnzipSuccess = dealDownFile(extraFileData.getDiffFilePath());
        if(isUnzipSuccess)
        {
            extraFileData.removeItemFromDiffList();

            lastDownSize = 0;

            doDownload();
        }
        else
        {
            File destFile = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + extraFileData.getPath(), false);
            extraFileData.saveComplteDownFile(extraDetailFile, destFile);
        }
    }

    /**
     * Sets the step and starts it at once. Handlers call this from inside a download callback, so
     * consecutive steps run nested on that callback's thread.
     */
    public void setDownloadStep(Constants.DownloadStep downloadStep)
    {
        this.downloadStep = downloadStep;

        doDownload();
    }

    /**
     * Re-runs the current step without changing it. The library and file-list steps reopen the
     * progress dialog; the others show a loading dialog.
     */
    public void setDownloadStep()
    {
        mainActivity.hideAllDialog();

        if(downloadStep == Constants.DownloadStep.EXTRA_FILES || downloadStep == Constants.DownloadStep.OFFICIAL_FILES || downloadStep == Constants.DownloadStep.NATIVE_SO)
        {
            mainActivity.showDownloadResourceDialog();
        }
        else
        {
            mainActivity.showLoadingDialog("正在检查更新");
        }
        doDownload();
    }

    /**
     * Moves to the next constant in Constants.DownloadStep declaration order, so the enum order
     * must match the run order. Example: a step with ordinal n becomes values()[n + 1]. At or
     * after FINISH the step stays as it is.
     */
    public void setDownloadNextStep()
    {
        if (downloadStep.ordinal() < Constants.DownloadStep.FINISH.ordinal())
        {
            downloadStep = Constants.DownloadStep.values()[downloadStep.ordinal() + 1];
        }

        if (downloadStep == Constants.DownloadStep.APP)
        {
            mainActivity.showDownloadAppDialog();
        } else
        {
            mainActivity.showDownloadResourceDialog();
        }

        doDownload();
    }

    public Constants.DownloadStep getDownloadStep()
    {
        return downloadStep;
    }

    /**
     * The extra catalog URL includes the server ID, so extra data is re-initialised when the
     * server changes.
     */
    public void changeServerID()
    {
        if(extraFileData != null)
        {
            extraFileData.init();
        }
    }

    /**
     * Only the root of the assets folder is listed, and the name is trimmed before comparing. A
     * listing error is logged and treated as not found.
     */
    private boolean isAssetsFileExists(String filename)
    {
        boolean isExist = false;
        AssetManager assetMgr = mainActivity.getAssets();
        try
        {
            String[] names = assetMgr.list("");
            for (int i = 0; i < names.length; i++)
            {
                if (names[i].equals(filename.trim()))
                {
                    Tools.log(filename + "存在");
                    return true;
                }
            }
        } catch (Exception e)
        {
            Tools.printExceptionInfo(e);
            Tools.log(filename + "不存在");
        }

        return isExist;
    }

    private void unzipAssetsFile()
    {
        mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_RES);

        // Each archive is queued only if it is bundled and the preferences do not yet mark it as
        // unpacked, so a second launch skips both.
        assetsZipFiles.clear();
        boolean isAssetsFileExist = isAssetsFileExists("res.zip");
        if (isAssetsFileExist)
        {
            boolean isUnzip = SharedPreference.getInstance().isResUnzip(mainActivity);
            if (!isUnzip)
            {
                assetsZipFiles.add("res.zip");
            }
        }

        isAssetsFileExist = isAssetsFileExists("downres.zip");
        if (isAssetsFileExist)
        {
            boolean isUnzip = SharedPreference.getInstance().isDownresUnzip(mainActivity);
            if (!isUnzip)
            {
                assetsZipFiles.add("downres.zip");
            }
        }

        mainActivity.showLoadingDialog("正在解压基础资源");

        startUnzipAssetsFiles();
    }

    /**
     * An empty queue moves on to the server list: AGENT_LIST on the common platform, OEMSERVERLIST
     * elsewhere. Otherwise the head archive is unpacked and the result arrives later on the main
     * thread.
     */
    private void startUnzipAssetsFiles()
    {
        if(assetsZipFiles.size() <= 0)
        {
            if(Constants.CUR_PLATFORM == Constants.PlatformType.common)
            {
                mainActivity.showLoadingDialog("正在更新游戏列表");
                setDownloadStep(Constants.DownloadStep.AGENT_LIST);
            }
            else
            {
                mainActivity.showLoadingDialog("正在更新游戏服务器列表");
                setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
            }
            return;
        }

        try
        {
            String name = assetsZipFiles.get(0);
            InputStream inputStream = mainActivity.getAssets().open(name);
            String outputDirectory = MainApplication.getInstance().getWritablePath() + "/";

            Handler mHandler = new Handler(mainActivity.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    switch (msg.what)
                    {
                        // what 1 reports success with the archive name in obj, which continues the
                        // queue through unzipSuccess.
                        case 1:
                            String data = (String) msg.obj;
                            Tools.log("handleMessage data = " + data);
                            unzipSuccess(100, data);

                            break;
                        case 0:
                            // what 0 is a failure; the error code depends on whether obj names
                            // res.zip.
                            Constants.ErrorCode errorcode = "res.zip".equals(msg.obj) ? Constants.ErrorCode.UNZIP_RES : Constants.ErrorCode.UNZIP_DOWNRES;
                            mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, "文件更新失败，错误码：" + errorcode.ordinal());
                            break;
                        default:
                            break;
                    }
                }
            };
            UnzipUtil.unZip(inputStream, outputDirectory, name, mHandler);
        } catch (Exception e)
        {
            Tools.printExceptionInfo(e);
        }
    }

    /**
     * Acts only when progress is 100. It marks the archive as unpacked in the preferences, removes
     * it from the queue and starts the next one. A name not in the queue removes nothing, and the
     * head is unpacked again.
     */
    private void unzipSuccess(int progress, String unzipname)
    {
        Tools.log("unzipSuccess " + progress + "  " + unzipname);

        if (progress == 100)
        {
            int index = -1;
            for (int i = 0; i < assetsZipFiles.size(); i++)
            {
                if (assetsZipFiles.get(i).equals(unzipname))
                {
                    index = i;
                    break;
                }
            }

            if (index != -1)
            {
                if (unzipname.equals("res.zip"))
                {
                    SharedPreference.getInstance().setResIsUnzip(mainActivity, true);
                } else if (unzipname.equals("downres.zip"))
                {
                    SharedPreference.getInstance().setDownresIsUnzip(mainActivity, true);
                }
                assetsZipFiles.remove(index);
            }

            startUnzipAssetsFiles();
        }
    }

    private boolean isValidUrl(String url)
    {
        if (url == null || url.isEmpty())
        {
            return false;
        }

        return (url.startsWith("http://") || url.startsWith("https://"));
    }


    /**
     * Number of OEM URLs to try: the length of the semicolon list on the common platform,
     * otherwise AppInfo's count.
     */
    private int getOemNum()
    {
        if(Constants.CUR_PLATFORM == Constants.PlatformType.common)
        {
            String[] oemurls = GlobalStatus.sOemURL.split(";");
            return oemurls.length;
        }

        return AppInfo.getInstance().getOemNum();
    }

    private String getGroupDir()
    {
        String url;
        if(Constants.CUR_PLATFORM == Constants.PlatformType.common)
        {
            String[] oemurls = GlobalStatus.sOemURL.split(";");
            url = oemurls[0];
        }
        else
        {
            url = Config.getInstance().getClientVersionURL();
        }

        int index = url.lastIndexOf("/");
        url = url.substring(0, index);

        String dir = url.substring(url.lastIndexOf("/") + 1, url.length());

        return dir;

    }
}
