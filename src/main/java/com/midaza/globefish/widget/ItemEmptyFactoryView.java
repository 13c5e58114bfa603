/*
 * Inflates placeholder views for three list states (network error, server error, no content)
 * through a lazily created shared factory instance from get(); callers pass one of the type
 * constants to create and receive a detached view.
 */
package com.midaza.globefish.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midaza.globefish.R;

/**
 * 空布局工厂
 *
 */

public class ItemEmptyFactoryView {
    public static final String TAG = ItemEmptyFactoryView.class.getSimpleName();

    public static final int TYPE_NET_ERROR = 1;

    public static final int TYPE_NO_CONTENT = 2;

    public static final int TYPE_SERVER_ERROR = 3;

    private static ItemEmptyFactoryView sInstance;

    private ItemEmptyFactoryView() {

    }

    public static ItemEmptyFactoryView get() {
        if (null == sInstance) {
            synchronized (ItemEmptyFactoryView.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (null == sInstance) {
                    sInstance = new ItemEmptyFactoryView();
                }
            }
        }
        return sInstance;
    }

    public View create(Context context, int type) {
        ViewGroup itemView = null;
        switch (type) {
            case TYPE_NET_ERROR:
                // With a null parent, the root's layout attributes from XML are not applied until
                // the caller adds the view to a container.
                itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.hos_wifi_error_item, null);
                break;
            case TYPE_SERVER_ERROR:
                itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.hos_unserver_error_item, null);
                break;
            case TYPE_NO_CONTENT:
                itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.uncontent_item, null);
                break;
        }
        // Any type other than the three constants matches no case, so null is returned.
        return itemView;
    }
}
