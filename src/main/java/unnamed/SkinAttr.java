/*
 * Pairs one skinnable attribute type with a resource name; applySkin passes the target view and
 * that name to the type's apply method, and ViewSkin keys its attributes by getAttrType.
 */
package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.skin.entity.SkinAttrType;

public class SkinAttr {
    SkinAttrType attrType;
    String resName;

    public SkinAttr(SkinAttrType attrType, String resName) {
        this.resName = resName;
        this.attrType = attrType;
    }

    public SkinAttrType getAttrType() {
        return attrType;
    }

    public void applySkin(View view) {
        attrType.apply(view, resName);
    }

    @Override
    public String toString() {
        return "SkinAttr{" +
                "resName='" + resName + '\'' +
                ", attrType=" + attrType +
                '}';
    }
}
