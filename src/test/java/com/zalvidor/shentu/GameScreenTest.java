/*
 * Drives the game screen, AppActivity, under Robolectric and checks the PlatformSDK calls its
 * native code makes: library loading, battery, payment, WeChat sign-in and sharing, device
 * identity, network, clipboard, media saving and installed-app checks. Each test starts the screen
 * with startGame, then calls PlatformSDK statics. Results are read from SDK classes that keep
 * their last request (PayPlugin.lastRequest, WXAPIFactory.lastReq, PayTask.lastOrder) or from
 * ShadowPlatformSDK.calls, the ordered log of callbacks into the game. Work posted to the main
 * thread runs only once waitForMain or waitFor idles the main looper, so every check that depends
 * on posted work follows one of them.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.swiftfintech.pay.activity.PayPlugin;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.constants.PayPlatformType;
import com.zalvidor.shentu.constants.WXAuthCode;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.jizhanst4.wxapi.WXEntryActivity;
import com.zalvidor.shentu.ui.activity.AppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowWifiInfo;

// The game screen and the calls its native code makes through PlatformSDK.
public class GameScreenTest extends LauncherTestCase {

    // a library the JVM can load, where the downloaded one goes
    private static void installLoadableLibrary(String path) throws Exception {
        // Copies the JDK's own libsyslookup.so to the given path, so a load from that path finds a
        // shared object the host JVM can really open; Files.copy without options throws
        // FileAlreadyExistsException if the target already exists.
        Files.copy(Paths.get(System.getProperty("java.home"), "lib", "libsyslookup.so"), Paths.get(path));
    }

    private static AppActivity startGame() {
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully on
        // screen when it is returned.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void answerFromWeChat(BaseResp resp) {
        // The response is packed into extras the way the SDK's toBundle writes it and delivered by
        // creating WXEntryActivity with that intent; only onCreate runs, so the response must be
        // handled there for the test to see it.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).create();
        // Lets anything the entry activity posted to the main thread run before the caller reads
        // ShadowPlatformSDK.calls.
        waitForMain();
    }

    private static void waitForMain() {
        // Runs the tasks already queued on the main looper; unlike waitFor it neither sleeps nor
        // waits for background threads.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void gameScreenLoadsTheLibraryInitialisesTheSdksAndFeedsTheBattery() throws Exception {
        // Puts a loadable file where SoInfo expects the downloaded library, so getLoadSo reports a
        // successful load.
        installLoadableLibrary(SoInfo.getInstance().getSoPath());
        AppActivity activity = startGame();
        assertTrue(MainApplication.getInstance().getLoadSo());
        // The screen must become Cocos2dxActivity's static context.
        assertSame(activity, Cocos2dxActivity.getContext());
        // The test device has no WeChat package, so the WeChat pay platform is reported absent;
        // the last test shows it appears once com.tencent.mm is installed.
        assertFalse(PlatformSDK.hasPayPlatform(PayPlatformType.WECHAT.value()));

        // Level 114 out of scale 200 while charging; the getter is expected to report the
        // percentage, 114 * 100 / 200 = 57.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 114)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // The broadcast receiver runs on the main looper, so the battery values change only after
        // idling.
        waitForMain();
        assertEquals(57, PlatformSDK.getBatteryLevel());
        assertTrue(PlatformSDK.batteryIsCharging());
    }

    @Test
    public void testServerLoadsTheTestLibraryAndAFailedLoadIsRecorded() throws Exception {
        // Parses the served list so that servers 101 and 103 are known before the game starts.
        OEMServerList.getInstance().parseXML(new FileInputStream(served("OemServerList.xml")));
        // The ARM library goes to the normal path, where the host JVM cannot load it, while the
        // test-library path gets a loadable file, so getLoadSo shows which path was used.
        Files.copy(served("so/armeabi-v7a/libcocos2dcpp.so").toPath(), Paths.get(SoInfo.getInstance().getSoPath()));
        installLoadableLibrary(TestSoInfo.getInstance().getSoPath());
        // With server 103 the load succeeds, so the test-library path is the one chosen.
        GlobalStatus.sServerID = 103;
        startGame();
        assertTrue(MainApplication.getInstance().getLoadSo());

        // Server 101 uses the normal path, whose ARM file fails to load; the failure is recorded
        // as getLoadSo false while startGame still returns.
        GlobalStatus.sServerID = 101;
        startGame();
        assertFalse(MainApplication.getInstance().getLoadSo());
    }

    @Test
    public void payReachesEachPlatformWithTheFieldsOfTheOrder() throws Exception {
        startGame();
        // Order fields arrive URL-encoded as key=value pairs; for WECHAT, token_id becomes the
        // request token and the trade type is the WAP one.
        PlatformSDK.pay(PayPlatformType.WECHAT.value(), URLEncoder.encode("token_id=tk1&total_fee=600", "UTF-8"));
        waitForMain();
        assertEquals("tk1", PayPlugin.lastRequest.tokenId);
        assertEquals(com.swiftfintech.pay.MainApplication.PAY_WX_WAP, PayPlugin.lastRequest.tradeType);

        // The mini-program variant also carries appid and mini_programid into the request and
        // switches the trade type.
        PlatformSDK.pay(PayPlatformType.WECHAT_MINI.value(),
                URLEncoder.encode("token_id=tk2&appid=wxa1&mini_programid=gh_01", "UTF-8"));
        waitForMain();
        assertEquals("tk2", PayPlugin.lastRequest.tokenId);
        assertEquals("wxa1", PayPlugin.lastRequest.appId);
        assertEquals("gh_01", PayPlugin.lastRequest.miniProgramId);
        assertEquals(com.swiftfintech.pay.MainApplication.PAY_MINI_PROGRAM, PayPlugin.lastRequest.tradeType);

        // For the now-pay WAP platform the decoded query string reaches the plugin whole rather
        // than split into fields.
        PlatformSDK.pay(PayPlatformType.WECHAT_NOW_PAY_WAP.value(), URLEncoder.encode("mhtOrderNo=9&mhtOrderAmt=600", "UTF-8"));
        waitForMain();
        assertEquals("mhtOrderNo=9&mhtOrderAmt=600", IpaynowPlugin.getInstance().lastOrder);

        // Alipay gets the order string as is, without encoding; its result comes back later as an
        // onPayResult callback with code 6001, so the test waits for that before reading the order
        // PayTask saw.
        PlatformSDK.pay(PayPlatformType.ALIPAY.value(), "out_trade_no=7&total_amount=6.00");
        waitFor(() -> ShadowPlatformSDK.calls.contains("onPayResult " + PayPlatformType.ALIPAY.value() + " 6001"));
        assertEquals("out_trade_no=7&total_amount=6.00", PayTask.lastOrder);
    }

    @Test
    public void weChatRequestsAreBuiltAndItsAnswersReachTheGame() throws Exception {
        installLoadableLibrary(SoInfo.getInstance().getSoPath());
        startGame();
        // GlobalStatus.WechatAPPID is empty after the reset, so sign-in fails at once and the
        // first logged call is NO_APPID with an empty code.
        PlatformSDK.wxSignIn();
        assertEquals("onWechatAuthResult " + WXAuthCode.NO_APPID.value() + " ", ShadowPlatformSDK.calls.get(0));

        // With an app ID set, sign-in builds a SendAuth request asking for both scopes, with state
        // shentu.
        GlobalStatus.WechatAPPID = "wx0123456789abcdef";
        PlatformSDK.wxSignIn();
        SendAuth.Req auth = (SendAuth.Req) WXAPIFactory.lastReq;
        assertEquals("snsapi_base,snsapi_userinfo", auth.scope);
        assertEquals("shentu", auth.state);

        // Scene argument 2 maps to the timeline; 1, below, maps to a chat session.
        PlatformSDK.wxShareText(2, "来神途");
        SendMessageToWX.Req text = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, text.scene);
        assertEquals("来神途", ((WXTextObject) text.message.mediaObject).text);

        PlatformSDK.wxShareWebpage(1, "http://127.0.0.1:8765/shentu/", "神途", "一起来");
        SendMessageToWX.Req page = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, page.scene);
        assertEquals("http://127.0.0.1:8765/shentu/", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals("一起来", page.message.description);

        // A real 320x180 PNG on disk, because sharing a capture reads the file and must produce a
        // non-empty thumbnail.
        File capture = temp.newFile("capture.png");
        FileOutputStream out = new FileOutputStream(capture);
        Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PlatformSDK.wxShareCapture(1, capture.getAbsolutePath());
        SendMessageToWX.Req image = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertTrue(image.message.mediaObject instanceof WXImageObject);
        assertTrue(image.message.thumbData.length > 0);

        // Three answers in order: a sign-in with a code, a cancelled sign-in, and a share left at
        // its default error code. Each becomes one logged callback at indexes 1 to 3, after the
        // NO_APPID entry at index 0.
        SendAuth.Resp signedIn = new SendAuth.Resp();
        signedIn.code = "c0de";
        answerFromWeChat(signedIn);
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answerFromWeChat(cancelled);
        answerFromWeChat(new SendMessageToWX.Resp());
        assertEquals("onWechatAuthResult " + WXAuthCode.SUCCESS.value() + " c0de", ShadowPlatformSDK.calls.get(1));
        assertEquals("onWechatAuthResult " + WXAuthCode.CANCEL.value() + " ", ShadowPlatformSDK.calls.get(2));
        assertEquals("onWeChatShare true", ShadowPlatformSDK.calls.get(3));
        // Sign-in also sends a broadcast whose action ends in WECHAT_AUTH, limited by setPackage
        // to this app's package.
        Intent authBroadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().endsWith("WECHAT_AUTH")).findFirst().get();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), authBroadcast.getPackage());
    }

    @Test
    public void deviceAndClipboardCallsAnswerFromTheDeviceState() throws Exception {
        AppActivity activity = startGame();
        Context app = activity.getApplicationContext();
        // getUUID prefers the telephony device ID and falls back to Settings.Secure ANDROID_ID
        // once that ID is null.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        assertEquals("861234567890123", PlatformSDK.getUUID());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", PlatformSDK.getUUID());

        // getDeviceType joins manufacturer, a middle part and model with colons; with Bluetooth
        // unsupported the middle part is empty, giving MANUFACTURER::MODEL.
        assertTrue(PlatformSDK.getDeviceType().endsWith(":" + android.os.Build.MODEL));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(android.os.Build.MANUFACTURER + "::" + android.os.Build.MODEL, PlatformSDK.getDeviceType());

        // A connection with a BSSID and RSSI -60 counts as Wi-Fi, and the level is that RSSI
        // bucketed into 6 levels by WifiManager.calculateSignalLevel.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setRssi(-60);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertTrue(PlatformSDK.isWifiConnected());
        assertEquals(WifiManager.calculateSignalLevel(-60, 6), PlatformSDK.getNetSignalLevel());
        // On a mobile network Wi-Fi is reported off and the level is 5, whatever the Wi-Fi RSSI.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertFalse(PlatformSDK.isWifiConnected());
        assertEquals(5, PlatformSDK.getNetSignalLevel());

        // The clipboard is written through a main-thread post, so the looper must idle before the
        // text is read back.
        PlatformSDK.setPasteboardText("神途-礼包码");
        waitForMain();
        assertEquals("神途-礼包码", PlatformSDK.getClipboardText());

        AppInfo.getInstance().setClientVersion(activity); // as MainActivity did before
        File capture = temp.newFile("shot.jpg");
        Files.write(capture.toPath(), new byte[] { 1, 2, 3 });
        // One save leaves exactly one file in the named folder under external storage.
        assertTrue(PlatformSDK.saveImageToSystemMedia(capture.getAbsolutePath()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "神途").listFiles();
        assertEquals(1, saved.length);
        // The save then sends ACTION_MEDIA_SCANNER_SCAN_FILE with the new file's path as data, and
        // it is the first broadcast the app sent in this test.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());
        // A missing source file makes the save return false instead of throwing.
        assertFalse(PlatformSDK.saveImageToSystemMedia(new File(temp.getRoot(), "none.jpg").getAbsolutePath()));

        // Joining starts an activity whose data URI ends with the key URL-encoded, k=k3y becoming
        // k%3Dk3y.
        assertTrue(PlatformSDK.joinQQGroup("k3y"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("k%3Dk3y"));

        // Installing a package named com.tencent.mm makes the WeChat platform available; Alipay is
        // reported available without any install.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertTrue(PlatformSDK.hasPayPlatform(PayPlatformType.WECHAT.value()));
        assertTrue(PlatformSDK.hasPayPlatform(PayPlatformType.ALIPAY.value()));
    }
}
