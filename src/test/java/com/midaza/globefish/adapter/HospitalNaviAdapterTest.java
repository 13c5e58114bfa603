package com.midaza.globefish.adapter;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.midaza.globefish.R;
import com.midaza.globefish.widget.CustomLoadMoreView;
import com.midaza.huayitonglib.bean.MapDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hospital rows with the load-more footer, driven the way NaviFragment drives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HospitalNaviAdapterTest {
    private int mLoadMoreCalls;
    private int mClicked = -1;

    @Test
    public void footerAsksForPagesAndRowsClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        List<MapDataBean> data = new ArrayList<>();
        data.add(bean("一院"));
        data.add(bean("二院"));
        HospitalNaviAdapter adapter = new HospitalNaviAdapter(activity, R.layout.item_medical_navi, data);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mClicked = position;
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mLoadMoreCalls++;
            }
        }, rv);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        rv.setAdapter(adapter);
        activity.setContentView(rv);

        layout(rv);
        assertEquals("二院", ((TextView) rv.getChildAt(1).findViewById(R.id.medical_name)).getText().toString());
        assertEquals(1, mLoadMoreCalls);
        layout(rv);
        assertEquals(1, mLoadMoreCalls);

        // failed page: fail view, a tap asks again
        adapter.loadMoreFail();
        layout(rv);
        View footer = rv.getChildAt(2);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more_load_fail_view).getVisibility());
        footer.performClick();
        layout(rv);
        assertEquals(2, mLoadMoreCalls);

        // last page: end view, no more requests
        adapter.loadMoreEnd();
        layout(rv);
        assertEquals(View.VISIBLE, rv.getChildAt(2).findViewById(R.id.load_more_load_end_view).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(2).findViewById(R.id.load_more_loading_view).getVisibility());
        assertEquals(2, mLoadMoreCalls);

        // refreshed list: rows grow and the footer asks again
        data.add(bean("三院"));
        adapter.notifyDataSetChanged();
        adapter.loadMoreComplete();
        layout(rv);
        assertEquals(4, rv.getChildCount());
        assertEquals(3, mLoadMoreCalls);

        rv.getChildAt(2).performClick();
        assertEquals(2, mClicked);
    }

    private static MapDataBean bean(String name) {
        MapDataBean bean = new MapDataBean();
        bean.setShowName(name);
        return bean;
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
