/*
 * Base for fragments that build their view through setContentView, which inflates a layout with no
 * parent and then runs initView, initData and initListener in that order, so listeners can use the
 * views found in initView.
 */
package com.cn.galrorio.activitynew;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseFragment extends Fragment {
    protected abstract void initView(View view);
    protected abstract void initData();
    protected abstract void initListener();
    /**
     * return view
     * @param inflater
     * @param resId
     * @return
     */
    public View setContentView(LayoutInflater inflater, int resId) {
        //使用LayoutInflater给当前的Fragment加入布局
        View view = inflater.inflate(resId, null);

        //初始化Fragemnt
        initView(view);
        initData();
        initListener();
        return view;
    }
}
