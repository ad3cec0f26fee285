/*
 * Runs the launcher screen that comes before the game. On create it checks the platform level,
 * sets the resource path and client version, hands itself to the dialog and download managers, and
 * loads the saved login or server lists. It then starts a background ping every three seconds and
 * begins the client version check behind a loading dialog. The public show, update and hide
 * methods may be called from any thread; each posts its work to the UI thread and reuses one
 * lazily created instance per dialog. enterToGameActivity hands over to the game activity once the
 * file at SoInfo's path exists, and onDestroy stops the ping timer and dismisses every dialog.
 */
package com.zalvidor.shentu.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.Constants.LayoutType;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.dialog.DownloadDialog;
import com.zalvidor.shentu.ui.dialog.LoadingDialog;
import com.zalvidor.shentu.ui.layout.LayoutAgentList;
import com.zalvidor.shentu.ui.layout.LayoutMultiServerList;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList2;
import com.zalvidor.shentu.ui.layout.LayoutSingleServerList3;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.NetUtil;
import com.zalvidor.shentu.util.PingUtil;
import com.zalvidor.shentu.util.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    /**
     * Holds the activity itself, set in onCreate; most dialog methods skip their work while it is
     * null, which is only the case before onCreate runs.
     */
    private MainActivity context;
    private DownloadApkDialog downloadAppDialog;
    private DownloadDialog downloadResourceDialog;
    private LoadingDialog loadingDialog;
    private CustomAlertDialog customAlertDialog;
    private LayoutAgentList layoutAgentList;
    private LayoutMultiServerList layoutMultiServerList;
    private LayoutSingleServerList layoutsingleServerList;
    private LayoutSingleServerList2 layoutsingleServerList2;
    private LayoutSingleServerList3 layoutSingleServerList3;
    /**
     * Time in milliseconds of the first back press of a pending double press, or 0 when none is
     * pending; see onBackPressed.
     */
    private long clickBackTime = 0;
    /**
     * Runs the periodic ping; it stays null when the platform check in onCreate fails, which is
     * why onDestroy tests it before cancelling.
     */
    private Timer timer = null;

    // 用于区分第一次onResume
    private boolean isFirstResume = true;

    /**
     * The toast currently shown, kept so the next showToast can cancel it first.
     */
    private ToastUtil toastUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        // API level 19 is Android 4.4; below it only the exit alert is shown and none of the setup
        // below runs, so the managers, timer and lists stay unset.
        if (Build.VERSION.SDK_INT < 19) {
            showAlertDialog(Constants.AlertDialogType.EXIT, "本游戏只支持Android 4.4.2以上的版本");
        } else {
            DeviceUtil.init(context);
            MainApplication.getInstance().addActivity(this);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // 设置下资源目录
            GlobalStatus.sOfficialPath = MainApplication.getInstance().getWritablePath()
                    + "/res/";

            // 设置一下客户端的版本号
            AppInfo.getInstance().setClientVersion(this);

            // 设置弹框帮助类成员
            DialogManager.getInstance().setActivity(this);
            DownloadManager.getInstance().setActivity(this);

            // 获取本地最近登陆列表
            if (Constants.CUR_PLATFORM == Constants.PlatformType.common) {
                // 通用版
                // 加载本地账号列表
                RecentLoginAgentList.getInstance().parseXml();
                // 加载收藏区服列表
                FavoriteAgentList.getInstance().parseXml();
            } else {
                // 其他版
                RecentLoginServerList.getInstance().parseXml();
            }

            // 启动ping(延时0s, 间隔3s)
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    PingUtil.ping();
                }
            };

            // The true argument makes the timer thread a daemon, so it does not keep the process
            // alive; PingUtil.ping runs on that thread, not the UI thread, and keeps firing until
            // onDestroy cancels the timer.
            timer = new Timer(true);
            // 延迟0ms开始，每隔3000ms执行一次task。
            timer.schedule(task, 0, 3000);

            // 设置步骤为版本检测
            DownloadManager.getInstance().setDownloadStep(
                    Constants.DownloadStep.CLIENT_VERSION);
            // onCreate runs on the UI thread, so this show and the reset below execute at once
            // rather than being queued, and the reset then applies to the loading dialog just
            // shown.
            showLoadingDialog("正在检测最新客户端");

            // 主动重设一次Dialog的窗口属性
            resetDialogWindowAttr();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same level check as onCreate; on older platforms the exit alert is shown again on every
        // resume.
        if (Build.VERSION.SDK_INT < 19) {
            showAlertDialog(Constants.AlertDialogType.EXIT, "本游戏只支持Android 4.4.2以上的版本");
        } else {
            DeviceUtil.init(context);
            // 设置弹框帮助类成员
            DialogManager.getInstance().setActivity(this);

            // The first resume follows onCreate, which already started the version check, so it
            // only clears the flag. A later resume restarts the check while the download step has
            // not moved past CLIENT_VERSION in enum order; e.g. coming back from the background
            // during the check shows the loading dialog again, but once a later step is reached
            // resumes leave the flow alone.
            if (isFirstResume == false && DownloadManager.getInstance().getDownloadStep().ordinal()
                    <= Constants.DownloadStep.CLIENT_VERSION.ordinal()) {
                // 设置步骤为版本检测
                DownloadManager.getInstance().setDownloadStep(
                        Constants.DownloadStep.CLIENT_VERSION);
                showLoadingDialog("正在检测最新客户端");
            } else {
                isFirstResume = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows one of five list views on the UI thread. Each view is bound on first request: it is
     * found, kept invisible during initView and given the activity, and only then made visible and
     * refreshed. Only the account list and the multi-server list hide each other; showing a
     * single-server list leaves the other lists' visibility unchanged, and an unmatched layout
     * type does nothing.
     */
    public void showLayout(final LayoutType layoutType) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layoutType == Constants.LayoutType.AGNET_LIST) {
                    // 初始化账号列表(注册回调)
                    if (layoutAgentList == null) {
                        layoutAgentList = findViewById(R.id.layoutAgentList);
                        layoutAgentList.setVisibility(View.INVISIBLE);
                        layoutAgentList.initView();
                        if (context != null) {
                            layoutAgentList.setActivity(context);
                        }
                        // Only the account list gets this extra init call, after the activity is
                        // set.
                        layoutAgentList.init();
                    }

                    // 显示帐号列表, 并更新一下ui
                    if (layoutAgentList != null) {
                        layoutAgentList.setVisibility(View.VISIBLE);
                        layoutAgentList.updateUI();
                    }

                    // 隐藏区服列表
                    if (layoutMultiServerList != null) {
                        layoutMultiServerList.setVisibility(View.INVISIBLE);
                    }
                } else if (layoutType == Constants.LayoutType.MULTI_SERVER_LIST) {
                    // 初始化区服列表(注册回调)
                    if (layoutMultiServerList == null) {
                        layoutMultiServerList = findViewById(R.id.layoutMultiServerList);
                        layoutMultiServerList.setVisibility(View.INVISIBLE);
                        layoutMultiServerList.initView();
                        if (context != null) {
                            layoutMultiServerList.setActivity(context);
                        }
                    }

                    // 隐藏账号列表
                    if (layoutAgentList != null) {
                        layoutAgentList.setVisibility(View.INVISIBLE);
                    }

                    // 显示区服列表, 并更新一下ui
                    if (layoutMultiServerList != null) {
                        layoutMultiServerList.setVisibility(View.VISIBLE);
                        layoutMultiServerList.refreshServerGroupList();
                    }
                } else if (layoutType == LayoutType.SINGLE_SELECT_SERVER) {
                    // 初始化单服列表(注册回调)
                    if (layoutsingleServerList == null) {
                        layoutsingleServerList = findViewById(R.id.layoutSingleServerList);
                        layoutsingleServerList.setVisibility(View.INVISIBLE);
                        layoutsingleServerList.initView();
                        if (context != null) {
                            layoutsingleServerList.setActivity(context);
                        }
                    }

                    // 显示单服列表
                    if (layoutsingleServerList != null) {
                        layoutsingleServerList.setVisibility(View.VISIBLE);
                        layoutsingleServerList.updateUI();
                    }
                } else if (layoutType == LayoutType.SINGLE_SELECT_SERVER2) {
                    // 初始化单服列表(注册回调)
                    if (layoutsingleServerList2 == null) {
                        layoutsingleServerList2 = findViewById(R.id.layoutSingleServerList2);
                        layoutsingleServerList2.setVisibility(View.INVISIBLE);
                        layoutsingleServerList2.initView();
                        if (context != null) {
                            layoutsingleServerList2.setActivity(context);
                        }
                    }

                    // 显示单服列表
                    if (layoutsingleServerList2 != null) {
                        layoutsingleServerList2.setVisibility(View.VISIBLE);
                        layoutsingleServerList2.updateUI();
                    }
                } else if (layoutType == LayoutType.SINGLE_SELECT_SERVER3) {
                    // 初始化单服列表(注册回调)
                    if (layoutSingleServerList3 == null) {
                        layoutSingleServerList3 = findViewById(R.id.layoutSingleServerList3);
                        layoutSingleServerList3.setVisibility(View.INVISIBLE);
                        layoutSingleServerList3.initView();
                        if (context != null) {
                            layoutSingleServerList3.setActivity(context);
                        }
                    }

                    // 显示单服列表
                    if (layoutSingleServerList3 != null) {
                        layoutSingleServerList3.setVisibility(View.VISIBLE);
                        layoutSingleServerList3.updateUI();
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeated level check; on supported platforms DeviceUtil.init is called again for the new
        // configuration before the showing dialog's window attributes are reapplied.
        if (Build.VERSION.SDK_INT < 19) {
            showAlertDialog(Constants.AlertDialogType.EXIT, "本游戏只支持Android 4.4.2以上的版本");
        } else {
            DeviceUtil.init(context);
            resetDialogWindowAttr();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns true only when NetUtil reports type 1; any other value gives false.
     */
    public boolean isWifi() {
        int curNetType = NetUtil.getNetType(context);
        if (curNetType == 1) {
            // 当前wifi联网
            return true;
        }

        return false;
    }

    /**
     * Does nothing unless GlobalStatus.sEnterGame is set. If the file at SoInfo's path exists, it
     * starts AppActivity with CLEAR_TOP and finishes this activity through the application.
     * Otherwise it stores "0" as both the saved so version and so name and shows a retry alert.
     */
    public void enterToGameActivity() {
        if (GlobalStatus.sEnterGame) {
            File f = new File(SoInfo.getInstance().getSoPath());
            if (f != null && f.exists()) {
                // 文件存在, 进入游戏界面
                Intent intent = new Intent(this, AppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                MainApplication.getInstance().finishActivity(this);
            } else {
                // 文件不存在
                SharedPreference.getInstance().setSoVersion(this, "0");
                SharedPreference.getInstance().setSoName(this, "0");

                // The number shown is the ordinal of SO_NOT_EXIST, so reordering the ErrorCode
                // enum changes the code users see.
                String alertContent = "文件更新失败， 错误码：" + Constants.ErrorCode.SO_NOT_EXIST.ordinal();
                showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, alertContent);
            }
        }
    }

    /**
     * Cancels the previous toast before creating a new one, so rapid calls replace the message
     * rather than queue. Unlike the dialog methods, it does not post to the UI thread and runs on
     * the caller's thread.
     */
    public void showToast(String toastContent) {
        if (context != null) {
            if (toastUtil != null) {
                toastUtil.cancel();
                toastUtil = null;
            }
            toastUtil = new ToastUtil(context);
            toastUtil.setMessage(toastContent);
            toastUtil.show();
        }
    }

    /**
     * Reuses one loading dialog and sets its text without hiding other dialogs first; the
     * destroyed and finishing checks keep it from being shown on an activity that is going away.
     */
    public void showLoadingDialog(final String title) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(context);
                    }

                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        loadingDialog.show();
                        loadingDialog.setDialogWindowAttr();
                        loadingDialog.setExplain(title);
                    }
                }
            }
        });
    }

    /**
     * Hides every dialog, then shows the reused resource download dialog. Because this runnable
     * already runs on the UI thread, the nested runOnUiThread calls in hideAllDialog and
     * hideDialog execute immediately, so all hides finish before the show.
     */
    public void showDownloadResourceDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 关闭所有弹框
                hideAllDialog();

                // 显示download弹框
                if (context != null) {
                    if (downloadResourceDialog == null) {
                        downloadResourceDialog = new DownloadDialog(context);
                    }

                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        downloadResourceDialog.show();
                        downloadResourceDialog.setDialogWindowAttr();
                    }
                }
            }
        });
    }

    /**
     * Passes the two text pairs and two progress values through to the dialog in the same order,
     * and only while it is showing, so updates that arrive after it is hidden are dropped.
     */
    public void updateDownloadResourceDialog(final String title1, final String title2,
            final int process1, final String title3, final String title4, final int process2) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 更新Dialog
                if (downloadResourceDialog != null) {
                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        if (downloadResourceDialog.isShowing()) {
                            downloadResourceDialog.update(title1, title2, process1, title3, title4,
                                    process2);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same hide-then-show sequence as showDownloadResourceDialog, applied to the app download
     * dialog.
     */
    public void showDownloadAppDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 关闭所有弹框
                hideAllDialog();

                // 显示download弹框
                if (context != null) {
                    if (downloadAppDialog == null) {
                        downloadAppDialog = new DownloadApkDialog(context);
                    }

                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        downloadAppDialog.show();
                        downloadAppDialog.setDialogWindowAttr();
                    }
                }
            }
        });
    }

    /**
     * Unlike the resource update, this does not check isShowing, so the progress value is also set
     * on a hidden dialog.
     */
    public void updateDownloadAppDialog(final int value) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 更新download弹框进度
                if (downloadAppDialog != null) {
                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        downloadAppDialog.setProcess(value);
                    }
                }
            }
        });
    }

    /**
     * Hides all dialogs, then shows the reused alert with its type and text, and picks the two
     * button labels by type.
     */
    public void showAlertDialog(final AlertDialogType alertType, final String content) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 关闭所有弹框
                hideAllDialog();

                // 显示提示弹框
                if (context != null) {
                    if (customAlertDialog == null) {
                        customAlertDialog = new CustomAlertDialog(context);
                    }

                    if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                        customAlertDialog.show();
                        customAlertDialog.setDialogWindowAttr();
                        customAlertDialog.setAlertType(alertType);
                        customAlertDialog.setContent(content);

                        // Each listed type sets both labels; OK_EXIT puts the cancel text on the
                        // ok button and the confirm text on the cancel button. Any other type
                        // makes no label call here.
                        if (alertType == AlertDialogType.RETRY_DOWNLOAD) {
                            customAlertDialog.setOkAndCancelBtnText("重试", "退出");
                        } else if (alertType == AlertDialogType.EXIT) {
                            customAlertDialog.setOkAndCancelBtnText("确认", "退出");
                        } else if (alertType == AlertDialogType.NULL) {
                            customAlertDialog.setOkAndCancelBtnText("确认", "取消");
                        } else if (alertType == AlertDialogType.OK_EXIT) {
                            customAlertDialog.setOkAndCancelBtnText("取消", "确认");
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides, rather than dismisses, the dialog that matches the constant, so the instance can be
     * shown again. An unmatched value reaches default and does nothing, and nothing is hidden once
     * the activity is destroyed or finishing.
     */
    public void hideDialog(final int dialogType) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    switch (dialogType) {
                        case Constants.DIALOG_ALERT:
                            if (customAlertDialog != null) {
                                customAlertDialog.hide();
                            }
                            break;

                        case Constants.DIALOG_LOADING:
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            break;

                        case Constants.DIALOG_DOWNLOAD_RES:
                            if (downloadResourceDialog != null) {
                                downloadResourceDialog.hide();
                            }
                            break;

                        case Constants.DIALOG_DOWNLOAD_APP:
                            if (downloadAppDialog != null) {
                                downloadAppDialog.hide();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });
    }

    public void hideAllDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog(Constants.DIALOG_ALERT);
                hideDialog(Constants.DIALOG_LOADING);
                hideDialog(Constants.DIALOG_DOWNLOAD_RES);
                hideDialog(Constants.DIALOG_DOWNLOAD_APP);
                // DIALOG_REPAIR has no case in hideDialog, so this call reaches the default
                // branch.
                hideDialog(Constants.DIALOG_REPAIR);
            }
        });
    }

    /**
     * Reapplies window attributes to only one showing dialog, checked in the order app download,
     * alert, resource download, loading; e.g. with both the alert and the loading dialog showing,
     * only the alert is updated.
     */
    public void resetDialogWindowAttr() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    if (downloadAppDialog != null && downloadAppDialog.isShowing()) {
                        downloadAppDialog.setDialogWindowAttr();
                    } else if (customAlertDialog != null && customAlertDialog.isShowing()) {
                        customAlertDialog.setDialogWindowAttr();
                    } else if (downloadResourceDialog != null && downloadResourceDialog.isShowing()) {
                        downloadResourceDialog.setDialogWindowAttr();
                    } else if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.setDialogWindowAttr();
                    }
                }
            }
        });
    }

    /**
     * Cancelling the timer stops the pings; each dialog is dismissed rather than hidden, so its
     * window is removed before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        for (Dialog dialog : new Dialog[] { customAlertDialog, loadingDialog, downloadResourceDialog, downloadAppDialog }) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Exits the app on a second press within 2000 ms and never calls the default back handling.
     * E.g. a press at 10000 stores 10000, and a press at 11500 sees 1500 and exits; a press at
     * 13000 instead sees 3000, resets to 0 and stores 13000 as a new first press. A gap of exactly
     * 2000 clears the stored time without storing the new one, so the next press starts over.
     */
    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        if (curTime - clickBackTime > 2000) {
            clickBackTime = 0;
        }

        if (clickBackTime == 0) {
            clickBackTime = curTime;
        } else if (curTime - clickBackTime < 2000) {
            MainApplication.getInstance().exitApp();
        } else {
            clickBackTime = 0;
        }
    }

    /**
     * The ACTION_DOWN case is empty, so every event goes to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
        }

        return super.onTouchEvent(event);
    }
}
