package com.midaza.globefish.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.midaza.globefish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: cache size and clearing (DataCleanManager), the switch image, back. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void cacheSizeClearSwitchAndBack() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "glide");
        dir.mkdirs();
        File cached = new File(dir, "logo.png");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[1536]);
        out.close();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) setting.findViewById(R.id.huancun_text);
        assertEquals("当前缓存1.5KB", size.getText().toString());

        setting.findViewById(R.id.setting_huancun_rr).performClick();
        assertFalse(cached.exists());
        assertEquals("当前缓存0.0B", size.getText().toString());
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());

        ImageView switchImage = (ImageView) setting.findViewById(R.id.switch_image);
        assertEquals(R.mipmap.icon_set_switch_open, shadowOf(switchImage.getBackground()).getCreatedFromResId());
        switchImage.performClick();
        assertEquals(R.mipmap.icon_set_switch_closed, shadowOf(switchImage.getBackground()).getCreatedFromResId());
        switchImage.performClick();
        assertEquals(R.mipmap.icon_set_switch_open, shadowOf(switchImage.getBackground()).getCreatedFromResId());

        setting.findViewById(R.id.message_back_rr).performClick();
        assertTrue(setting.isFinishing());
    }
}
