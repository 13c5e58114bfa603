/*
 * Lays out children in rows, like text. onMeasure walks the visible children in order, measures
 * each with its margins, starts a new row when the next child would pass the available width, and
 * stores the rows and their heights in mLines and mLineHeights. onLayout only places those stored
 * rows, so it relies on onMeasure having run for the current children. The LayoutParams overrides
 * ensure every child carries MarginLayoutParams, which both passes cast to.
 */
package com.midaza.huayitonglib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局：子 View 从左到右排列，一行放不下就换行。子 View 的外边距按 MarginLayoutParams 计算。
 */
public class XCFlowLayout extends ViewGroup {
    /**
     * 每一行的子 View 及行高，onMeasure 算出，onLayout 使用
     */
    private List<List<View>> mLines = new ArrayList<>();
    /**
     * Height of each row including margins, at the same index as its row in mLines.
     */
    private List<Integer> mLineHeights = new ArrayList<>();

    public XCFlowLayout(Context context) {
        super(context);
    }

    public XCFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Width left for children after horizontal padding; it matters only when the width is
        // bounded.
        int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();

        // Cleared on every pass so that repeated measures never pile up rows.
        mLines.clear();
        mLineHeights.clear();
        List<View> line = new ArrayList<>();
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and are left out of mLines, so onLayout never positions
            // them.
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // 放不下就换行（宽度不限时不换行）
            if (widthMode != MeasureSpec.UNSPECIFIED && !line.isEmpty() && lineWidth + childWidth > maxLineWidth) {
                // Example: with maxLineWidth 300 and three children 120 wide, the third gives
                // 240+120=360>300, so row one holds two children and the third starts row two. The
                // non-empty check gives a child wider than a row its own row instead of closing an
                // empty one.
                mLines.add(line);
                mLineHeights.add(lineHeight);
                width = Math.max(width, lineWidth);
                height += lineHeight;
                line = new ArrayList<>();
                lineWidth = 0;
                lineHeight = 0;
            }
            line.add(child);
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is never closed inside the loop, so it is added here; with no visible
        // children nothing is added and the size is only the padding.
        if (!line.isEmpty()) {
            mLines.add(line);
            mLineHeights.add(lineHeight);
            width = Math.max(width, lineWidth);
            height += lineHeight;
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // EXACTLY uses the given size; AT_MOST and UNSPECIFIED use the content size.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width,
                heightMode == MeasureSpec.EXACTLY ? heightSize : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows stack down from the top padding without using l, t, r, b, so extra height from an
        // EXACTLY spec is left as empty space below.
        int top = getPaddingTop();
        for (int i = 0; i < mLines.size(); i++) {
            int left = getPaddingLeft();
            for (View child : mLines.get(i)) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                // Advances by the same margin-inclusive width that onMeasure counted, so placement
                // matches the row breaks made there.
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Each row is as tall as its tallest child, so shorter children sit at the top of
            // their row.
            top += mLineHeights.get(i);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * When this returns false, ViewGroup converts the params through
     * generateLayoutParams(LayoutParams), which keeps the width and height but starts the margins
     * at zero.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
