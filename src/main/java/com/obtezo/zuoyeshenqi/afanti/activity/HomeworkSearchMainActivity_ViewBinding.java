/*
 * Butter Knife binding that fills the screen's tip text and spacer fields from a root view and
 * nulls them again on unbind, which may run only once per binding.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obtezo.zuoyeshenqi.afanti.R;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import butterknife.internal.Utils;

public class HomeworkSearchMainActivity_ViewBinding implements Unbinder {
  private HomeworkSearchMainActivity target;

  @UiThread
  public HomeworkSearchMainActivity_ViewBinding(HomeworkSearchMainActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeworkSearchMainActivity_ViewBinding(HomeworkSearchMainActivity target, View source) {
    this.target = target;

    target.tvCodeTips = Utils.findRequiredViewAsType(source, R.id.tv_code_tips, "field 'tvCodeTips'", TextView.class);
    // The spacer must really be a TextView; findViews later reads its layout params as
    // LinearLayout params.
    target.spaceHoder = Utils.findRequiredViewAsType(source, R.id.space_holder, "field 'spaceHoder'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeworkSearchMainActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCodeTips = null;
    target.spaceHoder = null;
  }
}
