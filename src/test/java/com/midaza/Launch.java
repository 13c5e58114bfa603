package com.midaza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midaza.globefish.R;
import com.midaza.globefish.activity.MainActivity;
import com.midaza.globefish.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/**
 * Starts one program under Robolectric, its host here, with the local server from stubs/ running:
 * "app" (SplashActivity, then the main screen) or "demo" (the positioning demo). Prints what the
 * screen shows and writes target/&lt;program&gt;.png. Not a test: its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    public static void main(String[] args) throws Exception {
        System.setProperty("launch.program", args.length > 0 ? args[0] : "app");
        LocalServer server = LocalServer.start(0);
        System.setProperty("nohttp.redirect", server.baseUrl());
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if ("demo".equals(System.getProperty("launch.program"))) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_ADMIN);
            // the device's id, which the SDK sends with each request
            Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launch-device");
            Activity demo = Robolectric.buildActivity(com.midaza.positionsdk.MainActivity.class).setup().get();
            show(demo, "demo");
            demo.findViewById(R.id.bible).performClick();
            TextView result = (TextView) demo.findViewById(R.id.tv_result_info);
            for (int i = 0; i < 100 && result.getText().length() == 0; i++) {
                idle(100);
                Thread.sleep(50);
            }
            show(demo, "demo");
            return;
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "splash");
        idle(1500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rc_showyiyuan);
        for (int i = 0; i < 100 && (list.getChildCount() == 0
                || ((ImageView) list.getChildAt(0).findViewById(R.id.medical_image)).getDrawable() == null); i++) {
            idle(100);
            Thread.sleep(50);
        }
        show(main, "app");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        dump(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("wrote target/" + name + ".png " + root.getWidth() + "x" + root.getHeight());
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = "";
        try {
            id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            // an id made at run time has no name
        }
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
