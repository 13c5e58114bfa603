/*
 * Binds a list of MapDataBean items to rows, setting each row's name text and loading its logo
 * image with Glide.
 */
package com.midaza.globefish.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.midaza.globefish.R;
import com.midaza.huayitonglib.bean.MapDataBean;

import java.util.List;

public class HospitalNaviAdapter extends BaseQuickAdapter<MapDataBean, BaseViewHolder> {
    public static final String TAG = HospitalNaviAdapter.class.getSimpleName();

    /**
     * Kept only for Glide.with, which ties image loads to the lifetime of this context.
     */
    private Context mContext;

    public HospitalNaviAdapter(Context context, int layoutId, @Nullable List<MapDataBean> data) {
        super(layoutId,data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MapDataBean item) {
        helper.setText(R.id.medical_name, item.getShowName());
        Glide.with(mContext).load(item.getLogoPath()).into((ImageView)helper.getView(R.id.medical_image));
    }
}
