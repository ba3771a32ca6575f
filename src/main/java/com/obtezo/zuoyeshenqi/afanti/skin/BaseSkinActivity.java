package com.obtezo.zuoyeshenqi.afanti.skin;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.LogUtils;
import unnamed.SkinAttr;
import unnamed.SkinAttrSupport;
import unnamed.SkinManager;
import unnamed.SkinUpdateListener;
import unnamed.SkinView;

/**
 * Creates views itself so that any view declaring skin attributes is registered with SkinManager
 * and can be re-skinned later.
 */
public class BaseSkinActivity extends BaseActivity implements SkinUpdateListener {

    @Override
    public void onSkinChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info("SkinLog","onCreate");
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        LogUtils.info("SkinLog","onCreateView");
        LayoutInflater LayoutInflater = getLayoutInflater();
        View view = super.onCreateView(parent, name, context, attrs);
        try {
            // A tag without a dot is a framework widget and is resolved under "android.widget.". A
            // dotted tag is a full class name. On any exception the view from super is returned.
            if (-1 == name.indexOf('.')) {
                view = LayoutInflater.createView(name, "android.widget.", attrs);
            } else {
                view = LayoutInflater.createView(name, "", attrs);
            }
            List<SkinAttr> viewAttrs = SkinAttrSupport.getSkinAttrs(attrs, context);
            if (!viewAttrs.isEmpty()) {
                registerSkinView(view, viewAttrs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    protected void registerSkinView(View view, List<SkinAttr> viewAttrs) {
        if (viewAttrs.size() == 0)
            return;
        List<SkinView> skinViews = SkinManager.getInstance().getSkinViews(this );
        if (skinViews == null) {
            skinViews = new ArrayList<SkinView>();
        }
        // The list is stored under this activity before the view is added, so a newly created list
        // is registered too. The same list object is then appended to.
        SkinManager.getInstance().putSkinViews((SkinUpdateListener) this, skinViews);
        SkinView skinView = new SkinView(view, viewAttrs);
        skinViews.add(skinView);
        // Applies the active skin right away, so views inflated after a skin change match the rest
        // of the screen.
        if (SkinManager.getInstance().needChangeSkin())
            SkinManager.getInstance().applySkin((SkinUpdateListener) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
