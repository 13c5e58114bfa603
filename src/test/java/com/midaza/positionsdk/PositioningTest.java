/*
 * Robolectric tests of the positioning demo's MainActivity and the SDK singletons behind it. setUp
 * starts a LocalServer and passes its base URL to the HTTP client through the nohttp.redirect
 * property. It also gives the device an ANDROID_ID, grants location and Bluetooth-admin
 * permissions, enables a shadow Bluetooth adapter, registers three sensors and brings the activity
 * up. Tests then feed iBeacon records to the LE scan callback, sensor events to the SensorManager
 * or calls to the network helper. They advance the main looper and read the result TextView or the
 * singletons' state. Each test destroys the activity itself; tearDown stops the server and clears
 * the property.
 */
package com.midaza.positionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.midaza.globefish.R;
import com.midaza.positionsdk.positioning.MidazaPositioning;
import com.midaza.positionsdk.positioning.blescan.bean.Beacon;
import com.midaza.positionsdk.positioning.blescan.utils.BeaconUtils;
import com.midaza.positionsdk.positioning.utils.NetWorkManager;
import com.midaza.positionsdk.positioning.utils.ParseUtils;
import com.midaza.positionsdk.positioning.blescan.utils.HandleUtils;
import com.midaza.positionsdk.positioning.orientation.Orientation;
import com.midaza.positionsdk.positioning.orientation.OrientationResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class PositioningTest {
    /**
     * Only beacons with this UUID are kept; the scan with another UUID in the first test is
     * dropped.
     */
    private static final String UUID = "fda50693-a4e2-4fb1-afcf-c6eb07647825";

    private LocalServer mServer;
    private ShadowBluetoothAdapter mAdapter;
    private SensorManager mSensorManager;
    private ActivityController<MainActivity> mController;
    private TextView mInfo;

    @Before
    public void setUp() {
        mServer = LocalServer.start(0);
        System.setProperty("nohttp.redirect", mServer.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // the request's user id comes from ANDROID_ID, read through Settings.System; a device answers
        // that from Settings.Secure, Robolectric has none
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1ea3e38ce78d75");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN);
        mAdapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Enabled so that starting a scan proceeds; bluetoothOffShows10000 disables it again
        // before its click.
        mAdapter.setEnabled(true);
        mSensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(mSensorManager);
        // Registered so getDefaultSensor finds these three types when the tests build events for
        // them.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mInfo = (TextView) mController.get().findViewById(R.id.tv_result_info);
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("nohttp.redirect");
    }

    /**
     * Builds a 30-byte scan record: the UUID's 16 bytes go into indexes 9 to 24, then major and
     * minor as two big-endian bytes each, and power is the last byte. Byte 8 is the one the first
     * test alters to get a record the parser rejects.
     */
    private static byte[] iBeacon(String uuid, int major, int minor, int power) {
        byte[] r = {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                (byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, (byte) power};
        String hex = uuid.replace("-", "");
        // The UUID needs 32 hex digits once its dashes are removed; fewer make substring throw.
        for (int i = 0; i < 16; i++) {
            r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    /** Results hop from the result thread (or the HTTP worker) to the main looper: run it until the text shows up. */
    private String waitForText(String prefix) throws InterruptedException {
        // At most 500 rounds of 10 ms real time; the current text is returned even when the prefix
        // never appears, so the assertion prints it.
        for (int i = 0; i < 500 && !mInfo.getText().toString().startsWith(prefix); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mInfo.getText().toString();
    }

    /**
     * Weight of a reading against the -59 power byte the scans use: -59 gives 1, -65 gives 10^-0.3
     * ≈ 0.501 and -75 gives 10^-0.8 ≈ 0.158.
     */
    private static double weight(int rssi) {
        return 1 / Math.pow(10, (-59 - rssi) / 20.0);
    }

    @Test
    public void scanBatchIsFilteredMergedSortedAndPositionShownThenExpiresAndReleases() throws Exception {
        // The click starts scanning; the single registered LE callback is the positioning's.
        mController.get().findViewById(R.id.bible).performClick();
        BluetoothAdapter.LeScanCallback callback = mAdapter.getSingleLeScanCallback();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // major 10 minor 1 / 2 are beacons the server knows at x 11584019 / 11584059 on F1
        callback.onLeScan(device, -75, iBeacon(UUID, 10, 2, -59));
        // Minor 1 is heard twice, at -60 and -70, and is sent once at their mean of -65.
        callback.onLeScan(device, -60, iBeacon(UUID, 10, 1, -59));
        callback.onLeScan(device, -70, iBeacon(UUID, 10, 1, -59));
        // A different UUID and a record with byte 8 changed are both dropped; beaconFromLeScan
        // returns null for the latter.
        callback.onLeScan(device, -40, iBeacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 10, 3, -59));
        byte[] other = iBeacon(UUID, 10, 4, -59);
        other[8] = 0x16;
        callback.onLeScan(device, -40, other);
        assertNull(BeaconUtils.beaconFromLeScan(device, -40, other));
        // one beacon heard twice is one key
        assertEquals(1, new HashSet<>(Arrays.asList(BeaconUtils.beaconFromLeScan(device, -60, iBeacon(UUID, 10, 1, -59)),
                BeaconUtils.beaconFromLeScan(device, -70, iBeacon(UUID, 10, 1, -59)))).size());

        // One simulated second ends the scan period and sends the batch; waitForText then lets the
        // answer reach the main looper.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        String text = waitForText("偏差半径");
        List<Beacon> sent = HandleUtils.mBeacons;
        // Strongest first: minor 1 at -65, then minor 2 at -75.
        assertEquals(2, sent.size());
        assertEquals(1, sent.get(0).getMinor());
        assertEquals(-65, sent.get(0).getRssi());
        assertEquals(-75, sent.get(1).getRssi());
        // Expected X is the weighted mean of the two beacons' x: (0.501 × 11584019 + 0.158 ×
        // 11584059) / 0.659 ≈ 11584028.61, about 9.6 m from minor 1 toward minor 2, shown rounded
        // to two decimals.
        double x = (weight(-65) * 11584019 + weight(-75) * 11584059) / (weight(-65) + weight(-75));
        assertTrue(text, text.contains("X坐标：" + Math.round(x * 100) / 100.0));
        assertTrue(text, text.endsWith("FloorId：F1"));

        // the next period hears nothing
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("10005", waitForText("10005"));
        // the valid position lasts the default invalid time (5 s) after it arrived
        ShadowLooper.idleMainLooper(3800, TimeUnit.MILLISECONDS);
        assertEquals("F1", MidazaPositioning.get().getResult().getFloorId());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("", MidazaPositioning.get().getResult().getFloorId());

        // Destroying the activity must unregister the scan callback.
        mController.pause().stop().destroy();
        assertTrue(mAdapter.getLeScanCallbacks().isEmpty());
    }

    @Test
    public void bluetoothOffShows10000() throws Exception {
        // Disabled before the click, so starting a scan reports 10000.
        mAdapter.setEnabled(false);
        mController.get().findViewById(R.id.bible).performClick();
        assertEquals("10000", waitForText("10000"));
        mController.pause().stop().destroy();
    }

    @Test
    public void noActiveNetworkIsCheckedWithoutACrash() {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network; the check only has to return without throwing, and there is no
        // assertion.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetWorkManager.get().init(app);
        NetWorkManager.get().checkNetworkAvailable(app);
        mController.pause().stop().destroy();
    }

    @Test
    public void gyroscopeTurnSetsTheMoveFlagOfTheRequest() {
        Application app = RuntimeEnvironment.getApplication();
        List<Beacon> none = new ArrayList<>();
        // An x rotation rate of 1.5 sets "move" to 1 in the next request and 0.01 sets it back to
        // 0, so the threshold lies between them; an empty beacon list is enough to build the JSON.
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE))
                .setValues(new float[]{1.5f, 0, 0}).build());
        assertTrue(ParseUtils.getJsonString(none, app).contains("\"move\":1"));
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE))
                .setValues(new float[]{0.01f, 0, 0}).build());
        assertTrue(ParseUtils.getJsonString(none, app).contains("\"move\":0"));
        mController.pause().stop().destroy();
    }

    @Test
    public void orientationReportsDegreeOncePerPeriodUntilStop() {
        final List<Double> degrees = new ArrayList<>();
        OrientationResultListener listener = new OrientationResultListener() {
            @Override
            public void onResult(double orientation) {
                degrees.add(orientation);
            }
        };
        Orientation.get().registerListener(listener);
        // a second start keeps one chain
        mController.get().findViewById(R.id.orientation).performClick();
        mController.get().findViewById(R.id.orientation).performClick();
        // lying flat, magnetic north along the phone's -x axis: its top points east
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 0, 9.81f}).build());
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{-30, 0, -40}).build());
        // Only values reported from here on are counted.
        degrees.clear();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // After stop, a further simulated second must add nothing.
        Orientation.get().stop();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Orientation.get().unregisterListener(listener);
        // the first tick runs at once, then one every 500 ms period, none after stop
        assertEquals(3, degrees.size());
        for (double degree : degrees) {
            // Every tick reports the same heading, within half a degree of 270.
            assertEquals(270, degree, 0.5);
        }
        mController.pause().stop().destroy();
    }
}
