/*
 * Exercises SearchActivity against LocalServer and also supplies the polling and view-lookup
 * helpers that MapActivityTest imports statically. Each test opens the screen for building B1001,
 * lets the guide load, then drives the search box, guide shortcuts, hot words, paging and the
 * error pages. The tests wait on view state rather than on fixed delays. waitFor alternates
 * running main-looper work with short real sleeps, because responses come from background network
 * threads and are posted to the main thread.
 */
package com.midaza.huayitonglib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.bean.SearchDatasBean;
import com.midaza.huayitonglib.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen against the local server: building guide, keyword search with paging, the
 * picked result, and the no-data / network / server error pages with their refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private LocalServer mServer;
    private SearchActivity mActivity;

    @Before
    public void setUp() {
        mServer = LocalServer.start(0);
        System.setProperty("nohttp.redirect", mServer.baseUrl());
        // The guide data is kept in this static after loading, as the check after the grid fills
        // shows; clearing it makes each test fetch it from the server again.
        Constant.SEARCH_SHOW_DATA = null;
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("nohttp.redirect");
    }

    private void open() {
        // The building id extra selects which guide and search data the server returns.
        Intent intent = new Intent().putExtra(SearchActivity.EXTRA_BDID, "B1001");
        mActivity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void guideTapSearchPageAndPick() throws Exception {
        open();
        final GridView grid = (GridView) mActivity.findViewById(R.id.gridView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid holds eight shortcuts once the guide has loaded from the server.
                return grid.getCount() == 8;
            }
        });
        ViewGroup sections = (ViewGroup) mActivity.findViewById(R.id.foldAllLin);
        assertEquals(2, sections.getChildCount());
        assertNotNull(Constant.SEARCH_SHOW_DATA);

        // a shortcut fills the box and searches
        grid.performItemClick(null, 1, 1);
        assertEquals("取药", ((EditText) mActivity.findViewById(R.id.searchEt)).getText().toString());
        final RecyclerView rv = (RecyclerView) mActivity.findViewById(R.id.searchResultRv);
        waitForRows(rv, 2);

        // a hot word does the same; one row: name, room, floor
        findText(sections, "放射科").performClick();
        waitForRows(rv, 1);
        View row = rv.getChildAt(0);
        assertEquals("放射科", text(row, R.id.poiNameTv));
        assertEquals("2-03", text(row, R.id.poiAreaTv));
        assertEquals("2F", text(row, R.id.floorTv));

        // 18 matches: 15, then the last 3 when the footer comes into view
        ((EditText) mActivity.findViewById(R.id.searchEt)).setText("诊室");
        mActivity.findViewById(R.id.searchBtnTv).performClick();
        // A page holds 15 rows, so 18 matches first show 15; scrolling to position 15 brings the
        // load-more footer into view, which fetches the remaining 3.
        waitForRows(rv, 15);
        rv.scrollToPosition(15);
        waitForRows(rv, 18);

        rv.scrollToPosition(0);
        // Scrolling back and idling lays row 0 out again so it can be clicked.
        idle();
        rv.getChildAt(0).performClick();
        // Picking a row finishes the screen with RESULT_OK and the chosen point as a serializable
        // extra.
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        SearchDatasBean picked = (SearchDatasBean) shadowOf(mActivity).getResultIntent()
                .getSerializableExtra(SearchActivity.EXTRA_DATA);
        assertEquals("F1", picked.getFlId());
        assertEquals(2, picked.getCenter().getCoordinates().size());
    }

    @Test
    public void errorPagesAndRefresh() throws Exception {
        // network down: the guide shows the network page; refresh loads it once the server is back
        mServer.stop();
        open();
        final ViewGroup error = (ViewGroup) mActivity.findViewById(R.id.searchErrorFl);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A refresh button with this id exists only on the network error page.
                return error.findViewById(R.id.refrashPageBtn) != null;
            }
        });
        // The restarted server gets a new port, so the redirect has to be set again before
        // refreshing.
        mServer = LocalServer.start(0);
        System.setProperty("nohttp.redirect", mServer.baseUrl());
        error.findViewById(R.id.refrashPageBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { // a new guide fragment
                return ((GridView) mActivity.findViewById(R.id.gridView)).getCount() == 8;
            }
        });
        assertEquals(View.GONE, error.getVisibility());

        // nothing found
        mActivity.setEditText("不存在的科室");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE && findText(error, "暂无数据") != null;
            }
        });

        // the server fails (HTTP 404): server page; refresh searches again
        System.setProperty("nohttp.redirect", mServer.baseUrl() + "/broken");
        mActivity.setEditText("急诊");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The server error page uses a different refresh id from the network page, which
                // is how the two pages are told apart.
                return error.findViewById(R.id.refrashPage) != null;
            }
        });
        System.setProperty("nohttp.redirect", mServer.baseUrl());
        error.findViewById(R.id.refrashPage).performClick();
        waitForRows((RecyclerView) mActivity.findViewById(R.id.searchResultRv), 1);
        assertEquals(View.GONE, error.getVisibility());
    }

    private void waitForRows(final RecyclerView rv, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getVisibility() == View.VISIBLE
                        && rv.getAdapter().getItemCount() - 1 == rows; // + load-more footer
            }
        });
        // One more idle lets the new rows lay out so that callers can read their child views.
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string; it
     * returns null when nothing matches, which the wait conditions rely on.
     */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second real-time bound: a condition that is never met fails the test with "timed
        // out" instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets background request threads make progress between idles.
            Thread.sleep(10);
        }
    }
}
