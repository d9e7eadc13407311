/*
 * Binds ServerListFragment's rvBase and srlList to their views in source, and
 * Utils.findRequiredViewAsType throws if a view is missing or of the wrong type. unbind sets both
 * fields and target to null. A second unbind throws IllegalStateException.
 */
package com.valdemex.fangka.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.fangka.R;

public class ServerListFragment_ViewBinding<T extends ServerListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ServerListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.rvBase = Utils.findRequiredViewAsType(source, R.id.rvBase, "field 'rvBase'", RecyclerView.class);
    target.srlList = Utils.findRequiredViewAsType(source, R.id.srlList, "field 'srlList'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvBase = null;
    target.srlList = null;

    this.target = null;
  }
}
