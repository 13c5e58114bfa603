/*
 * Fills an about screen from the package manager: the app label comes from the application info
 * and the version name from the installed package info, prefixed with "版本 V". The back control's
 * onClick is wired from the layout and finishes the activity.
 */
package com.midaza.globefish.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.midaza.globefish.R;

/**
 * 关于我们: shows the app's name and installed version, with a back control.
 */
public class AboutUsActivity extends AppCompatActivity {
    public static final String TAG = AboutUsActivity.class.getSimpleName();

    private TextView mAppName;
    private TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        mAppName = (TextView) findViewById(R.id.about_app_name);
        mVersion = (TextView) findViewById(R.id.about_version);
        mAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        mVersion.setText("版本 V" + getVersionName());
    }

    //获取版本名
    private String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_back_rl:
                finish();
                break;
        }
    }
}
