/*
 * Static bridge to the Alipay SDK: init stores an activity, and pay runs PayTask.payV2 on a new
 * thread. It logs the returned resultStatus and passes it to PlatformSDK.onPayResult, tagged as
 * ALIPAY. pay uses the activity that init last stored, which is null before any init. The result
 * callback runs on that worker thread, not on the UI thread.
 */
package com.zalvidor.shentu.sdk.ali;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.constants.PayPlatformType;
import com.zalvidor.shentu.util.Tools;

import java.util.Map;

public class AliPayActivity {
    private static Activity mActivity;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void pay(final String orderInfo) {
        // 支付宝要求在非ui线程调起支付
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                String resultStatus = result.get("resultStatus");
                Tools.log("alipay resultStatus = " + resultStatus);
                PlatformSDK.onPayResult(PayPlatformType.ALIPAY.value(), resultStatus);
            }
        }).start();
    }
}
