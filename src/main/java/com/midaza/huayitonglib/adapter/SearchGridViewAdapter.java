/*
 * Adapter for the grid of quick entries. Each cell shows an OfficeItemBean's title and an icon
 * that Glide loads from its URL. refresh swaps in a new list and redraws, and a null list counts
 * as empty.
 */
package com.midaza.huayitonglib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.bean.OfficeItemBean;

import java.util.List;

/**
 * 搜索前界面的快捷入口宫格：图标 + 名称
 */
public class SearchGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<OfficeItemBean> mList;

    public SearchGridViewAdapter(Context context, List<OfficeItemBean> list) {
        mContext = context;
        mList = list;
    }

    public void refresh(List<OfficeItemBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero cells, so getView and getItem are never called for it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated once and then reused; the ViewHolder kept in its tag avoids repeating
        // findViewById on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_grid, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.searchGridIv);
            holder.title = (TextView) convertView.findViewById(R.id.searchGridTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OfficeItemBean item = mList.get(position);
        holder.title.setText(item.getTitle());
        // Loading into a reused cell's ImageView replaces the pending load for that cell's
        // previous item, so a late icon does not land on the wrong entry.
        Glide.with(mContext).load(item.getIconUrl()).into(holder.icon);
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
