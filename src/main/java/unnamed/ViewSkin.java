/*
 * Binds one view to its skinnable attributes, keyed by attribute type, so applyAllAttrs can
 * re-apply each of them to the view when SkinManager.refreshViewSkins runs.
 */
package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.skin.entity.SkinAttrType;

import java.util.Map;

public class ViewSkin {
    private View view;
    private Map<SkinAttrType, SkinAttr> attrs;

    public ViewSkin(View view, Map<SkinAttrType, SkinAttr> attrs) {
        this.view = view;
        this.attrs = attrs;
    }

    public View getView() {
        return view;
    }

    public void addAttr(SkinAttr attr) {
        if (attr != null) {
            // Keying by type means that adding a second attribute of the same type replaces the
            // first.
            attrs.put(attr.getAttrType(), attr);
        }
    }

    public void applyAllAttrs() {
        if (view != null) {
            for (SkinAttr attr : attrs.values()) {
                attr.applySkin(view);
            }
        }
    }
}
