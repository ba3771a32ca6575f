/*
 * Fills FirstGuideFragment's resource fields: the constructor resolves the two text colours, the
 * two option backgrounds and the two tip strings from a Context and writes them straight into the
 * fragment's package-visible fields. The View-based constructor only passes on the view's context.
 * Nothing is held by the binding, so unbind has nothing to release.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;

import com.obtezo.zuoyeshenqi.afanti.R;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;

public class FirstGuideFragment_ViewBinding implements Unbinder {

    @UiThread
    public FirstGuideFragment_ViewBinding(FirstGuideFragment target, Context context) {
        final Resources res = context.getResources();
        target.textNormal = ContextCompat.getColor(context, R.color.collect_user_info_text_color);
        target.textSelected = ContextCompat.getColor(context, R.color.background_new_green);
        target.normal = ContextCompat.getDrawable(context, R.drawable.shape_collecte_user_info_item_bg_normal);
        target.selected = ContextCompat.getDrawable(context, R.drawable.shape_collecte_user_info_item_bg_select);
        target.childGradeTips = res.getString(R.string.collection_child_grade_tips);
        target.parentGradeTips = res.getString(R.string.collection_parent_grade_tips);
    }

    @Deprecated
    @UiThread
    public FirstGuideFragment_ViewBinding(FirstGuideFragment target, View source) {
        this(target, source.getContext());
    }

    @Override
    @CallSuper
    public void unbind() {
    }
}
