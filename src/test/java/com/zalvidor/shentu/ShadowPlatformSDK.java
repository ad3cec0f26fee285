/*
 * A Robolectric shadow that replaces PlatformSDK's three static callbacks for share, WeChat
 * sign-in and pay results. It appends each call, with its arguments, as one line of text to a
 * shared list that tests read.
 */
package com.zalvidor.shentu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The game's native code, which is not here: records each call PlatformSDK makes into it.
@Implements(PlatformSDK.class)
public class ShadowPlatformSDK {
    /**
     * Nothing in this class clears the list, so entries build up for as long as the class stays
     * loaded.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    @Implementation
    protected static void onWeChatShare(boolean isSuccess) {
        calls.add("onWeChatShare " + isSuccess);
    }

    @Implementation
    protected static void onWechatAuthResult(int errCode, String code) {
        calls.add("onWechatAuthResult " + errCode + " " + code);
    }

    @Implementation
    protected static void onPayResult(int payPlat, String payResult) {
        calls.add("onPayResult " + payPlat + " " + payResult);
    }
}
