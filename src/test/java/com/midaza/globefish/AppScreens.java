package com.midaza.globefish;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.midaza.globefish.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app screen tests: the local server from stubs/ with the project's URLs pointed at it.
 */
public abstract class AppScreens {
    protected LocalServer mServer;

    @Before
    public void startServer() {
        mServer = LocalServer.start(0);
        System.setProperty("nohttp.redirect", mServer.baseUrl());
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("nohttp.redirect");
    }

    /** MainActivity with the first hospital page shown. */
    protected MainActivity startMain() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rc_showyiyuan);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
            }
        });
        return main;
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Runs main-looper tasks until the condition holds (at most 10 s). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
