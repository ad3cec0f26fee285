/*
 * Application subclass that publishes itself as the static instance in onCreate and keeps
 * registered activities in registration order. Other code can find the newest live activity,
 * finish one activity, or finish all of them and then kill the process. It also exposes the files
 * directory, the Android ID and a flag that records whether the native library loaded.
 */
package com.zalvidor.shentu;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import java.util.ArrayList;

public class MainApplication extends Application {
    private static MainApplication instance = null;

    private ArrayList<Activity> activityList = new ArrayList<Activity>();

    // 原生so是否加载成功
    private boolean isLoadSo = false;

    /**
     * Returns null until onCreate has run.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void finishActivity(Activity activity) {
        activityList.remove(activity);
        activity.finish();
    }

    public Activity getCurrentActivity() {
        // Walks from the newest registration backwards and skips activities that are finishing or
        // destroyed; with [A, B] where B is finishing, A is returned, and null if none qualify.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    public void exitApp() {
        for (int i = 0; i < activityList.size(); i++) {
            activityList.get(i).finish();
        }
        activityList.clear();
        // Runs after every activity is finished and the list cleared; nothing after this call runs
        // in this process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getWritablePath() {
        return getFilesDir().getAbsolutePath();
    }

    public String getUUID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean getLoadSo() {
        return isLoadSo;
    }

    public void setLoadSo(boolean isLoadSo) {
        this.isLoadSo = isLoadSo;
    }
}
