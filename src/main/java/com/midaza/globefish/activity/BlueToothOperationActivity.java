/*
 * Handles the case where Bluetooth is off. A click on the open button checks the default adapter
 * and does one of three things: it reports that the device has none, goes straight on if the radio
 * is already on, or starts the system enable request. The request's outcome returns in
 * onActivityResult under REQUEST_ENABLE_BT. Only RESULT_OK leads on to MainActivity.
 */
package com.midaza.globefish.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.midaza.globefish.R;

/**
 * Opened by SplashActivity when Bluetooth is off. The button asks the system to turn Bluetooth on;
 * once it is on, MainActivity opens and this screen closes.
 */
public class BlueToothOperationActivity extends AppCompatActivity {
    public static final String TAG = BlueToothOperationActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to recognise the result of this enable request.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_operation);
    }

    /**
     * Wired from the layout by view id; any other id falls through and nothing happens.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_bluetooth_btn:
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(this, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
                } else if (bluetoothAdapter.isEnabled()) {
                    // Turned on meanwhile (e.g. from the status bar)
                    openMainActivity();
                } else {
                    // 系统弹框询问用户是否打开蓝牙, 结果在 onActivityResult
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                openMainActivity();
            } else {
                // A refused or cancelled request only shows a toast; the user stays here and can
                // press the button again.
                Toast.makeText(this, "蓝牙未开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Must follow startActivity so that the zoom animations apply to this switch; the finish
        // afterwards keeps this screen out of the back stack.
        overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
        finish();
    }
}
