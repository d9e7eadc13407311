/*
 * Template for fragments: onCreateView stores the host activity as context, then runs three
 * abstract hooks in a fixed order (find views, attach listeners, load data), so each hook can rely
 * on the ones before it.
 */
package com.valdemex.fangka.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected View fragmentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        initViews();
        initListeners();
        initData();
        // Returns the base Fragment's view, not fragmentView. A subclass must inflate and assign
        // fragmentView before calling this method, then return that view itself, as FourthFragment
        // does.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData();

}
