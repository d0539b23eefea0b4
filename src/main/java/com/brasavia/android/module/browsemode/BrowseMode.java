/*
 * Fragment that inflates the browse mode layout, opens the enter2 shared preferences and looks up
 * its frame container. newInstance attaches an empty argument bundle.
 */
package com.brasavia.android.module.browsemode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.maz.usasport.R;

public class BrowseMode extends Fragment {

    SharedPreferences mPrefs;
    Context mContext;
    private FrameLayout mBrowseModeContainer;

    View inflated;

    public static final BrowseMode newInstance(int position){
        BrowseMode fragment = new BrowseMode();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mContext = getActivity();

        // Mode 0 is Context.MODE_PRIVATE.
        mPrefs = mContext.getSharedPreferences("enter2", 0);

        inflated = inflater.inflate(R.layout.fragment_browse_mode, container, false);

        // getViews reads from inflated, so it must run after the layout has been inflated.
        getViews();

        return inflated;
    }


    public void getViews() {
        mBrowseModeContainer = (FrameLayout) inflated.findViewById(R.id.browseModeContainer);
    }
}
