/*
 * Finds six views of a ServerDetailActivity layout by id and assigns them to the activity's
 * fields, with no click handling. unbind nulls those fields and then the stored target, so a
 * second call finds target null and throws IllegalStateException.
 */
package com.valdemex.fangka.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.fangka.R;

public class ServerDetailActivity_ViewBinding<T extends ServerDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ServerDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view has a different type; the description
    // names the field in that message.
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.flPart = Utils.findRequiredViewAsType(source, R.id.flPart, "field 'flPart'", FrameLayout.class);
    target.tvPart = Utils.findRequiredViewAsType(source, R.id.tvPart, "field 'tvPart'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.rvBase = Utils.findRequiredViewAsType(source, R.id.rvBase, "field 'rvBase'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Prevents a repeated unbind after target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTime = null;
    target.flPart = null;
    target.tvPart = null;
    target.tvDesc = null;
    target.tvStatus = null;
    target.rvBase = null;

    // Cleared last so the guard above still sees the target while its fields are being nulled.
    this.target = null;
  }
}
