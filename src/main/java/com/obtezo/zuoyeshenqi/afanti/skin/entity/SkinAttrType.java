/*
 * Maps each supported layout attribute name to code that restyles a view from the current skin.
 * Each constant stores its attribute name, returned by getAttrType, and overrides apply. apply
 * looks up the named resource through the SkinResourceManager fetched by getResourceManager, and
 * does nothing when there is none. A null drawable or color list, a color of -1, or a dimension
 * lookup that throws Resources.NotFoundException leaves the view unchanged; the last case is
 * logged. Dimensions are cast to whole pixels before use.
 */
package com.obtezo.zuoyeshenqi.afanti.skin.entity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.view.PagerSlidingTabStrip;

import unnamed.Log2;
import unnamed.SkinManager;
import unnamed.SkinResourceManager;

/**
 * Supported skin changing type
 */
public enum SkinAttrType {

    /**
     * setBackground exists from API 16 (JELLY_BEAN); older devices fall back to the deprecated
     * setBackgroundDrawable.
     */
    BACKGROUND("background") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                Drawable drawable = getResourceManager().getDrawable2(resourceName);
                if (drawable != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(drawable);
                    } else {
                        view.setBackgroundDrawable(drawable);
                    }
                }
            }
        }
    },
    /**
     * Only TextView and its subclasses are restyled. A ColorStateList keeps any per-state colors
     * the skin defines, such as pressed or disabled.
     */
    TEXT_COLOR("textColor") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                if (view instanceof TextView) {
                    ColorStateList colorStateList = getResourceManager().getColorStateList2(resourceName);
                    if (colorStateList != null) {
                        ((TextView) view).setTextColor(colorStateList);
                    }
                }
            }
        }
    },
    /**
     * Replaces the image drawable of image views; any other view type is ignored.
     */
    SRC("src") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                if (view instanceof ImageView) {
                    Drawable drawable = getResourceManager().getDrawable2(resourceName);
                    if (drawable != null) {
                        ((ImageView) view).setImageDrawable(drawable);
                    }
                } else if (view instanceof ImageButton) {
                    Drawable drawable = getResourceManager().getDrawable2(resourceName);
                    if (drawable != null) {
                        ((ImageButton) view).setImageDrawable(drawable);
                    }
                }
            }
        }
    },
    /**
     * The height is replaced; width and other layout params are kept.
     */
    LAYOUT_HEIGHT("layout_height") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                float dimension;
                try {
                    dimension = getResourceManager().getDimension2(resourceName);
                } catch (Resources.NotFoundException e) {
                    Log2.verbose(TAG, "resNotFound", e);
                    return;
                }
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // A view with no layout params, such as one not yet added to a parent, is skipped.
                if (layoutParams != null) {
                    // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the int
                    // cast only truncates: 48.7 becomes 48. The skin's Resources must still be
                    // set, because it is dereferenced to get the metrics argument.
                    layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                            dimension, getResourceManager().getSkin().getResources().getDisplayMetrics());
                    view.setLayoutParams(layoutParams);
                }
            }
        }
    },
    /**
     * Only the bottom padding changes; the current left, top and right paddings are read back and
     * passed through.
     */
    PADDING_BOTTOM("paddingBottom") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                float dimension;
                try {
                    dimension = getResourceManager().getDimension2(resourceName);
                } catch (Resources.NotFoundException e) {
                    Log2.verbose(TAG, "resNotFound", e);
                    return;
                }
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dimension,
                                getResourceManager().getSkin().getResources().getDisplayMetrics()));
            }
        }
    },
    /**
     * Same pattern as PADDING_BOTTOM, replacing only the top padding.
     */
    PADDING_TOP("paddingTop") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                float dimension;
                try {
                    dimension = getResourceManager().getDimension2(resourceName);
                } catch (Resources.NotFoundException e) {
                    Log2.verbose(TAG, "resNotFound", e);
                    return;
                }
                view.setPadding(view.getPaddingLeft(),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dimension,
                                getResourceManager().getSkin().getResources().getDisplayMetrics()),
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    },
    /**
     * Same pattern, replacing only the right padding.
     */
    PADDING_RIGHT("paddingRight") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                float dimension;
                try {
                    dimension = getResourceManager().getDimension2(resourceName);
                } catch (Resources.NotFoundException e) {
                    Log2.verbose(TAG, "resNotFound", e);
                    return;
                }
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dimension,
                                getResourceManager().getSkin().getResources().getDisplayMetrics()),
                        view.getPaddingBottom());
            }
        }
    },
    /**
     * Applies only to PagerSlidingTabStrip views, and only when the color lookup does not return
     * -1.
     */
    PSTS_INDICATOR_COLOR("pstsIndicatorColor") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                int color = getResourceManager().getColor2(resourceName);
                if (color != -1 && view instanceof PagerSlidingTabStrip) {
                    ((PagerSlidingTabStrip) view).setIndicatorColor(color);
                }
            }
        }
    },
    /**
     * Same checks as PSTS_INDICATOR_COLOR, but sets the tab strip's selected-tab text color.
     */
    PSTS_SELECTED_TEXT_COLOR("pstsTextSelectedColor") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                int color = getResourceManager().getColor2(resourceName);
                if (color != -1 && view instanceof PagerSlidingTabStrip) {
                    ((PagerSlidingTabStrip) view).setSelectedTextColor(color);
                }
            }
        }
    },
    /**
     * Same as BACKGROUND, registered under a separate attribute name.
     */
    ACTION_BAR_BACKGROUND("action_bar_background") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                Drawable drawable = getResourceManager().getDrawable2(resourceName);
                if (drawable != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(drawable);
                    } else {
                        view.setBackgroundDrawable(drawable);
                    }
                }
            }
        }
    },
    /**
     * Only replaces an existing left compound drawable. setCompoundDrawables draws with each
     * drawable's current bounds, so the old bounds are copied onto the new one. A view without a
     * left drawable is left unchanged.
     */
    DRAWABLE_LEFT("drawableLeft") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                Drawable drawable = getResourceManager().getDrawable2(resourceName);
                if (drawable != null) {
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        Drawable[] drawables = textView.getCompoundDrawables();
                        if (drawables[0] != null) {
                            drawable.setBounds(drawables[0].getBounds());
                            textView.setCompoundDrawables(drawable, drawables[1],
                                    drawables[2], drawables[3]);
                        }
                    }
                }
            }
        }
    },
    DRAWABLE_RIGHT("drawableRight") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                Drawable drawable = getResourceManager().getDrawable2(resourceName);
                if (drawable != null) {
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        Drawable[] drawables = textView.getCompoundDrawables();
                        // compound drawables are ordered left, top, right, bottom
                        if (drawables[2] != null) {
                            // Copying the old bounds keeps the new icon at the old icon's size and
                            // position.
                            drawable.setBounds(drawables[2].getBounds());
                            textView.setCompoundDrawables(drawables[0], drawables[1],
                                    drawable, drawables[3]);
                        }
                    }
                }
            }
        }
    },
    /**
     * Requires the view's layout params to be a non-null MarginLayoutParams; otherwise the cast or
     * the setMargins call throws.
     */
    MARGIN_BOTTOM("layout_marginBottom") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                float dimension;
                try {
                    dimension = getResourceManager().getDimension2(resourceName);
                } catch (Resources.NotFoundException e) {
                    Log2.verbose(TAG, "resNotFound", e);
                    return;
                }
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin,
                        marginLayoutParams.rightMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                                dimension, getResourceManager().getSkin().getResources().getDisplayMetrics()));
                // Setting the params back makes the view lay out again, so the new margin takes
                // effect.
                view.setLayoutParams(marginLayoutParams);
            }
        }
    },
    /**
     * Same pattern as MARGIN_BOTTOM with the same precondition, replacing only the top margin.
     */
    MARGIN_TOP("layout_marginTop") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                float dimension;
                try {
                    dimension = getResourceManager().getDimension2(resourceName);
                } catch (Resources.NotFoundException e) {
                    Log2.verbose(TAG, "resNotFound", e);
                    return;
                }
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                        dimension, getResourceManager().getSkin().getResources().getDisplayMetrics()),
                        marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                view.setLayoutParams(marginLayoutParams);
            }
        }
    },
    /**
     * Replaces only the right margin; the other three margins are read back unchanged.
     */
    MARGIN_RIGHT("layout_marginRight") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                float dimension;
                try {
                    dimension = getResourceManager().getDimension2(resourceName);
                } catch (Resources.NotFoundException e) {
                    Log2.verbose(TAG, "resNotFound", e);
                    return;
                }
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                        dimension, getResourceManager().getSkin().getResources().getDisplayMetrics()), marginLayoutParams.bottomMargin);
                view.setLayoutParams(marginLayoutParams);
            }
        }
    },
    /**
     * Replaces only the left margin, with the same MarginLayoutParams precondition as the other
     * margin constants.
     */
    MARGIN_LEFT("layout_marginLeft") {
        @Override
        public void apply(View view, String resourceName) {
            if (getResourceManager() != null) {
                float dimension;
                try {
                    dimension = getResourceManager().getDimension2(resourceName);
                } catch (Resources.NotFoundException e) {
                    Log2.verbose(TAG, "resNotFound", e);
                    return;
                }
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                        dimension, getResourceManager().getSkin().getResources().getDisplayMetrics()),
                        marginLayoutParams.topMargin, marginLayoutParams.rightMargin,
                        marginLayoutParams.bottomMargin);
                view.setLayoutParams(marginLayoutParams);
            }
        }
    };

    /**
     * Log tag for resource lookups that are not found.
     */
    private static final String TAG = "SkinAttrType";
    /**
     * The attribute name this constant handles, as passed to the constructor.
     */
    String attrType;

    SkinAttrType(String attrType) {
        this.attrType = attrType;
    }

    /**
     * Each constant restyles the view from the skin resource named by resourceName and returns
     * without change when it can't.
     */
    public abstract void apply(View view, String resourceName);

    public String getAttrType() {
        return attrType;
    }

    /**
     * Not cached: each call asks the SkinManager singleton again, so apply uses whatever resource
     * manager it holds at that moment, which may be null.
     */
    public SkinResourceManager getResourceManager() {
        return SkinManager.getInstance().getSkinResources();
    }
}
