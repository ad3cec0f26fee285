// Stand-in for the SwiftPass pay SDK (com.swiftfintech.pay): the mini-program answer ends the flag;
// nothing was paid.
package com.swiftfintech.pay.activity;

import android.content.Context;

import com.swiftfintech.pay.MainApplication;

public final class UnifiedPay {
    private UnifiedPay() {
    }

    public static void sendTag(Context context) {
        MainApplication.MINI_PROGRAM_TAG = false;
    }
}
