/*
 * Shows the app's version name and a help entry that opens HelpActivity. Like Fm_main1, it
 * inflates its own layout once in onCreateView and keeps it in rootView, so later calls return the
 * same view without running initView or initListener again.
 */
package com.cn.galrorio.activitynew;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.galrorio.R;
import com.selletor.library.app.utils.Apk;

public class Fm_main3 extends BaseFragment {

    public static Fm_main3 newInstance(Bundle args) {
        Fm_main3 fragment = new Fm_main3();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    private TextView tvVersion;
    private LinearLayout lyHelp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_3, container, false);
            initView(rootView);
            initListener();
        }
        return rootView;
    }

    @Override
    protected void initView(View view) {
        tvVersion = view.findViewById(R.id.tvVersion);
        lyHelp = view.findViewById(R.id.lyhelp);
        // The version text is the package version name with a "v" prefix.
        tvVersion.setText("v" + Apk.getVersionName(getContext()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        lyHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpActivity.startActivity(getContext());
            }
        });
    }


    /**
     * onResume, onDestroyView and onActivityCreated add nothing beyond the superclass calls.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
