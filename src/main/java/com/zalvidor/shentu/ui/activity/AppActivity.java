/*
 * Cocos2d-x game activity that registers itself with MainApplication when created, then loads the
 * native library, initialises PlatformSDK and starts listening for battery changes. The library
 * path comes from SoInfo, or from TestSoInfo when the server selected in GlobalStatus has a client
 * number other than "0". The load outcome is stored in MainApplication's load flag. Battery
 * broadcasts become a percentage and a charging flag for PlatformSDK, and onDestroy unregisters
 * the receiver.
 */
package com.zalvidor.shentu.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.util.Tools;

import org.cocos2dx.lib.Cocos2dxActivity;

// 游戏界面
public class AppActivity extends Cocos2dxActivity {

    // 电量变化
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Scales the raw level to 0-100: level 45 of scale 50 gives 90, and integer division
            // drops any fraction.
            PlatformSDK.setBatteryLevel(level * 100 / scale);
            // A full battery also counts as charging.
            PlatformSDK.setBatteryIsCharging(status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);

        loadNativeLibrary();

        PlatformSDK.init(this);

        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    // 加载下载的原生so, 测试服(clientverno不为0)加载测试so
    private void loadNativeLibrary() {
        String soPath = SoInfo.getInstance().getSoPath();
        Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (server != null && !server.getClientNo().equals("0")) {
            soPath = TestSoInfo.getInstance().getSoPath();
        }
        // Catches Throwable because a failed System.load raises UnsatisfiedLinkError, an Error
        // that catching Exception would miss; the activity goes on either way.
        try {
            System.load(soPath);
            MainApplication.getInstance().setLoadSo(true);
        } catch (Throwable e) {
            Tools.log("load so failure: " + soPath);
            Tools.printExceptionInfo(e);
            MainApplication.getInstance().setLoadSo(false);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
}
