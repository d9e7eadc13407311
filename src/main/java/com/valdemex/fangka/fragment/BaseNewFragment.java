/*
 * Base fragment that inflates the layout named by getLayoutId and then runs three setup hooks in a
 * fixed order: views, listeners, data.
 */
package com.valdemex.fangka.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按布局 id 加载视图的 Fragment 基类
 */
public abstract class BaseNewFragment extends Fragment {
    protected Context context;
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; rootView and context are set before the hooks so they can use them.
        rootView = inflater.inflate(getLayoutId(), container, false);
        context = getActivity();
        initViews();
        initListeners();
        initData();
        return rootView;
    }

    protected abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData();
}
