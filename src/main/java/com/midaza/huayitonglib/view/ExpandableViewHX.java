/*
 * A vertical LinearLayout whose first child is a built-in title row (icon and text) and whose
 * later children are its content. Tapping the title flips mExpanded, and setExpanded then shows or
 * hides every other child. Content starts visible. A child added after a collapse keeps its own
 * visibility until the next toggle.
 */
package com.midaza.huayitonglib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.utils.DisplayUtil;

/**
 * 可折叠的分组：第一行是标题（图标 + 文字），后面添加的子 View 是内容，点标题收起/展开内容。
 */
public class ExpandableViewHX extends LinearLayout {
    private LinearLayout mTitleLin;
    private ImageView mTitleIv;
    private TextView mTitleTv;
    /**
     * Starts true to match children being visible when added, so the first tap collapses.
     */
    private boolean mExpanded = true;

    public ExpandableViewHX(Context context) {
        super(context);
        init(context);
    }

    public ExpandableViewHX(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this before any XML or code children can be added, so the title row
     * is always child 0.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        mTitleLin = new LinearLayout(context);
        mTitleLin.setOrientation(HORIZONTAL);
        mTitleLin.setGravity(Gravity.CENTER_VERTICAL);
        mTitleLin.setPadding(DisplayUtil.dip2px(10), DisplayUtil.dip2px(10), DisplayUtil.dip2px(10), DisplayUtil.dip2px(10));
        mTitleIv = new ImageView(context);
        mTitleLin.addView(mTitleIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleTv = new TextView(context);
        mTitleTv.setTextSize(15);
        mTitleTv.setTextColor(getResources().getColor(R.color.text_gray));
        mTitleTv.setPadding(DisplayUtil.dip2px(8), 0, 0, 0);
        mTitleLin.addView(mTitleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleLin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!mExpanded);
            }
        });
        // setExpanded tells the title row apart by identity, not by position.
        addView(mTitleLin, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setmTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setmTitleImage(Drawable drawable) {
        mTitleIv.setImageDrawable(drawable);
    }

    /**
     * 标题行以外的子 View 随折叠状态显示或隐藏
     */
    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Skipping the title keeps it visible, so a collapsed group can always be expanded
            // again.
            if (child != mTitleLin) {
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
    }
}
