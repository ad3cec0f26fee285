// Stand-in for Bugly crash reporting: nothing is reported; the version given is kept.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {
    public static String appVersion = null;

    private CrashReport() {
    }

    public static void setAppVersion(Context context, String version) {
        appVersion = version;
    }
}
