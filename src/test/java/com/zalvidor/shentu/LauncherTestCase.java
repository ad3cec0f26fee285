/*
 * Base for the launcher tests. Before each test it clears the program's singletons and
 * GlobalStatus, empties the callback log, marks the network as Wi-Fi, copies UpdateServer's
 * default folder into a fresh temporary www folder and starts the server on it. After each test it
 * destroys any MainActivity still alive and stops the server. Subclasses start the launcher with
 * startMain or createMain, drive it with waitFor, which keeps idling the main looper while
 * downloads finish on other threads, and inspect the result through the alert, list and file
 * helpers. Served files are read and written under www/shentu, so a test can change what the
 * server returns without touching the default folder.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import updateserver.UpdateServer;

// Runs the launcher under Robolectric against the update server stand-in, serving a copy of its
// folder that each test may change.
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestCase {
    /**
     * Each name is resolved under com.zalvidor.shentu and must have a static field named instance,
     * or resetSingletons throws ClassNotFoundException or NoSuchFieldException.
     */
    private static final String[] SINGLETONS = { "db.AppInfo", "db.Config", "db.SoInfo", "db.TestSoInfo",
            "db.OEMServerList", "db.UpdateInfo", "db.GameStartSetting", "db.ServerList", "db.RecentLoginServerList",
            "db.AgentList", "db.RecentLoginAgentList", "db.FavoriteAgentList", "manager.DownloadManager",
            "manager.DataManager", "manager.DialogManager" };

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File www;
    private HttpServer server;
    /**
     * Set only by createMain, so stopLauncher destroys only the last MainActivity built that way.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void resetLauncher() throws Exception {
        // Wi-Fi is the default, so resource updates download without asking unless a test switches
        // to mobile.
        resetSingletons();
        ShadowPlatformSDK.calls.clear();
        setNetwork(ConnectivityManager.TYPE_WIFI);

        www = temp.newFolder("www");
        Path from = UpdateServer.DEFAULT_ROOT.toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields each directory before its contents, so the parent folder exists
            // before any file is copied into it.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = www.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The server reads from www, so a later writeServed change shows up on the next request.
        server = UpdateServer.start(www);
    }

    // the program's singletons and GlobalStatus as a new process has them
    protected static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            // Found by name through reflection with setAccessible, so the field may be private.
            Field field = Class.forName("com.zalvidor.shentu." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Sets every public GlobalStatus field with a null target, so each must be static and
        // non-final: strings become empty, int and float zero, and any other type Boolean.FALSE,
        // which fits only boolean or Boolean fields.
        for (Field field : GlobalStatus.class.getFields()) {
            field.set(null, field.getType() == String.class ? "" : field.getType() == int.class ? 0
                    : field.getType() == float.class ? 0f : Boolean.FALSE);
        }
        // The network flag goes back to true, matching the connected network resetLauncher
        // installs.
        GlobalStatus.sNetworkCanUse = true;
    }

    @After
    public void stopLauncher() {
        // An activity the launcher already destroyed, for example after it finished on entering
        // the game, is skipped because it has already gone through onDestroy.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.destroy();
        }
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    protected static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected, available network of the given ConnectivityManager type
        // with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected MainActivity startMain() {
        // Runs the remaining lifecycle steps after onCreate, so the activity is resumed and
        // visible.
        return createMain().start().postCreate(null).resume().visible().get();
    }

    // onCreate only: what the UI thread is handed later waits in the main looper
    protected ActivityController<MainActivity> createMain() {
        // Keeps the controller so that stopLauncher can destroy the activity.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        return controller;
    }

    protected View reachServerList(MainActivity activity, int layoutId) throws Exception {
        final View layout = activity.findViewById(layoutId);
        // The layout exists from onCreate but becomes visible only once the server list has
        // arrived, so the wait is on its visibility.
        waitFor(() -> layout.getVisibility() == View.VISIBLE);
        return layout;
    }

    // the text of the alert showing now, or null
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a CustomAlertDialog still on screen counts; a dismissed dialog or another dialog
        // type gives null, so waitForAlert keeps polling.
        if (dialog instanceof CustomAlertDialog && dialog.isShowing()) {
            return text(dialog.findViewById(R.id.TextContent));
        }
        return null;
    }

    protected static String waitForAlert() throws Exception {
        // Fails with "timed out" if no alert appears within waitFor's limit.
        waitFor(() -> alert() != null);
        return alert();
    }

    protected static void clickAlert(int buttonId) {
        // Clicks the button on the latest dialog, whether or not it is still showing.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static File writable(String path) {
        return new File(MainApplication.getInstance().getWritablePath(), path);
    }

    protected static SharedPreferences prefs() {
        // The preferences file where versions such as so_version and test_so_version are kept.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0);
    }

    // idles the main looper while the downloads run on OkHttp's threads
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of idle, check and a 10 ms sleep, about ten seconds plus idling time
        // before failing; the condition is checked after each idle, so work that background
        // threads post to the main thread has run first.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected File served(String path) {
        return new File(www, "shentu/" + path);
    }

    // the server list is served in GB2312, the rest in UTF-8
    private static Charset charset(String path) {
        // Only paths ending in OemServerList.xml, the backup copy included, use GB2312, so
        // readServed and writeServed keep its Chinese text intact.
        return Charset.forName(path.endsWith("OemServerList.xml") ? "GB2312" : "UTF-8");
    }

    protected String readServed(String path) throws Exception {
        return new String(Files.readAllBytes(served(path).toPath()), charset(path));
    }

    protected void writeServed(String path, String text) throws Exception {
        // Creates missing folders first, so a test can add a file the default folder lacks, such
        // as the backup list.
        served(path).getParentFile().mkdirs();
        Files.write(served(path).toPath(), text.getBytes(charset(path)));
    }

    protected static String read(File file) throws Exception {
        // Decodes as UTF-8 whatever the file, for files the launcher wrote.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    // the items of a list or grid on the screen
    protected static String[] items(View screen, int listId) {
        AdapterView<?> list = screen.findViewById(listId);
        // Items are read from the adapter rather than from drawn views and cast to String, so this
        // suits only adapters whose items are strings.
        String[] items = new String[list.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) list.getAdapter().getItem(i);
        }
        return items;
    }
}
