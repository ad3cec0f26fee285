/*
 * Bridges a Cocos2d-x game to Android services through static methods that native code can call
 * directly. `init` must run first: it sets up the payment and sharing delegates and stores the
 * activity, which most later methods use for context, clipboard, broadcasts and intents. Payment
 * and sharing requests go to delegates chosen by an integer platform code. Battery state is stored
 * in static fields by setters and read back by getters. Results flow back to native code through
 * the `native` callback methods at the end of the class.
 */
package com.zalvidor.shentu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalvidor.shentu.constants.PayPlatformType;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.sdk.ali.AliPayActivity;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.NetUtil;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.wxapi.WechatDelegate;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PlatformSDK {
    /**
     * Assigned only in `init`. Methods that dereference it throw NullPointerException if they are
     * called before `init`.
     */
    private static Cocos2dxActivity cocosActivity;

    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The delegates are initialised before the cast. An activity that is not a Cocos2dxActivity
     * therefore throws ClassCastException only after both delegates already hold it.
     */
    public static void init(Activity activity) {
        WechatDelegate.init(activity);

        AliPayActivity.init(activity);

        cocosActivity = (Cocos2dxActivity)activity;
    }

    /**
     * Compares the code against each enum's value in turn. A code that matches none of them does
     * nothing and produces no result callback.
     */
    public static void pay(int payPlat, String orderInfo) {
        if(payPlat == PayPlatformType.WECHAT.value()) {
            Tools.log("wx wft h5");
            WechatDelegate.wftPay(orderInfo);
        } else if(payPlat == PayPlatformType.ALIPAY.value()){
            AliPayActivity.pay(orderInfo);
        } else if(payPlat == PayPlatformType.WECHAT_MINI.value()) {
            Tools.log("wx mini programe");
            WechatDelegate.miniPay(orderInfo);
        } else if(payPlat == PayPlatformType.WECHAT_NOW_PAY_WAP.value()) {
            Tools.log("wx now pay wap");
            WechatDelegate.nowWapPay(orderInfo);
        }
    }

    public static void wxSignIn () {
        WechatDelegate.signIn();
    }

    public static void wxShareText(int senceType, String text) {
        WechatDelegate.shareText(senceType, text);
    }

    public static void wxShareCapture(int senceType, String path) {
        WechatDelegate.shareCapture(senceType, path);
    }

    public static void wxShareWebpage(int senceType, String url, String title, String desc) {
        WechatDelegate.shareWebpage(senceType, url, title, desc);
    }

    /**
     * Only the one platform type checks whether its app is installed. Every other code, including
     * unknown ones, reports true.
     */
    public static boolean hasPayPlatform(int payPlat) {
        if(payPlat == PayPlatformType.WECHAT.value()) {
            return WechatDelegate.isWXAppInstalled();
        }

        return true;
    }

    /**
     * Copies the file into a folder named after the app on external storage, using the current
     * time in milliseconds as the file name. It then broadcasts a media-scan intent so the copy is
     * indexed. Returns true only when the copy exists afterwards. A missing source returns false
     * without copying, and any exception is logged and also yields false.
     */
    public static boolean saveImageToSystemMedia(String scrPath) {
        boolean isSuccess = false;
        try{
            File sourceFile = new File(scrPath);
            if(sourceFile.exists()) {
                String destPath = Environment.getExternalStorageDirectory() + "/" + AppInfo.getInstance().getAppName() + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                FileUtil.saveFile(scrPath, destPath);

                File destFile = new File(destPath);
                if(destFile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile));
                    cocosActivity.sendBroadcast(intent);

                    isSuccess = true;
                }
            }
        } catch (Exception ex) {
            Tools.printExceptionInfo(ex);
        }

        return isSuccess;
    }

    /**
     * Prefers the telephony device id and falls back to the Android ID only when that id is null.
     * The result can still be null when the Android ID is null or is the excluded value. "unknown"
     * is returned only when reading the Android ID throws.
     */
    public static String getUUID() {
        TelephonyManager tm = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService (Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if(deviceId == null) {
            try {
                String androidId = Settings.Secure.getString(cocosActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                // skip the well-known shared Android ID
                if(!"9774d56d682e549c".equals(androidId)) {
                    deviceId = androidId;
                }
            } catch (Exception e) {
                deviceId = "unknown";
            }
        }
        return deviceId;
    }

    public static String getMacAddress() {
        String macAddress = "";

        return macAddress;
    }

    /**
     * Example: with no Bluetooth adapter the middle part is empty, giving "MAKER::MODEL".
     */
    public static String  getDeviceType() {
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        String name= myDevice == null ? "" : myDevice.getName();

        String deviceType = Build.MANUFACTURER +":"+ name+":"+ Build.MODEL;

        Tools.log("device type = " + deviceType);

        return deviceType;
    }

    public static boolean isWifiConnected() {
        int iType = NetUtil.getNetType(cocosActivity.getBaseContext());
        // Treats only the value 1 from NetUtil as a Wi-Fi connection.
        return iType == 1;
    }

    public static int getNetSignalLevel() {
        // Returned unchanged when not on Wi-Fi, or when the connection info has no BSSID.
        int iLevel = 5;

        if(isWifiConnected()) {
            WifiManager wifiManager = (WifiManager)cocosActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getBSSID() != null) {
                // With 6 levels the result falls in 0 to 5, so the default of 5 equals the highest
                // level.
                iLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 6);
            }

        }

        return iLevel;
    }

    /**
     * Both fields are filled in by the setters below. Until the first set, readers get 0 and
     * false.
     */
    private static int batteryLevel = 0;
    private static boolean batteryCharging = false;

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    public static boolean batteryIsCharging() {
        return batteryCharging;
    }

    public static void setBatteryIsCharging(boolean isCharging) {
        batteryCharging = isCharging;
    }

    /**
     * Posts the clipboard write to the UI thread and returns at once, so the clip may not be set
     * yet when this method returns.
     */
    public static void setPasteboardText(final String text) {
        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager)cocosActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clipData = ClipData.newPlainText("Label", text);
                cm.setPrimaryClip(clipData);
            }
        });
    }

    /**
     * Same as the other overload but uses the given activity. A null activity is ignored silently.
     */
    public static void setPasteboardText(final Activity activity, final String text) {
        if(activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", text);
                cm.setPrimaryClip(clipData);
            }
        });
    }

    /**
     * Runs on the calling thread. Returns "" when there is no clip or its description lacks
     * text/plain, and otherwise reads only the first item.
     */
    public static String getClipboardText() {
        String resultString = "";
        ClipboardManager cm = (ClipboardManager)cocosActivity.getSystemService(Context.CLIPBOARD_SERVICE);

        if (!cm.hasPrimaryClip()) {

        } else if (!cm.getPrimaryClipDescription().hasMimeType("text/plain")) {

        } else {
            ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
            resultString = item.getText().toString();
        }

        return resultString;
    }

    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended as-is, with no further encoding.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            cocosActivity.startActivity(intent);
            // True means only that an activity accepted the intent. startActivity throws when no
            // app handles the URI, which leads to false.
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    public static void bangcleSetGuid(long guid) {
        BangcleDelegate.getInstance().setGuid(guid);
    }

    /**
     * Implemented in native code. Java-side delegates call these to report share, auth, payment
     * and heartbeat results.
     */
    public static native void onWeChatShare(boolean isSuccess);

    public static native void onWechatAuthResult(int errCode, String code);

    public static native void onPayResult(int payPlat, String payResult);

    public static native void onBancleHeartBeat(int hbActive, int hbPassive, byte[] bytes);
}
