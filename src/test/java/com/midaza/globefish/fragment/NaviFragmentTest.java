package com.midaza.globefish.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.midaza.globefish.AppScreens;
import com.midaza.globefish.R;
import com.midaza.globefish.activity.MainActivity;
import com.midaza.huayitonglib.activity.MapActivity;
import com.midaza.huayitonglib.bean.MapDataBean;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the hospital list against the local server, and a row opening the map screen. */
@RunWith(RobolectricTestRunner.class)
public class NaviFragmentTest extends AppScreens {
    private MainActivity mMain;
    private RecyclerView mList;

    private void open() throws Exception {
        mMain = startMain();
        mList = (RecyclerView) mMain.findViewById(R.id.rc_showyiyuan);
    }

    @Test
    public void firstPageLoadMoreToLastPageAndRefresh() throws Exception {
        open();
        // 14 enabled hospitals, 10 a page
        assertEquals("已入驻14家医院", ((TextView) mMain.findViewById(R.id.tv_hosnum)).getText().toString());
        assertEquals(10, rows());
        assertEquals("锦江区人民医院", name(0));
        final ImageView logo = (ImageView) mList.getChildAt(0).findViewById(R.id.medical_image);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logo.getDrawable() != null;
            }
        });

        // scrolling to the footer asks for page 2, the last one; after it the footer shows its end
        scrollToEnd();
        waitForRows(14);
        assertEquals("温江区骨科医院", name(13));
        scrollToEnd();
        assertEquals(14, rows());
        RecyclerView.ViewHolder footer = mList.findViewHolderForAdapterPosition(14);
        assertEquals(true, footer.itemView.findViewById(R.id.load_more_load_end_view).isShown());

        // back at the top, where a pull starts
        assertEquals("锦江区人民医院", name(0));
        SwipeRefreshLayout swipe = pull();
        waitForRows(10);
        assertEquals(false, swipe.isRefreshing());
    }

    @Test
    public void searchCloseAndInputChecks() throws Exception {
        open();
        mMain.findViewById(R.id.search_rr).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        EditText edit = (EditText) mMain.findViewById(R.id.navi_fragment_edittext);
        edit.setText("锦江");
        edit.getText().insert(1, " ");
        assertEquals("锦江", edit.getText().toString());
        assertEquals("不能输入空格", ShadowToast.getTextOfLatestToast());

        mMain.findViewById(R.id.search_rr).performClick();
        waitForRows(2);
        assertEquals("锦江区中医医院", name(1));

        mMain.findViewById(R.id.close_rr).performClick();
        assertEquals("", edit.getText().toString());
        waitForRows(10);
    }

    @Test
    public void searchAndCloseEachPageTheirOwnListFromPageOne() throws Exception {
        open();
        loadMoreTo(14);
        // 12 enabled hospitals have 医院 in their name: page 2 of the search holds the last two
        ((EditText) mMain.findViewById(R.id.navi_fragment_edittext)).setText("医院");
        mMain.findViewById(R.id.search_rr).performClick();
        loadMoreTo(12);
        assertEquals("温江区骨科医院", name(11));
        assertEquals("成华区儿童医院", name(7));

        // the plain list again, paged from its page 2
        mMain.findViewById(R.id.close_rr).performClick();
        loadMoreTo(14);
        assertEquals("金牛区妇幼保健院", name(7));
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        open();
        mServer.stop();
        scrollToEnd();
        waitForToast("网络异常");
        mServer = localserver.LocalServer.start(0);
        System.setProperty("nohttp.redirect", mServer.baseUrl());
        tapFooter(10);
        waitForRows(14);
    }

    @Test
    public void aReplyWithAnotherCodeEndsRefreshAndLoadMore() throws Exception {
        open();
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "{\"code\":500,\"message\":\"busy\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        busy.start();
        System.setProperty("nohttp.redirect", "http://127.0.0.1:" + busy.getAddress().getPort());
        try {
            scrollToEnd();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    RecyclerView.ViewHolder footer = mList.findViewHolderForAdapterPosition(10);
                    return footer != null && footer.itemView.findViewById(R.id.load_more_load_fail_view).isShown();
                }
            });
            final SwipeRefreshLayout swipe = pull();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !swipe.isRefreshing();
                }
            });
            // the same page 2 once the server answers again
            System.setProperty("nohttp.redirect", mServer.baseUrl());
            tapFooter(10);
            waitForRows(14);
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void serverDownShowsNetworkError() throws Exception {
        open();
        mServer.stop();
        SwipeRefreshLayout swipe = pull();
        waitForToast("网络异常");
        assertEquals(false, swipe.isRefreshing());
        assertEquals(10, rows());
        mServer = localserver.LocalServer.start(0);
    }

    @Test
    public void rowOpensMapWithItsHospital() throws Exception {
        open();
        mList.getChildAt(1).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapDataBean data = intent.getParcelableExtra("data");
        assertEquals("青羊区人民医院", data.getShowName());
        assertEquals("B1002", data.getBdId());
        assertNotNull(data.getFloorDtoList());
        assertEquals(3, data.getFloorDtoList().size());
    }

    /** What a pull does: refreshing on, then the layout's listener is told. */
    private SwipeRefreshLayout pull() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mMain.findViewById(R.id.swipe_showyiyuan);
        swipe.setRefreshing(true);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    /** Rows shown, the load-more footer left out. */
    private int rows() {
        int rows = 0;
        for (int i = 0; i < mList.getAdapter().getItemCount(); i++) {
            if (mList.getAdapter().getItemViewType(i) != BaseQuickAdapter.LOADING_VIEW) {
                rows++;
            }
        }
        return rows;
    }

    private String name(int position) {
        mList.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = mList.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.medical_name)).getText().toString();
    }

    private void tapFooter(int position) {
        mList.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void scrollToEnd() {
        mList.scrollToPosition(mList.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Scrolls to the footer, so pages load, until n rows are shown. */
    private void loadMoreTo(final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                scrollToEnd();
                return rows() == n;
            }
        });
    }

    private void waitForRows(final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows() == n;
            }
        });
    }
}
