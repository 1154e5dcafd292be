/*
 * Starts the app as a phone does, against the stand-in cloud server, and shows what the first
 * screen looks like (not a test: its name keeps it out of the normal suite). It starts the server,
 * lets Robolectric create H7Application, resolves the manifest's MAIN/LAUNCHER activity and starts
 * it, waits for the device list to load, then writes the screen to target/start-screen.png and
 * its visible texts to the console.
 *
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *
 * The phone is signed in as -Dh7.user / -Dh7.psw (a user of the stand-in server; default alice),
 * stored as the login screen stores them; -Dh7.user= starts it with no user.
 */
package com.ixnelin.h7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelin.h7.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start(0);
        try {
            Background.track();
            H7Application app = (H7Application) RuntimeEnvironment.getApplication();
            String user = System.getProperty("h7.user", "alice");
            String psw = System.getProperty("h7.psw", "alice".equals(user) ? "alice123" : "");
            app.mSp.edit().putString("sp_username", user).putString("sp_psw", psw).commit();

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Launcher: " + info.activityInfo.name + " (user " + (user.isEmpty() ? "none" : user) + ")");

            waitForLoad();

            View root = activity.getWindow().getDecorView();
            File png = new File("target/start-screen.png");
            writePng(root, png);
            System.out.println("Screen: " + png.getAbsolutePath());
            System.out.println("Visible texts:");
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    /** Lets the screen's requests come back and be shown, then its 200 ms search debounce run. */
    private static void waitForLoad() throws InterruptedException {
        Background.settle();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    private static void writePng(View root, File file) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
