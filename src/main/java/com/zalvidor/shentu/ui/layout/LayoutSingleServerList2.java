/*
 * A server-selection screen for an Android RelativeLayout that fills three adapters and writes the
 * chosen server into the static fields of GlobalStatus. The three adapters hold the server groups,
 * the servers of the selected group, and up to three recent logins, read from OEMServerList and
 * RecentLoginServerList. The constructor inflates the layout and wires listeners, setActivity
 * supplies the MainActivity used for toasts and dialogs, and updateUI fills the labels and runs
 * initInfo to make a first selection. Picking a group, a server or a recent login resets
 * sServerID, stores the new choice, then calls DataManager.initResourcePath and
 * DownloadManager.changeServerID. The start button checks the agreement box and that choice before
 * handing over to the download step.
 */
package com.zalvidor.shentu.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.ServerGroupList2Adapter;
import com.zalvidor.shentu.ui.adapter.ServerList2Adapter;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayoutSingleServerList2 extends RelativeLayout {

    /**
     * Kept from the constructor so initView can build the three adapters with it.
     */
    private Context context;

    private ImageButton btnShowServerlist;
    private Button btnShowNotice;
    private Button btnContactUs;
    private Button btnStartGame;

    private RelativeLayout layoutTop;
    private RelativeLayout layoutBottom;
    private RelativeLayout layoutSelectServer;
    /**
     * Made visible by showNotice and invisible by hideNotice; its text is filled in updateUI.
     */
    private RelativeLayout layoutNotice;          //公告

    /**
     * Row positions here are passed straight to selectServerGroup as indexes into
     * OEMServerList.getServerGroups().
     */
    private ServerGroupList2Adapter serverGroupListAdapter;
    /**
     * Shows the servers of the group at selectServerGroupIndex; a selected item of -1 means no
     * server cell is highlighted.
     */
    private ServerList2Adapter serverListAdapter;
    /**
     * Shows at most three recent logins, one row per list entry, so a row position equals the
     * index into RecentLoginServerList.
     */
    private ServerList2Adapter loginListAdapter;

    /**
     * Stays null until setActivity is called; most uses in clickStartGameBtn check it first.
     */
    private MainActivity mainActivity;
    /**
     * Starts at 0 by Java default, so refreshServerList reads group 0 until a group is picked;
     * selectServer turns -1 into 0.
     */
    private int selectServerGroupIndex;

    /**
     * Counts ACTION_DOWN taps for the five-tap gesture in onTouchEvent; touchTime of 0 means no
     * tap is being timed.
     */
    private int touchCount;
    private long touchTime;

    /**
     * Any exception during inflate or initView is logged and swallowed, so the view still
     * constructs but fields set after the failing step stay null.
     */
    public LayoutSingleServerList2(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        touchCount = 0;
        touchTime = 0;

        try{
            LayoutInflater.from(context).inflate(R.layout.fragment_single_server_list2,this);
            initView();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
   }

    /**
     * Decodes a raw resource into a drawable; decodeStream returns null on data it cannot decode,
     * and that null is still wrapped in the returned drawable.
     */
    @SuppressWarnings("deprecation")
    public BitmapDrawable getBitMap(int imageId) {
        BitmapFactory.Options opt= new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory at the cost
        // of alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        Bitmap bm = null;
        // try-with-resources closes the stream; an IOException from closing is only logged.
        try (InputStream is = getResources().openRawResource(imageId)) {
            bm = BitmapFactory.decodeStream(is,null,opt);
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
        }
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        return bd;
    }

    /**
     * Must run after inflate, because every findViewById here searches the inflated children; the
     * adapters start empty and are filled later through updateUI and initInfo.
     */
    public void initView() {

        ImageView imageView8 = findViewById(R.id.imageView8);
        ImageView imageView9 = findViewById(R.id.imageView9);

        layoutSelectServer = findViewById(R.id.LayoutSelectServer);
        layoutNotice = findViewById(R.id.LayputNotice);
        layoutTop = findViewById(R.id.LayoutTop);
        layoutBottom = findViewById(R.id.LayoutBottom);
        btnShowServerlist = findViewById(R.id.ImageBtnLastServer);
        // Opening the panel also hides the start button, see showServerList.
        btnShowServerlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServerList();
            }
        });

        Button btnClose = findViewById(R.id.BtnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnShowNotice = findViewById(R.id.BtnNotice);
        btnShowNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotice();
            }
        });

        Button btnCloseNotice = findViewById(R.id.BtnCloseNotice);
        btnCloseNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNotice();
            }
        });

        //联系我们
        btnContactUs = findViewById(R.id.btnContactUs);
        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap rather than reused.
                final ServiceCenterDialog serviceCenterDialog = new ServiceCenterDialog(getContext());
                serviceCenterDialog.setDialogWindowAttr();
                serviceCenterDialog.show();
            }
        });

        btnStartGame = findViewById(R.id.BtnStartGame);
        btnStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartGameBtn();
            }
        });

        // Both start buttons go through the same checks in clickStartGameBtn.
        Button btnStartGame2 = findViewById(R.id.BtnStartGame2);
        btnStartGame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartGameBtn();
            }
        });

        ListView listViewServerGroup = findViewById(R.id.ListViewCenter);

        serverGroupListAdapter = new ServerGroupList2Adapter(context);
        listViewServerGroup.setAdapter(serverGroupListAdapter);
        serverGroupListAdapter.clear();
        listViewServerGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectServerGroup(position);
            }
        });

        GridView gridViewBottom = findViewById(R.id.GridViewBottom);
        serverListAdapter = new ServerList2Adapter(context);
        gridViewBottom.setAdapter(serverListAdapter);
        serverListAdapter.clear();
        gridViewBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectServer(position);
            }
        });
        // A transparent selector removes the default press highlight; the chosen cell is tracked
        // through setSelectItem instead.
        gridViewBottom.setSelector(new ColorDrawable(0)); //滑动背景透明

        GridView gridViewTop = findViewById(R.id.GridViewTop);
        loginListAdapter = new ServerList2Adapter(context);
        gridViewTop.setAdapter(loginListAdapter);
        loginListAdapter.clear();
        gridViewTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectRecentloginServer(position);
            }
        });
        gridViewTop.setSelector(new ColorDrawable(0));   //滑动背景透明

        TextView tUserProtocol = findViewById(R.id.LabelUserProtocol2);
        // Html.fromHtml renders the two font tags so the agreement text and the protocol name get
        // different colours; tapping the label opens the protocol dialog.
        tUserProtocol.setText(Html.fromHtml("<font color='#e6e5e3'>我已经详细阅读并同意</font><font color='#fecb3c'>游戏用户服务协议</font>"));
        tUserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
                userProtocolDialog.setDialogWindowAttr();
                userProtocolDialog.show();
            }
        });

        CheckBox cb = findViewById(R.id.CheckBoxUserProtocol2);
        // Starts checked; clickStartGameBtn refuses to start while it is unchecked.
        cb.setChecked(true);
    }

    /**
     * Switches the four main buttons on or off together.
     */
    private void setBtnEnable(boolean enable) {
        btnStartGame.setEnabled(enable);
        btnShowServerlist.setEnabled(enable);
        btnShowNotice.setEnabled(enable);
        btnContactUs.setEnabled(enable);
    }

    /**
     * The cast throws ClassCastException if the host activity is not a MainActivity.
     */
    public void setActivity(Activity activity) {
        mainActivity = (MainActivity) activity;
    }

    public void showServerList() {
        btnStartGame.setVisibility(View.INVISIBLE);
        layoutSelectServer.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables the notice and contact buttons, which setBtnEnable(false) would have disabled,
     * and shows the start button again.
     */
    public void hideServerList() {
        layoutSelectServer.setVisibility(View.INVISIBLE);
        btnShowNotice.setEnabled(true);
        btnContactUs.setEnabled(true);
        btnStartGame.setVisibility(View.VISIBLE);
    }

    public void showNotice() {
        layoutNotice.setVisibility(View.VISIBLE);
    }

    public void hideNotice() {
        layoutNotice.setVisibility(View.INVISIBLE);
    }

    /**
     * Order matters: initInfo first resets and picks a default selection, then the first recent
     * login overrides the displayed server, and only then is the panel shown. If the recent list
     * is null the method returns early, so neither the panel nor the agreement dialog appears. The
     * cast to Activity requires the view to sit in an Activity context.
     */
    public void updateUI() {
        TextView textVersionCode = findViewById(R.id.LabelAppVersion);
        textVersionCode.setText("App v" + AppInfo.getInstance().getVersionName());

        // 显示核心库版本
        TextView textSoVersion = findViewById(R.id.LabelSoVersion);
        String soName = SoInfo.getInstance().getName();
        textSoVersion.setText("Nav v" + soName);

        //运营公告
        TextView textNotice = findViewById(R.id.TextNotice);
        String noticeMsg = OEMServerList.getInstance().getMapInfo("notice");
        textNotice.setText(noticeMsg);

        initInfo();

        if (RecentLoginServerList.getInstance().hasRecentServer() == true) {
            ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
            if (loginList == null)
                return;

            // Integer.parseInt throws NumberFormatException if the stored ServerID is missing or
            // not numeric.
            int serverId = Integer.parseInt(loginList.get(0).get("ServerID"));
            String serverName = loginList.get(0).get("ServerName");
            updateWillLoginServer(serverId, serverName);
        }

        showServerList();
        //同意服务协议
        final boolean isAccpted = SharedPreference.getInstance().getAccptUserProtocol((Activity) getContext());
        if (!isAccpted) {
            final UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
            userProtocolDialog.setDialogWindowAttr();
            userProtocolDialog.show();
        }
    }

    /**
     * Clears sServerID, rebuilds all three lists, clears the recent-login highlight, then selects
     * recent entry 0 if one exists, otherwise group 0, so some server is chosen whenever data
     * allows.
     */
    public void initInfo()
    {
        GlobalStatus.sServerID = 0;

        refreshServerGroupList();
        refreshServerList();
        refreshRecentLoginList();

        loginListAdapter.setSelectItem(-1);
        loginListAdapter.notifyDataSetChanged();

        if (RecentLoginServerList.getInstance().hasRecentServer() == true)
            selectRecentloginServer(0);
        else
            selectServerGroup(0);
    }

    /**
     * Returns silently when the id is unknown, leaving the labels and GlobalStatus unchanged.
     * Otherwise a status of 0 shows the normal label, 1 the full label, and any other value, for
     * example 2, the maintenance label. sServerID is taken from server.getAreaId(), not from the
     * passed id, before the resource path and download manager are refreshed.
     */
    private void updateWillLoginServer(int serverID, String name) {
        Server server = OEMServerList.getInstance().getServerById(serverID);
        if (server == null)
            return;
        TextView text = findViewById(R.id.LabelServerName);
        TextView textStatus = findViewById(R.id.LabelServerStatus);
        ImageView view = findViewById(R.id.ImageServerStatus);
        text.setText(name);
        if (server.getStatus() == 0) {
            textStatus.setText("正常");
            textStatus.setTextColor(getResources().getColor(R.color.colorFont9));
        } else if (server.getStatus() == 1) {
            textStatus.setText("爆满");
            textStatus.setTextColor(getResources().getColor(R.color.colorFont8));
        } else {
            textStatus.setText("维护");
            textStatus.setTextColor(getResources().getColor(R.color.colorFont));
        }

        GlobalStatus.sServerID = server.getAreaId();
        GlobalStatus.sServerName = name;
        GlobalStatus.sResourceType = server.getResType();

        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();
    }

    /**
     * Clearing first means repeated calls never duplicate rows; the highlight always goes back to
     * row 0.
     */
    public void refreshServerGroupList() {
        if (serverGroupListAdapter != null ) {
            serverGroupListAdapter.clear();
            ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
            for (int i = 0; i < serverGroups.size(); i++) {
                ServerGroup serverGroup = serverGroups.get(i);
                if (serverGroup != null) {
                    serverGroupListAdapter.addTitle(serverGroup.getName());
                }
            }

            serverGroupListAdapter.setSelectItem(0);
            serverGroupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The server grid is emptied and sServerID and sGameID are reset before anything new is
     * chosen. A group with no servers therefore leaves sServerID at 0, and start then asks the
     * user to pick a server. The group's app id is stored only when the index is inside the group
     * list.
     */
    public void selectServerGroup(int selectIndex) {

        if (serverGroupListAdapter.getCount() >= selectIndex) {
            //选中当前区服
            serverGroupListAdapter.setSelectItem(selectIndex);
            serverGroupListAdapter.notifyDataSetInvalidated();

            //清空右侧列表
            serverListAdapter.clear();
            serverListAdapter.notifyDataSetChanged();

            GlobalStatus.sServerID   = 0;
            GlobalStatus.sGameID     = "";
            selectServerGroupIndex = selectIndex;

            ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
            if (serverGroups != null && serverGroups.size() > selectIndex) {
                //记录下当前区服的appid
                ServerGroup sGroup = serverGroups.get(selectIndex);
                if (sGroup != null) {
                    GlobalStatus.sGroupAppID = sGroup.getAppID();
                }
            }

            //返回区服Server列表
            refreshServerList();

            //选中Server列表中的第一个
            selectServer(0);
        }
    }

    /**
     * Rebuilds the grid for selectServerGroupIndex and selects the first server when there is one;
     * a null list leaves the grid cleared without a notify.
     */
    public void refreshServerList() {

        if (serverListAdapter != null) {
            serverListAdapter.clear();

            List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(selectServerGroupIndex);
            if (servers != null) {
                for(int j = 0; j < servers.size(); j++) {
                    Server server = servers.get(j);
                    serverListAdapter.addTitle(server.getName(),server.getIsNew(),server.getStatus(),server.getIsRecommand());
                }

                serverListAdapter.notifyDataSetChanged();

                if (servers.size() >0)
                    selectServer(0);
            }
        }
    }

    /**
     * sServerID is zeroed first, so an out-of-range index leaves no server chosen while the
     * highlight and resource refresh below still run. The globals are set from the server even
     * when updateWillLoginServer returned early because its lookup by area id failed. Clicking
     * start then treats that id as merged.
     */
    public void selectServer(int index) {
        GlobalStatus.sServerID   = 0;
        List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(selectServerGroupIndex);
        if (servers != null && servers.size() > index) {
            Server server = servers.get(index);
            if (server == null)
                return;

            //更新将要登入的服务器区服
            String serverName  = server.getName();
            updateWillLoginServer(server.getAreaId(), serverName);

            GlobalStatus.sServerID = server.getAreaId();
            GlobalStatus.sServerName = server.getName();

            //更新美术资源类型
            GlobalStatus.sResourceType = server.getResType();
        }

        // -1 is mapped to 0 so setSelectItem below always gets a real group row.
        if (selectServerGroupIndex == -1) {
            selectServerGroupIndex = 0;
        }

        //选中当前区服
        serverGroupListAdapter.setSelectItem(selectServerGroupIndex);
        serverGroupListAdapter.notifyDataSetInvalidated();

        //设置资源路径并且启动网络资源库
        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();

        //清空登录选中
        serverListAdapter.setSelectItem(index);
        serverListAdapter.notifyDataSetChanged();

        loginListAdapter.setSelectItem(-1);
        loginListAdapter.notifyDataSetChanged();

    }

    /**
     * If the stored list is null the adapter is not cleared and keeps its old rows. Every entry is
     * parsed, but only indexes 0 to 2 get rows. Example: entries [known A, unknown B, known C]
     * give rows A with its real flags, B with status 2 and no flags, and C.
     */
    public void refreshRecentLoginList() {
        ArrayList<Map<String, String>> loginServerList = RecentLoginServerList.getInstance().getArrayList();
        if (loginServerList != null) {
            loginListAdapter.clear();
            for(int i = 0; i < loginServerList.size(); i++) {
                int serverId = Integer.parseInt(loginServerList.get(i).get("ServerID"));

                //获取服务器状态
                Server server = OEMServerList.getInstance().getServerById(serverId);
                if (server != null && i < 3) { //只显示前三项登入服务器
                    loginListAdapter.addTitle(loginServerList.get(i).get("ServerName"),server.getIsNew(),server.getStatus(),server.getIsRecommand());
                } else if (i < 3) { // 已合并的区也占一项, 与最近登录列表的下标一致
                    loginListAdapter.addTitle(loginServerList.get(i).get("ServerName"),false,2,false);
                }
            }
            loginListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * sServerID comes straight from the stored ServerID, not from an area id, and sResourceType
     * starts empty so an unknown server leaves it empty. Labels are not updated here; updateUI
     * does that for entry 0. An index past the list end only performs the two resets.
     */
    public void selectRecentloginServer(int index) {

        ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
        if (loginList != null) {
            GlobalStatus.sServerID   = 0;
            GlobalStatus.sResourceType = "";

            if (index < loginList.size()) {
                int serverId = Integer.parseInt(loginList.get(index).get("ServerID"));
                GlobalStatus.sServerID = serverId;
                GlobalStatus.sServerName = loginList.get(index).get("ServerName");

                //通过选择的serverid更新服务器资源类型
                Server server = OEMServerList.getInstance().getServerById(serverId);
                if (server != null) {
                    //更新美术资源类型
                    GlobalStatus.sResourceType = server.getResType();

                    // The group is found by the server's group id, not by a list position, so
                    // sGroupAppID follows the server wherever its group sits.
                    int serverGroupID = server.getGroupId();
                    ServerGroup serverGroup = OEMServerList.getInstance().getServerGroupById(serverGroupID);
                    if (serverGroup != null) {
                        GlobalStatus.sGroupAppID = serverGroup.getAppID();
                    }
                }

                // 设置资源路径并且启动网络资源库
                DataManager.getInstance().initResourcePath();
                DownloadManager.getInstance().changeServerID();

                loginListAdapter.setSelectItem(index);
                loginListAdapter.notifyDataSetChanged();

                //清空右侧列表选中
                serverListAdapter.setSelectItem(-1);
                serverListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Three checks run in order: the agreement box, a non-zero sServerID, then the server lookup.
     */
    public void clickStartGameBtn() {
        //验证同意服务条款
        CheckBox cb = findViewById(R.id.CheckBoxUserProtocol2);
        if (!cb.isChecked()) {
            mainActivity.showToast("请勾选同意下方的服务协议，才可进入游戏哦");
            return;
        }

        if (GlobalStatus.sServerID == 0) {
            if (mainActivity != null) {
                mainActivity.showToast("请先选择一个游戏版本");
            }
            return;
        }

        Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        // An unknown id is taken to mean the server was merged: the recent entry is deleted and
        // the recent grid is rebuilt before the alert, so the stale row disappears.
        if (server == null) {
            DataManager.getInstance().deleteRecentServer();
            refreshRecentLoginList();

            if (mainActivity != null) {
                mainActivity.showAlertDialog(Constants.AlertDialogType.NULL, "该区已经被合并至其他区，请重新选区");
            }
        } else {
            // sEnterGame is set and the selection and bottom layouts are hidden before the
            // download step moves to UPDATEINFO and the dialog is opened with both progress values
            // at 0.
            GlobalStatus.sEnterGame = true;
            Tools.log("server id = " + GlobalStatus.sServerID + " name = " + GlobalStatus.sServerName);
            layoutSelectServer.setVisibility(View.INVISIBLE);
            layoutBottom.setVisibility(View.INVISIBLE);
            DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);
            if (mainActivity != null) {
                mainActivity.showDownloadResourceDialog();
                mainActivity.updateDownloadResourceDialog("正在下载版本文件", "进度：", 0, "更新阶段：更新官方资料", "进度：", 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long curTime = System.currentTimeMillis();
                // touchTime of 0 sends the first tap to the else branch, which raises touchCount
                // from 0 to 1.
                if ((curTime - touchTime) >= 2000 && touchTime != 0) { // 设置2秒连点
                    touchCount = 1;
                    touchTime = curTime;
                } else {
                    touchCount++;
                    touchTime = curTime;
                }
                if (touchCount >= 5) {
                    // Both counters reset so the next tap starts a new sequence.
                    touchCount = 0;
                    touchTime = 0;
                    //连续点击5次 切换测试服显示
                    boolean showTestServer = OEMServerList.getInstance().getShowTestSerever();
                    OEMServerList.getInstance().setShowTestSerever(!showTestServer);

                    // After the flag flips, the group list is rebuilt and group 0 with its first
                    // server is selected.
                    refreshServerGroupList();
                    selectServerGroup(0);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }
}
