/*
 * Drives MainActivity to the agent list screen, then checks the tabs, agent rows, favourite star,
 * grouped recent list and search. It ends by checking that choosing an agent moves on to the
 * server list with that agent's list address. It relies on the LauncherTestCase helpers startMain,
 * reachServerList, waitFor, writable and read.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.activity.MainActivity;

import org.junit.Test;

// The agent list, as the common launcher shows it before the server list.
public class AgentListTest extends LauncherTestCase {

    @Test
    public void agentListShowsTabsAgentsFavouritesSearchAndStartsTheServerListStep() throws Exception {
        MainActivity activity = startMain();
        // The test reaches the server list first, then hides it and sets the download step back to
        // AGENT_LIST, which is how it gets to the agent list layout.
        View servers = reachServerList(activity, R.id.layoutSingleServerList2);
        servers.setVisibility(View.INVISIBLE);
        DownloadManager.getInstance().setDownloadStep(DownloadStep.AGENT_LIST);
        View screen = reachServerList(activity, R.id.layoutAgentList);
        // The agent list file must already be in writable storage when the screen is shown.
        assertTrue(writable("AgentList2.xml").exists());

        ListView tabs = screen.findViewById(R.id.ListViewCenter);
        ListView agents = screen.findViewById(R.id.ListViewRight);
        // There should be seven tabs, and tab 0 starts with a single agent.
        waitFor(() -> tabs.getAdapter().getCount() == 7);
        assertEquals("火爆开区", tabs.getAdapter().getItem(0));
        assertEquals(1, agents.getAdapter().getCount());
        assertEquals("神途官方", agents.getAdapter().getItem(0));

        // Clicking tab 1 fills the right list with two agents, and the second one is starred and
        // searched for below.
        tabs.performItemClick(null, 1, 1);
        waitFor(() -> agents.getAdapter().getCount() == 2);
        assertEquals("神途微变", agents.getAdapter().getItem(1));

        agents.getAdapter().getView(1, null, agents).findViewById(R.id.ImageStar).performClick();
        waitFor(() -> true);
        // The star writes the agent with id 1003 into FavoriteAgentList.xml.
        assertTrue(read(writable("FavoriteAgentList.xml")).contains("id=\"1003\""));
        // A freshly built row view shows the star as set, so the state comes from the adapter's
        // data and not from the clicked view.
        assertTrue(agents.getAdapter().getView(1, null, agents).findViewById(R.id.ImageStar).isSelected());
        ExpandableListView recent = screen.findViewById(R.id.ExpandableListViewServer);
        // The starred agent also appears as the first child of group 1 in the expandable list.
        assertEquals("神途微变", recent.getExpandableListAdapter().getChild(1, 0));

        ((EditText) screen.findViewById(R.id.EditTextSearch)).setText("微变");
        // Searching marks the matching row, index 1, as selected and leaves row 0 unselected.
        screen.findViewById(R.id.BtnSearch).performClick();
        waitFor(() -> true);
        assertFalse(agents.getAdapter().getView(0, null, agents).isSelected());
        assertTrue(agents.getAdapter().getView(1, null, agents).isSelected());

        // Clicking row 0 leads to the server list, and sOemURL ends with the agent id 1002.
        agents.performItemClick(null, 0, 0);
        reachServerList(activity, R.id.layoutSingleServerList2);
        assertEquals("http://127.0.0.1:8765/shentu/OemServerList.xml?agent=1002", GlobalStatus.sOemURL);
    }
}
