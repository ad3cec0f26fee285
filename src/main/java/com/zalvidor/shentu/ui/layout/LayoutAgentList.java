/*
 * Builds a three-column server picker. The center column lists seven fixed group titles. The right
 * column lists the agents of the selected group, with favorite toggles and a name search. The left
 * column is an expandable list whose two groups hold recently used and favorite agents.
 * setActivity must run before init, updateUI or any refresh, because each update posts its work
 * through mainActivity.runOnUiThread and is skipped while mainActivity is null. Picking an agent
 * writes its OEM URL and ID into GlobalStatus and sets the download step to OEMSERVERLIST, with
 * agentGroupIndex choosing which AgentList group the right column shows.
 */
package com.zalvidor.shentu.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.AgentListAdapter;
import com.zalvidor.shentu.ui.adapter.LoginListAdapter;
import com.zalvidor.shentu.ui.adapter.RecentLoginListAdapter;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class LayoutAgentList extends RelativeLayout {

    private Context context = null;
    private AgentListAdapter agentListAdapter = null;
    private RecentLoginListAdapter recentListAdapter = null;
    /**
     * Center column adapter; the row at position n selects AgentList group n.
     */
    private LoginListAdapter agentGroupAdataper = null;
    private ExpandableListView expandableListView = null;
    private MainActivity mainActivity = null;
    /**
     * Guards updateUI so its labels and first group selection are set up only once.
     */
    private boolean alreadyUpdateUI = false;
    /**
     * Index of the selected center-column group, shared by the click handlers, search and favorite
     * toggling to look up AgentList data.
     */
    private int agentGroupIndex = 0;

    public LayoutAgentList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this view as root attaches the layout's children to it, which lets
        // initView find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.fragment_agent_list, this);
        initView();
    }

    /**
     * Any activity other than a MainActivity makes this cast throw ClassCastException.
     */
    public void setActivity(Activity activity) {
        mainActivity = (MainActivity) activity;
    }

    public void initView() {
        Button BtnSearch = findViewById(R.id.BtnSearch);
        BtnSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickBtnSearch();
            }

        });

        RelativeLayout leftRelative = findViewById(R.id.InnerLeftRelative);
        // Columns take 0.2, 0.15 and 0.6 of the screen width, 0.95 in total; on a 1920 px wide
        // screen that is 384, 288 and 1152 px.
        setVisibleSize(leftRelative, 0.2, "left");
        RelativeLayout centerRelative = findViewById(R.id.InnerCenterRelative);
        setVisibleSize(centerRelative, 0.15, "center");

        RelativeLayout rightRelative = findViewById(R.id.InnerRightRelative);
        setVisibleSize(rightRelative, 0.6, "right");
        ListView ListViewRight = findViewById(R.id.ListViewRight);
        agentListAdapter = new AgentListAdapter(context);
        ListViewRight.setAdapter(agentListAdapter);
        ListViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAgent(position);
            }
        });

        agentListAdapter.setOnItemBtnClickListener(new AgentListAdapter.onItemBtnListener() {
            @Override
            public void onBtnClick(int position) {
                // Updates the stored favorites for the current group first, then flips the row's
                // star, then rebuilds the favorites child list and re-expands the left groups so
                // the change shows there too.
                DataManager.getInstance().updateFavoriteAgentList(agentGroupIndex, position);
                agentListAdapter.changeFavoriteStatus(position);
                agentListAdapter.notifyDataSetChanged();
                // 刷新收藏列表
                refreshFavoriteList();
                notifyRecentListDataChanged();
            }
        });
        EditText editBox = findViewById(R.id.EditTextSearch);
        editBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        expandableListView = findViewById(R.id.ExpandableListViewServer);
        recentListAdapter = new RecentLoginListAdapter(context);
        expandableListView.setAdapter(recentListAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                selectAgent(groupPosition, childPosition);
                // Returning true consumes the click so the expandable list does not handle it
                // further.
                return true;
            }

        });

        ListView listViewCenter = findViewById(R.id.ListViewCenter);
        agentGroupAdataper = new LoginListAdapter(context);
        listViewCenter.setAdapter(agentGroupAdataper);
        listViewCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAgentGroup(position);
            }
        });
    }

    private void setVisibleSize(View v, double scale, String tip) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // While the screen width has not been measured (0), the widths from the XML layout are
        // kept.
        if (DeviceUtil.sPixelWidth == 0) {
            return;
        }

        double width = DeviceUtil.sPixelWidth * scale;
        // The cast truncates, for example 1080 × 0.15 = 162.0 gives 162 px.
        params.width = (int) width;

        v.setLayoutParams(params);

    }

    public void init() {
        if (null != mainActivity) {
            if (null != agentGroupAdataper) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Title order fixes the group index, so the first title maps to AgentList
                        // group 0.
                        agentGroupAdataper.addTitle("火爆开区");
                        agentGroupAdataper.addTitle("即将开区");
                        agentGroupAdataper.addTitle("刚刚开区");
                        agentGroupAdataper.addTitle("今日即将开区");
                        agentGroupAdataper.addTitle("今日已开区");
                        agentGroupAdataper.addTitle("未来开区");
                        agentGroupAdataper.addTitle("历史开区");

                        agentGroupAdataper.notifyDataSetChanged();
                    }
                });
            }

            if (null != recentListAdapter) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Group 0 holds recent logins and group 1 favorites; selectAgent,
                        // refreshAgentList and refreshFavoriteList rely on these positions.
                        recentListAdapter.addGroupItem("最近登录");
                        recentListAdapter.addGroupItem("我的收藏");
                        recentListAdapter.notifyDataSetChanged();
                    }
                });
            }

        }
    }

    public void updateUI() {
        // Only the first call sets the version labels and selects the first group; later calls do
        // nothing.
        if (!alreadyUpdateUI) {
            final TextView TextVersionCode = findViewById(R.id.LabelAppVersion);
            TextVersionCode.setText("App v" + AppInfo.getInstance().getVersionName());
            final TextView TextSoVersion = findViewById(R.id.LabelSoVersion);
            final String soName = SoInfo.getInstance().getName();
            TextSoVersion.setText("Nav v" + soName);
            refreshAgentGroupList();
        }
        alreadyUpdateUI = true;
    }

    private void selectAgentGroup(final int index) {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentGroupAdataper.setSelectItem(index);
                    agentGroupAdataper.notifyDataSetChanged();
                    agentGroupIndex = index;
                    // Already on the UI thread here, so runOnUiThread inside refreshAgentList runs
                    // its body at once and the right list is rebuilt before it is scrolled back to
                    // the top.
                    refreshAgentList();
                    ListView listView = findViewById(R.id.ListViewRight);
                    listView.setSelection(0);
                    agentListAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    private void selectAgent(final int groupPosition, final int childPosition) {
        if (null != mainActivity) {

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Agent agent = null;
                    // The group position chooses the source list: 0 reads recent logins and 1
                    // reads favorites, with childPosition indexing into that list.
                    if (groupPosition == 0) {
                        agent = RecentLoginAgentList.getInstance().getArrayList().get(childPosition);
                        if (null == agent) {
                            return;
                        }
                    } else if (groupPosition == 1) {
                        agent = FavoriteAgentList.getInstance().getArrayList().get(childPosition);
                        if (null == agent) {
                            return;
                        }
                    }
                    GlobalStatus.sOemURL = agent.getOemUrl();
                    GlobalStatus.sGameID = agent.getID();
                    // Unlike the right-column path, this one also records the current group in
                    // AgentList.curGroupIndex.
                    AgentList.getInstance().curGroupIndex = agentGroupIndex;
                    DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
                    recentListAdapter.setSelectItem(groupPosition, childPosition);
                    recentListAdapter.notifyDataSetChanged();

                }
            });
        }
    }

    public void selectAgent(final int selectIndex) {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Adapter rows are added in the same order as this group's agents in
                    // refreshAgentList, so row i maps to agent i; a missing group makes the click
                    // do nothing.
                    ArrayList<Agent> agentList = AgentList.getInstance().getArrayList(agentGroupIndex);
                    if (null == agentList) {
                        return;
                    }
                    final Agent agent = agentList.get(selectIndex);
                    if (null == agent) {
                        return;
                    }
                    GlobalStatus.sOemURL = agent.getOemUrl();
                    GlobalStatus.sGameID = agent.getID();
                    DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
                    agentListAdapter.setSelectItem(selectIndex);
                    agentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void notifyRecentListDataChanged() {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every group is expanded so both the recent and favorite children stay
                    // visible after their data changes.
                    for (int i = 0; i < recentListAdapter.getGroupCount(); i++) {
                        expandableListView.expandGroup(i);
                    }
                    recentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void refreshAgentGroupList() {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resets the selection to the first group and rebuilds the right column for
                    // it.
                    agentGroupAdataper.setSelectItem(0);
                    agentGroupAdataper.notifyDataSetChanged();
                    agentGroupIndex = 0;
                    refreshAgentList();
                }
            });
        }
    }

    public void refreshAgentList() {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuilds the names under group 0 from the recent login list, then refreshes
                    // the favorites and re-expands both groups.
                    List<String> list = new ArrayList<String>();

                    ArrayList<Agent> recentAgentList = RecentLoginAgentList.getInstance().getArrayList();
                    for (int i = 0; i < recentAgentList.size(); i++) {
                        list.add(recentAgentList.get(i).getName());
                    }
                    recentListAdapter.addChildItem(0, list);
                    recentListAdapter.notifyDataSetChanged();

                    refreshFavoriteList();
                    notifyRecentListDataChanged();

                    // The right column is cleared before the null check, so a group with no list
                    // leaves it empty.
                    agentListAdapter.clear();
                    agentListAdapter.notifyDataSetChanged();
                    ArrayList<Agent> agentList = AgentList.getInstance().getArrayList(agentGroupIndex);
                    if (null == agentList) {
                        return;
                    }
                    for (int i = 0; i < agentList.size(); i++) {
                        final String name = agentList.get(i).getName();
                        final String desc = agentList.get(i).getDesc();
                        boolean isFavorite = false;
                        // An agent counts as a favorite when its ID matches any stored favorite's
                        // ID. The inner loop stops at the first match, so with 50 agents and 10
                        // favorites it makes at most 500 comparisons.
                        for (int j = 0; j < FavoriteAgentList.getInstance().getArrayList().size(); j++) {
                            String gameID = FavoriteAgentList.getInstance().getArrayList().get(j).getID();
                            if (gameID.equals(agentList.get(i).getID())) {
                                isFavorite = true;
                                break;
                            }
                        }
                        final boolean isNew = agentList.get(i).getIsNew();
                        final boolean isHot = agentList.get(i).getIsHot();
                        // The favorite flag computed here is what the row's star button later
                        // flips through changeFavoriteStatus.
                        agentListAdapter.addItem(name, agentList.get(i).getStartTime(), desc, isFavorite, isNew, isHot);
                    }
                    agentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void refreshFavoriteList() {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<String> mList = new ArrayList<String>();
                    ArrayList<Agent> favoriteAgentList = FavoriteAgentList.getInstance().getArrayList();
                    for (int i = 0; i < favoriteAgentList.size(); i++) {
                        mList.add(favoriteAgentList.get(i).getName());
                    }
                    // Group 1's children are replaced by the current favorite names, in stored
                    // order.
                    recentListAdapter.addChildItem(1, mList);
                    recentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void clickBtnSearch() {
        if (null != mainActivity) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditText editBox = findViewById(R.id.EditTextSearch);
                    // Surrounding spaces are trimmed, and an empty query does nothing.
                    final String searchStr = editBox.getText().toString().trim();
                    if (searchStr.isEmpty()) {
                        return;
                    }
                    // Stays -1 until a match is found; with names S1, S13 and S3, searching 3
                    // stops at index 1, the first case-sensitive substring match.
                    int index = -1;
                    ArrayList<Agent> agentList = AgentList.getInstance().getArrayList(agentGroupIndex);
                    for (int i = 0; i < agentList.size(); i++) {
                        final String name = agentList.get(i).getName();
                        if (name.contains(searchStr)) {
                            Tools.log("find agent = " + i + " name " + name);
                            index = i;
                            break;
                        }
                    }
                    // A match is only highlighted and scrolled to. It does not call selectAgent,
                    // so GlobalStatus and the download step stay unchanged, and no match leaves
                    // the list as it was.
                    if (index != -1) {
                        agentListAdapter.setSelectItem(index);
                        agentListAdapter.notifyDataSetChanged();

                        final ListView listView = findViewById(R.id.ListViewRight);
                        if (null != listView) {
                            listView.smoothScrollToPosition(index);
                        }
                        agentListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

}
