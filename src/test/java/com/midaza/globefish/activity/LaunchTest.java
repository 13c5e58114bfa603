package com.midaza.globefish.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.midaza.globefish.AppScreens;
import com.midaza.globefish.R;
import com.midaza.globefish.fragment.DirectionFragment;
import com.midaza.globefish.fragment.MineFragment;
import com.midaza.globefish.fragment.NaviFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the launch screen's Bluetooth branch and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppScreens {

    @Test
    public void bluetoothOnOpensMainAfterDelay() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnThenOpensMain() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BlueToothOperationActivity.class.getName(), next.getComponent().getClassName());

        BlueToothOperationActivity bt = Robolectric.buildActivity(BlueToothOperationActivity.class, next).setup().get();
        bt.findViewById(R.id.open_bluetooth_btn).performClick();
        Intent ask = shadowOf(bt).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        // the user refuses: the screen stays
        shadowOf(bt).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(bt).getNextStartedActivity());
        assertFalse(bt.isFinishing());

        // the user agrees: the system turns Bluetooth on
        bt.findViewById(R.id.open_bluetooth_btn).performClick();
        ask = shadowOf(bt).getNextStartedActivity();
        shadowOf(adapter).setEnabled(true);
        shadowOf(bt).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(bt).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bt.isFinishing());
    }

    @Test
    public void tabsSwitchWithOneSelected() throws Exception {
        MainActivity main = startMain();
        View navi = main.findViewById(R.id.layoutTabNavi);
        View zhinan = main.findViewById(R.id.layoutTabZhinan);
        View mine = main.findViewById(R.id.layoutTabMine);
        assertSelected(main, navi, NaviFragment.class, navi, zhinan, mine);

        zhinan.performClick();
        assertSelected(main, zhinan, DirectionFragment.class, navi, zhinan, mine);
        mine.performClick();
        assertSelected(main, mine, MineFragment.class, navi, zhinan, mine);
        navi.performClick();
        assertSelected(main, navi, NaviFragment.class, navi, zhinan, mine);
    }

    private static void assertSelected(MainActivity main, View tab, Class<?> page, View... tabs) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (View t : tabs) {
            assertEquals(t == tab, t.isSelected());
        }
        int shown = 0;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragmentContainer && !f.isHidden()) {
                shown++;
                assertEquals(page, f.getClass());
                assertTrue(f.getView().isShown());
            }
        }
        assertEquals(1, shown);
    }
}
