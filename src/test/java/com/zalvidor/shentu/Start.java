/*
 * Runs the launcher once as a demonstration rather than a check. It waits for the groupstyle-2
 * server screen, prints its labels and its three lists to standard output, and renders the whole
 * window into a PNG. It makes no assertions of its own.
 */
package com.zalvidor.shentu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.zalvidor.shentu.ui.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// The start (README): MainActivity runs under Robolectric against the update server stand-in
// serving stubs/update-server/www, until the server choice screen shows; then prints what the
// screen shows and writes target/server-list.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends LauncherTestCase {
    @Test
    public void start() throws Exception {
        final MainActivity activity = startMain();
        final View screen = activity.findViewById(R.id.layoutSingleServerList2);
        waitFor(() -> screen.getVisibility() == View.VISIBLE);

        System.out.println("== " + activity.getString(R.string.app_name) + " ==");
        for (int id : new int[] { R.id.LabelAppVersion, R.id.LabelSoVersion, R.id.TextNotice, R.id.LabelServerName,
                R.id.LabelServerStatus }) {
            System.out.println(((TextView) screen.findViewById(id)).getText());
        }
        System.out.println("groups: " + String.join(", ", items(screen, R.id.ListViewCenter)));
        System.out.println("servers: " + String.join(", ", items(screen, R.id.GridViewBottom)));
        System.out.println("recent: " + String.join(", ", items(screen, R.id.GridViewTop)));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes drawing on
        // the Canvas produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, since FileOutputStream creates no folders.
        FileOutputStream out = new FileOutputStream("target/server-list.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/server-list.png");
    }
}
