/*
 * Records views that declare skin attributes as they are inflated, so the skin manager can restyle
 * them. Each inflated view passes through onCreateView, whose parsed attributes go to
 * registerSkinView, which adds the view to this activity's list and refreshes once the manager is
 * ready.
 */
package com.obtezo.zuoyeshenqi.afanti.skin;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.obtezo.zuoyeshenqi.afanti.activity.BaseActivity;
import com.obtezo.zuoyeshenqi.afanti.skin.entity.SkinAttrType;
import unnamed.AppLog;
import unnamed.SkinAttr;
import unnamed.SkinAttrParser;
import unnamed.SkinManager;
import unnamed.OnSkinChangedListener;
import unnamed.ViewSkin;

public class BaseSkinActivity extends BaseActivity implements OnSkinChangedListener {

    @Override
    public void onSkinChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("SkinLog","onCreate");
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        AppLog.info("SkinLog","onCreateView");
        LayoutInflater LayoutInflater = getLayoutInflater();
        // The superclass result is returned unchanged if creating the view or parsing its
        // attributes throws.
        View view = super.onCreateView(parent, name, context, attrs);
        try {
            // A bare tag such as "TextView" is looked up under "android.widget."; a dotted tag
            // such as "com.example.Custom" is used as the full class name.
            if (-1 == name.indexOf('.')) {
                view = LayoutInflater.createView(name, "android.widget.", attrs);
            } else {
                view = LayoutInflater.createView(name, "", attrs);
            }
            Map<SkinAttrType, SkinAttr> viewAttrs = SkinAttrParser.parseSkinAttrs(attrs, context);
            if (!viewAttrs.isEmpty()) {
                registerSkinView(view, viewAttrs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    protected void registerSkinView(View view, Map<SkinAttrType, SkinAttr> viewAttrs) {
        if (viewAttrs.size() == 0)
            return;
        // The activity's existing list is reused if present, so views collect in one list across
        // inflations.
        List<ViewSkin> skinViews = SkinManager.getInstance().getViewSkins(this );
        if (skinViews == null) {
            skinViews = new ArrayList<ViewSkin>();
        }
        // The list is registered before the view is added, so the add reaches the manager only if
        // it keeps this same list object.
        SkinManager.getInstance().registerViewSkins((OnSkinChangedListener) this, skinViews);
        ViewSkin skinView = new ViewSkin(view, viewAttrs);
        skinViews.add(skinView);
        // A refresh happens only when the manager reports ready; otherwise views are only
        // recorded.
        if (SkinManager.getInstance().isReady())
            SkinManager.getInstance().refreshViewSkins((OnSkinChangedListener) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected int getLayoutId() {
        return 0;
    }
}
