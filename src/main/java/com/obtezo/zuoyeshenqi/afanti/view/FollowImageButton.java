package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The follow button of a teacher card. It shows the relation between the user and the teacher:
 * 1 (or unknown) not followed, 2 following, 3 following each other.
 */
public class FollowImageButton extends Button {
    public static final int RELATION_NONE = 1;
    public static final int RELATION_FOLLOWING = 2;
    public static final int RELATION_MUTUAL = 3;

    private int relationType = RELATION_NONE;

    public FollowImageButton(Context context) {
        super(context);
        refresh();
    }

    public FollowImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public FollowImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refresh();
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
        refresh();
    }

    public int getRelationType() {
        return relationType;
    }

    /** True when the user follows the teacher. */
    public boolean isFollowing() {
        return relationType == RELATION_FOLLOWING || relationType == RELATION_MUTUAL;
    }

    private void refresh() {
        setSelected(isFollowing());
        if (relationType == RELATION_MUTUAL) {
            setText("互相关注");
        } else if (relationType == RELATION_FOLLOWING) {
            setText("已关注");
        } else {
            setText("+关注");
        }
    }
}
