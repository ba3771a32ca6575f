/*
 * Butter Knife binding that fills the activity's scroll view and spacer fields from a root view
 * and nulls them again on unbind, which may run only once per binding.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;

import com.obtezo.zuoyeshenqi.afanti.R;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import butterknife.internal.Utils;

public class HomeworkManualSearchActivity_ViewBinding implements Unbinder {
  private HomeworkManualSearchActivity target;

  @UiThread
  public HomeworkManualSearchActivity_ViewBinding(HomeworkManualSearchActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set for the
    // lookups to succeed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeworkManualSearchActivity_ViewBinding(HomeworkManualSearchActivity target,
      View source) {
    this.target = target;

    // Required lookups fail at bind time if either view is absent or if the scroll view has
    // another type.
    target.manualSearch = Utils.findRequiredViewAsType(source, R.id.sl_manual_search, "field 'manualSearch'", ScrollView.class);
    target.spaceLine = Utils.findRequiredView(source, R.id.space_line, "field 'spaceLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeworkManualSearchActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.manualSearch = null;
    target.spaceLine = null;
  }
}
