/*
 * Inflates fragment_direction as the page for the 指南 tab; false for attach leaves adding the view
 * to its container to the fragment manager.
 */
package com.midaza.globefish.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midaza.globefish.R;

/**
 * "指南" tab page. It only shows its layout.
 */
public class DirectionFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_direction, container, false);
    }
}
