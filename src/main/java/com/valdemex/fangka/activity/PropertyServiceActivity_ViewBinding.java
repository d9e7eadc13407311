/*
 * Binds views of a PropertyServiceActivity layout to the activity's fields and sends clicks from
 * eight views to its single onViewClicked method. The constructor finds each view in source by id,
 * casts it into the target field where one exists, and keeps a private reference to every
 * clickable view. Those references let unbind detach the listeners later. unbind clears the
 * target's ten view fields, removes the eight listeners and then drops target, so a second call
 * throws IllegalStateException.
 */
package com.valdemex.fangka.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.fangka.R;

public class PropertyServiceActivity_ViewBinding<T extends PropertyServiceActivity> implements Unbinder {
  /**
   * Set to null at the end of unbind; that null is what marks the binding as released.
   */
  protected T target;
  /**
   * These eight references include the four FrameLayouts that have no field on the target, so
   * every listener can be removed in unbind.
   */
  private View viewBtnSubmit;
  private View viewIvUploadOne;
  private View viewIvUploadTwo;
  private View viewIvUploadThree;
  private View viewFlPrivate;
  private View viewFlPublic;
  private View viewFlPart;
  private View viewFlStatus;

  @UiThread
  public PropertyServiceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: found, cast into its target field if there is one, stored,
    // then given a listener.
    View view;
    // Throws if source has no view with this id or the view is not a TextView; the description
    // string names the field in that message.
    target.tvPrivate = Utils.findRequiredViewAsType(source, R.id.tvPrivate, "field 'tvPrivate'", TextView.class);
    target.tvPublic = Utils.findRequiredViewAsType(source, R.id.tvPublic, "field 'tvPublic'", TextView.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    viewBtnSubmit = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it has just handled, so
    // a fast double tap on submit reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All eight listeners call the same method and pass the clicked view, so anything that
        // tells them apart has to come from that view.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUploadOne, "field 'ivUploadOne' and method 'onViewClicked'");
    target.ivUploadOne = Utils.castView(view, R.id.ivUploadOne, "field 'ivUploadOne'", ImageView.class);
    viewIvUploadOne = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUploadTwo, "field 'ivUploadTwo' and method 'onViewClicked'");
    target.ivUploadTwo = Utils.castView(view, R.id.ivUploadTwo, "field 'ivUploadTwo'", ImageView.class);
    viewIvUploadTwo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUploadThree, "field 'ivUploadThree' and method 'onViewClicked'");
    target.ivUploadThree = Utils.castView(view, R.id.ivUploadThree, "field 'ivUploadThree'", ImageView.class);
    viewIvUploadThree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvPart = Utils.findRequiredViewAsType(source, R.id.tvPart, "field 'tvPart'", TextView.class);
    target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tvGroup, "field 'tvGroup'", TextView.class);
    // Only the click is bound here; the target has no field for this view, and the stored
    // reference exists solely for unbind.
    view = Utils.findRequiredView(source, R.id.flPrivate, "method 'onViewClicked'");
    viewFlPrivate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flPublic, "method 'onViewClicked'");
    viewFlPublic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flPart, "method 'onViewClicked'");
    viewFlPart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flStatus, "method 'onViewClicked'");
    viewFlStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Blocks a second unbind, since target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are nulled so the target no longer holds the layout's views, and later use of them
    // fails with a NullPointerException.
    target.tvPrivate = null;
    target.tvPublic = null;
    target.etContent = null;
    target.btnSubmit = null;
    target.ivUploadOne = null;
    target.ivUploadTwo = null;
    target.ivUploadThree = null;
    target.tvStatus = null;
    target.tvPart = null;
    target.tvGroup = null;

    // Each listener is removed before its reference is dropped, because the listener captures
    // target and would otherwise keep it reachable from the view.
    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
    viewIvUploadOne.setOnClickListener(null);
    viewIvUploadOne = null;
    viewIvUploadTwo.setOnClickListener(null);
    viewIvUploadTwo = null;
    viewIvUploadThree.setOnClickListener(null);
    viewIvUploadThree = null;
    viewFlPrivate.setOnClickListener(null);
    viewFlPrivate = null;
    viewFlPublic.setOnClickListener(null);
    viewFlPublic = null;
    viewFlPart.setOnClickListener(null);
    viewFlPart = null;
    viewFlStatus.setOnClickListener(null);
    viewFlStatus = null;

    this.target = null;
  }
}
