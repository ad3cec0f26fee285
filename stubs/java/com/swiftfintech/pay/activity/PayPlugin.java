// Stand-in for the SwiftPass pay SDK (com.swiftfintech.pay). Billing: the request is kept as the
// last one and nothing is paid.
package com.swiftfintech.pay.activity;

import android.app.Activity;

import com.swiftfintech.pay.bean.RequestMsg;

public final class PayPlugin {
    public static RequestMsg lastRequest = null;

    private PayPlugin() {
    }

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        lastRequest = msg;
    }
}
