/*
 * Looks up each widget of a discussion row from one inflated view once, and exposes them as public
 * fields for DiscussionItemBinder. The text, photo and audio widgets of the same view go into a
 * separate DiscussionContentHolder, which the playback code keeps while audio plays.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.skin.SkinImageView;
import com.obtezo.zuoyeshenqi.afanti.skin.SkinTextView;
import com.obtezo.zuoyeshenqi.afanti.view.VView;

/**
 *
 * 讨论条目的holder；音频布局放在单独的holder中，便于音频播放和控件更新。
 *
 */
public class DiscussionItemHolder {
    public LinearLayout headerLayout;
    public VView userAvatar;
    public TextView userNameText;
    public TextView quotedLabel, quotedNameText;
    public TextView timeText;
    public TextView replyCountText;
    public Button commentButton;
    /**
     * Shown or hidden as a whole. acceptButton, acceptIcon and acceptText inside it are updated
     * together by DiscussionItemBinder.
     */
    public LinearLayout acceptLayout;
    public Button acceptButton;
    public SkinImageView acceptIcon;
    public SkinTextView acceptText;
    public ImageView acceptedBadge;
    /**
     * Built from this same view, so its widgets belong to this row.
     */
    public DiscussionContentHolder audioHolder;
    public ImageButton audioToggle;
    /**
     * Filled together by UserTagHelper and shown or hidden as a group.
     */
    public ImageView vipBadge,levelBadge,roleBadge;
    /**
     * Each field comes from findViewById, so the view must contain these ids with matching widget
     * types. A missing id leaves its field null.
     */
    public DiscussionItemHolder(View view) {
        headerLayout = (LinearLayout) view.findViewById(R.id.headerLayout);
        userAvatar = (VView) view.findViewById(R.id.headpic);
        userNameText = (TextView) view.findViewById(R.id.discussionUserName);
        timeText = (TextView) view.findViewById(R.id.discussionTimeText);
        replyCountText = (TextView) view.findViewById(R.id.replyCountText);
        acceptedBadge = (ImageView) view.findViewById(R.id.acceptedIcon);
        audioHolder = new DiscussionContentHolder(view);
        acceptButton = (Button) view.findViewById(R.id.acceptButton);
        commentButton = (Button) view.findViewById(R.id.commentButton);
        quotedLabel = (TextView) view.findViewById(R.id.quotedLabel);
        quotedNameText = (TextView) view.findViewById(R.id.quotedNameText);
        audioToggle = (ImageButton) view.findViewById(R.id.audioPlaybackButton);
        acceptIcon = (SkinImageView) view.findViewById(R.id.acceptIcon);
        acceptText = (SkinTextView) view.findViewById(R.id.acceptText);
        acceptLayout = (LinearLayout) view.findViewById(R.id.acceptLayout);
        vipBadge = (ImageView)view.findViewById(R.id.vip_badge);
        levelBadge = (ImageView)view.findViewById(R.id.level_badge);
        roleBadge = (ImageView)view.findViewById(R.id.role_badge);
    }
}
