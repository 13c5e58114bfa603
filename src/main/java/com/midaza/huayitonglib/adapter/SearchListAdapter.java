/*
 * Binds each search result to one row of a list, putting its display name, room number and floor
 * name into the row's text views. It keeps its own reference to the list passed in, so each row's
 * position can be compared with that list's size to hide the divider line under the last row only.
 */
package com.midaza.huayitonglib.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.activity.SearchActivity;
import com.midaza.huayitonglib.bean.SearchDatasBean;

import java.util.List;

public class SearchListAdapter extends BaseQuickAdapter<SearchDatasBean, BaseViewHolder> {
    private List<SearchDatasBean> datas;
    private SearchActivity self;

    public SearchListAdapter(@LayoutRes int layoutResId, @Nullable List<SearchDatasBean> data, SearchActivity activity) {
        super(layoutResId, data);
        self = activity;
        datas = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchDatasBean item) {
        helper.setText(R.id.poiNameTv, item.getDisplay())
                .setText(R.id.poiAreaTv, item.getRoomNum())
                .setText(R.id.floorTv, item.getFloorName());
        // Rows are recycled, so both branches are needed: a view that was once the last row may
        // later show a middle row and must get its line back. With 5 results, position 4 hides the
        // line and positions 0 to 3 show it.
        if (helper.getPosition() == datas.size() - 1) {
            helper.getView(R.id.line).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.line).setVisibility(View.VISIBLE);
        }
    }
}
