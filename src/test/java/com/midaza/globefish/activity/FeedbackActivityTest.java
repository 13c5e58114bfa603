package com.midaza.globefish.activity;

import android.widget.EditText;

import com.midaza.globefish.AppScreens;
import com.midaza.globefish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: feedback sent to the local server, and each way it can fail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends AppScreens {

    @Test
    public void sentFeedbackToastsAndCloses() throws Exception {
        FeedbackActivity feedback = submit("导航很准");
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        assertTrue(LocalServer.getComments().contains("导航很准"));
    }

    @Test
    public void emptyBlankAndNetworkFailuresKeepTheScreen() throws Exception {
        FeedbackActivity feedback = submit("");
        assertEquals("输入的内容不能为空", ShadowToast.getTextOfLatestToast());

        // blank text is sent; the server answers with another code
        feedback = submit("   ");
        waitForToast("服务器异常");
        assertFalse(feedback.isFinishing());

        mServer.stop();
        feedback = submit("地图不清楚");
        waitForToast("网络未连接，请检查网络后重试");
        assertFalse(feedback.isFinishing());
        mServer = LocalServer.start(0);
    }

    private static FeedbackActivity submit(String text) {
        ShadowToast.reset();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText(text);
        feedback.findViewById(R.id.submit_btn).performClick();
        return feedback;
    }
}
