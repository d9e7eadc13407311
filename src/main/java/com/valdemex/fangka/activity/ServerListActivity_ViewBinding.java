/*
 * ButterKnife binder for ServerListActivity. It looks up tlBase and vpBase in source and sets them
 * on target. unbind nulls both fields and drops the target, and a second unbind throws
 * IllegalStateException.
 */
package com.valdemex.fangka.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.fangka.R;

public class ServerListActivity_ViewBinding<T extends ServerListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ServerListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tlBase = Utils.findRequiredViewAsType(source, R.id.tlBase, "field 'tlBase'", TabLayout.class);
    target.vpBase = Utils.findRequiredViewAsType(source, R.id.vpBase, "field 'vpBase'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tlBase = null;
    target.vpBase = null;

    this.target = null;
  }
}
