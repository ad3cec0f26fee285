// Stand-in for the ipaynow pay plug-in. Billing: the order is kept as the last one and nothing is paid.
package com.ipaynow.plugin.api;

import android.app.Activity;

public class IpaynowPlugin {
    private static IpaynowPlugin instance = null;

    public String lastOrder = null;

    public static IpaynowPlugin getInstance() {
        if (instance == null) {
            instance = new IpaynowPlugin();
        }
        return instance;
    }

    public IpaynowPlugin init(Activity activity) {
        return this;
    }

    public void pay(String orderInfo) {
        lastOrder = orderInfo;
    }
}
