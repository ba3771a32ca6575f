/*
 * Looks up drawables, colors, color lists and dimensions by name inside the resources of the one
 * Skin given at construction. Each lookup first rewrites a skin_-prefixed name to use the held
 * skin's name, then resolves an identifier in that skin's package. A missing resource or a skin
 * without resources gives null from the drawable and color-list getters and -1 from getColor2.
 * getDimension2 throws in those cases instead.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import com.obtezo.zuoyeshenqi.afanti.skin.entity.Skin;

/**
 * 皮肤资源管理器
 */
public class SkinResourceManager {
    private static final String TAG = "ResourceManager";
    private static final String DRAWABLE_TYPE = "drawable";
    private static final String COLOR_TYPE = "color";
    private static final String DIMEN_TYPE = "dimen";
    private Skin skin = null;

    /**
     * Every getter reads resources and package name from this skin.
     */
    public SkinResourceManager(Skin skin) {
        this.skin = skin;
    }

    // 将资源名中"skin_"之后的皮肤名替换为当前皮肤的名字
    private String updateResourceName(String resourceName) {
        // Example: with skin name kaixue, skin_old_bg becomes skin_kaixue_bg, because the text
        // after the prefix up to its first underscore is replaced. A prefixed name with no later
        // underscore makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException, which the getters do not catch.
        if (!TextUtils.isEmpty(skin.getSkinName()) && resourceName.startsWith(SkinConstants.SKIN_PREFIX)) {
            String subStatify = resourceName.substring(SkinConstants.SKIN_PREFIX.length());
            String skinResourceName = SkinConstants.SKIN_PREFIX + skin.getSkinName()
                    + subStatify.substring(subStatify.indexOf("_"));
            return skinResourceName;
        }
        return resourceName;
    }

    // ///////////获取皮肤包中资源的方法///////////////////

    /**
     * 先查找 drawable,如果有返回drawable，否则再查找color,返回颜色； 没有发现资源，返回null
     */
    public Drawable getDrawable2(String name) {

        Drawable drawable = null;
        if (skin.getResources() != null) {
            try {
                name = updateResourceName(name);
                // getIdentifier returns 0 for an unknown name, and looking up id 0 throws
                // NotFoundException, which triggers the color fallback.
                drawable = skin.getResources().getDrawable(
                        skin.getResources().getIdentifier(name, DRAWABLE_TYPE, skin.getPackageName()));
            } catch (Resources.NotFoundException e) {
                Log2.info(TAG, "getDrawableByName drawable not found in drawable, trying color, res name: " + name);
                try {
                    // The already rewritten name is retried as a color, so a color resource can
                    // stand in for a drawable.
                    drawable = skin.getResources().getDrawable(
                            skin.getResources().getIdentifier(name, COLOR_TYPE, skin.getPackageName()));
                } catch (Resources.NotFoundException e1) {
                    Log2.info(TAG, "getDrawableByName res not found: " + name);
                }
            }
        }
        return drawable;
    }

    public Skin getSkin() {
        return skin;
    }

    public int getColor2(String name) {
        // -1 is also the int value of opaque white, so a caller cannot tell a missing color from
        // white.
        int color = -1;
        if (skin.getResources() != null) {
            try {
                name = updateResourceName(name);
                color = skin.getResources()
                        .getColor(skin.getResources().getIdentifier(name, COLOR_TYPE, skin.getPackageName()));
            } catch (Resources.NotFoundException e) {
                Log2.info(TAG, "getColor res not found: " + name);
            }
        }
        return color;
    }

    public ColorStateList getColorStateList2(String name) {
        ColorStateList colorsList = null;
        if (skin.getResources() != null) {
            try {
                name = updateResourceName(name);
                // Tries a drawable identifier first and a color identifier second, in the same
                // order as getDrawable2.
                colorsList = skin.getResources()
                        .getColorStateList(this.skin.getResources().getIdentifier(name, DRAWABLE_TYPE, skin.getPackageName()));
            } catch (Resources.NotFoundException e) {
                Log2.info(TAG, "getColorStateList color list not found in drawable, trying color, res name: " + name);
                try {
                    colorsList = skin.getResources().getColorStateList(this.skin.getResources().getIdentifier(name, COLOR_TYPE, skin.getPackageName()));
                } catch (Resources.NotFoundException e1) {
                    Log2.info(TAG, "getColorStateList res not found: " + name);
                }
            }
        }
        return colorsList;
    }

    /**
     * Unlike the other getters, this one reports failure by throwing NotFoundException, both for a
     * skin without resources and for an unknown name.
     */
    public float getDimension2(String name) throws Resources.NotFoundException {
        if (skin.getResources() == null) {
            throw new Resources.NotFoundException();
        }
        name = updateResourceName(name);
        float dimension = skin.getResources()
                .getDimension(skin.getResources().getIdentifier(name, DIMEN_TYPE, skin.getPackageName()));
        return dimension;
    }

    public void createTypedValue(String name) {
        new TypedValue();
    }
}
