package com.obtezo.zuoyeshenqi.afanti.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One little red point (an unread dot) in the red-point tree of unnamed.RedPointManager.
 * A leaf keeps its shown/hidden state in the shared preferences file {@link #PREFS_NAME} under
 * its own key; a parent is shown while any of its children is shown. Every change is announced
 * with the local broadcast {@link #ACTION_CHANGED} so that screens can redraw their dots.
 */
public abstract class LittleRedPointBase {

    /** Local broadcast sent after any point changed (the value of RedPointManager.PACKAGE_NAME). */
    public static final String ACTION_CHANGED = "com.obtezo.zuoyeshenqi.afanti.utils.redpoint";
    /** Preferences file holding the state of the leaf points. */
    public static final String PREFS_NAME = "little_red_point";

    /** When a point goes away (the spelling is the one the callers use). */
    public enum Straterty {
        /** A leaf point hides once the user has entered the screen it marks. */
        DELETE_AFTER_ENTER,
        /** A parent point hides once every child has been touched (hidden). */
        DELETE_AFTER_TOUCH_ALL
    }

    protected final Straterty strategy;
    protected boolean visible;
    private LittleRedPointBase parent;
    private final List<LittleRedPointBase> children = new ArrayList<>();

    protected LittleRedPointBase(Straterty strategy) {
        this.strategy = strategy;
    }

    /** Hangs a child under this point; the child's state then counts for this point. */
    public void addChild(LittleRedPointBase child) {
        if (child == null || children.contains(child)) {
            return;
        }
        children.add(child);
        child.parent = this;
    }

    public List<LittleRedPointBase> getChildren() {
        return children;
    }

    public LittleRedPointBase getParent() {
        return parent;
    }

    /** Recomputes this point's state from its store or its children. */
    public void refresh() {
        visible = computeVisible();
    }

    /** Whether the dot is shown. */
    public boolean isVisible() {
        return visible;
    }

    /** Same as {@link #isVisible()}. */
    public boolean isShowing() {
        return visible;
    }

    /** Shows or hides the dot, stores the state and refreshes the parents. */
    public void setVisible(boolean show) {
        store(show);
        visible = computeVisible();
        refreshParents();
        notifyChanged();
    }

    /** The user has read what the dot marks: hides a DELETE_AFTER_ENTER point. */
    public void setRead(boolean read) {
        if (read) {
            onEntered();
        }
    }

    /** The user has entered the screen the dot marks: hides a DELETE_AFTER_ENTER point. */
    public void setEntered(boolean entered) {
        if (entered) {
            onEntered();
        }
    }

    /** Hides this point and all points below it. */
    public void clear() {
        for (LittleRedPointBase child : children) {
            child.clear();
        }
        setVisible(false);
    }

    private void onEntered() {
        if (strategy == Straterty.DELETE_AFTER_ENTER) {
            setVisible(false);
        } else {
            // A parent goes away only when all its children are touched.
            for (LittleRedPointBase child : children) {
                child.setEntered(true);
            }
        }
    }

    /** The state of this point; leaves read their store, parents look at their children. */
    protected boolean computeVisible() {
        return readStored();
    }

    /** Reads the stored state of a leaf. */
    protected boolean readStored() {
        return getPrefs().getBoolean(getKey(), getDefault());
    }

    /** Writes the state of a leaf. */
    protected void store(boolean show) {
        getPrefs().edit().putBoolean(getKey(), show).apply();
    }

    /** The preferences key of this point. */
    protected String getKey() {
        return getClass().getSimpleName();
    }

    /** The state of a point that was never stored. */
    protected boolean getDefault() {
        return false;
    }

    protected void refreshParents() {
        LittleRedPointBase p = parent;
        while (p != null) {
            p.refresh();
            p = p.parent;
        }
    }

    protected static SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected static Context getContext() {
        return LeshangxueApplication.getGlobalContext();
    }

    private static void notifyChanged() {
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CHANGED));
        }
    }
}
