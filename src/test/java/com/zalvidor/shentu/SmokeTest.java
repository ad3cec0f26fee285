package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.R;

import org.junit.Test;

public class SmokeTest extends LauncherTestCase {
    @Test
    public void reachesServerList() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        final MainActivity activity = startMain();
        waitFor(() -> activity.findViewById(R.id.layoutSingleServerList2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSingleServerList2).getVisibility());
    }
}
