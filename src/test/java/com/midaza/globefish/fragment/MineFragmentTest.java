package com.midaza.globefish.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.midaza.globefish.AppScreens;
import com.midaza.globefish.R;
import com.midaza.globefish.activity.AboutUsActivity;
import com.midaza.globefish.activity.FeedbackActivity;
import com.midaza.globefish.activity.MainActivity;
import com.midaza.globefish.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the Mine tab's rows, and the About screen they open. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends AppScreens {

    @Test
    public void rowsToastOrOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.layoutTabMine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        main.findViewById(R.id.pingjia_ll).performClick();
        assertEquals("正在建设", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main.findViewById(R.id.share_ll).performClick();
        assertEquals("正在建设", ShadowToast.getTextOfLatestToast());
        // the manifest's versionCode is 1
        main.findViewById(R.id.gengxin_ll).performClick();
        assertEquals("已经最新版本V 1.0.0", ShadowToast.getTextOfLatestToast());

        assertOpens(main, R.id.fankui_ll, FeedbackActivity.class);
        assertOpens(main, R.id.shezhi_ll, SettingActivity.class);
        Intent about = assertOpens(main, R.id.guanyu_ll, AboutUsActivity.class);

        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("医院导航", ((TextView) aboutUs.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("版本 V1.0.0", ((TextView) aboutUs.findViewById(R.id.about_version)).getText().toString());
        aboutUs.findViewById(R.id.about_back_rl).performClick();
        assertTrue(aboutUs.isFinishing());
    }

    private static Intent assertOpens(MainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
