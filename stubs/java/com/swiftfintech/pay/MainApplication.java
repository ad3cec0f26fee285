// Stand-in for the SwiftPass pay SDK (com.swiftfintech.pay): its trade types and the flag its
// mini-program answer sets.
package com.swiftfintech.pay;

public final class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
    public static final String PAY_MINI_PROGRAM = "pay.weixin.miniprogram";

    public static boolean MINI_PROGRAM_TAG = false;

    private MainApplication() {
    }
}
