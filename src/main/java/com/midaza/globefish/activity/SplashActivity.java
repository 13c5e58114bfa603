/*
 * Shows a splash layout, checks once whether Bluetooth is on, and after 1500 ms opens MainActivity
 * when it is on, or BlueToothOperationActivity when it is off. Either way the splash then finishes
 * so it is not left in the back stack. onDestroy removes the pending callback.
 */
package com.midaza.globefish.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.midaza.globefish.R;

public class SplashActivity extends AppCompatActivity {
    /**
     * Built while the activity is constructed on the main thread, so the delayed Runnable runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        goNextActivity();

    }

    /**
     * With no Bluetooth adapter this shows a toast but returns true, so such devices still go on
     * to the main screen.
     */
    private boolean checkBlueToothIsOpen() {
        boolean isOpen = true;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "该设备不支持蓝牙", Toast.LENGTH_LONG).show();
        } else {
            isOpen = bluetoothAdapter.isEnabled();
        }
        return isOpen;
    }

    private void goNextActivity() {
        // The state is read once, before the delay; switching Bluetooth on or off during the 1500
        // ms is not seen.
        final boolean blueToothIsOpened = checkBlueToothIsOpen();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (blueToothIsOpened) {
                    openMainActivity();
                } else {
                    openBlueToothActivity();
                }
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the wait, with Back, opens no next screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Zoom animations are applied only on the path to the main screen; the Bluetooth path uses
        // the default transition.
        overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
        finish();
    }

    private void openBlueToothActivity() {
        Intent intent = new Intent(this, BlueToothOperationActivity.class);
        startActivity(intent);
        finish();
    }
}
