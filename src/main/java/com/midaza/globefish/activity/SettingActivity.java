/*
 * A settings screen that shows the app's cache size, clears it on request, and toggles a switch
 * icon. onCreate reads the size through initData before writing the label. A click on the cache
 * row calls DataCleanManager to clear the cache, reads the size again and shows it. A click on the
 * switch flips switchType and swaps the icon, and the back row closes the screen.
 */
package com.midaza.globefish.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midaza.globefish.R;
import com.midaza.globefish.utils.DataCleanManager;

public class SettingActivity extends AppCompatActivity {
    private ImageView mSwitchImage;
    private TextView mHuancun;
    /**
     * Text form of the cache size from DataCleanManager, or "0MB" when reading it throws.
     */
    private String size;
    /**
     * true pairs with the open icon set in onCreate; the value is kept only in this field, so
     * every new instance starts open.
     */
    private boolean switchType = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mHuancun = (TextView) findViewById(R.id.huancun_text);
        mSwitchImage = (ImageView) findViewById(R.id.switch_image);
        mSwitchImage.setBackgroundResource(R.mipmap.icon_set_switch_open);
        // Must run before the label is set; with size still null the label would read "当前缓存null".
        initData();
        mHuancun.setText("当前缓存" + size);
    }

    private void initData() {
        try {
            size = DataCleanManager.getTotalCacheSize(getBaseContext());
            Log.i("cache", "缓存大小" + size);
        } catch (Exception e) {
            e.printStackTrace();
            size = "0MB";
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_back_rr:
                finish();
                break;
            case R.id.setting_huancun_rr:
                DataCleanManager.clearAllCache(getBaseContext());
                String size_data = "0MB";
                try {
                    // The size is read again instead of assumed; if the read throws, the label
                    // keeps the "0MB" default, and the success toast is shown either way.
                    size_data = DataCleanManager.getTotalCacheSize(getBaseContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHuancun.setText("当前缓存" + size_data);
                showToast("缓存清除成功");
                break;
            case R.id.switch_image:
                if (switchType) {
                    switchType = false;
                    mSwitchImage.setBackgroundResource(R.mipmap.icon_set_switch_closed);
                } else {
                    switchType = true;
                    mSwitchImage.setBackgroundResource(R.mipmap.icon_set_switch_open);
                }
                break;

        }
    }

    public void showToast(String message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }
}
