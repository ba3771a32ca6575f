/*
 * Looks up the widgets of a question header from one inflated view and exposes them as public
 * fields for QuestionInfoBinder and its click listeners.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.view.FcloverView;
import com.obtezo.zuoyeshenqi.afanti.view.VView;

public class QuestionInfoHolder{
    /**
     * QuestionInfoBinder writes these. tagText holds grade and subject, or the filtered tag.
     */
    public TextView userNameText, timeText, rewardsText, contentText, tagText;
    public TextView ratingText;
    public RelativeLayout rootLayout;
    public ImageView thumbnailView;
    public VView userAvatar;
    public LinearLayout infoLayout;
    public FcloverView fcloverView;
    public ImageButton questionImageButton;



    /**
     * Each field comes from findViewById on the given view, so the view must contain these ids
     * with matching widget types. A missing id leaves its field null.
     */
    public QuestionInfoHolder(View convertView) {
        userNameText = (TextView) convertView.findViewById(R.id.posterNameText);
        timeText = (TextView) convertView.findViewById(R.id.postTimeText);
        rewardsText = (TextView) convertView.findViewById(R.id.rewardValueText);
        tagText = (TextView) convertView.findViewById(R.id.leftBottomText);
        contentText = (TextView) convertView.findViewById(R.id.contentText);
        questionImageButton=(ImageButton)convertView.findViewById(R.id.questionImageButton);
        userAvatar = (VView) convertView.findViewById(R.id.postHeadpic);
        thumbnailView = (ImageView) convertView.findViewById(R.id.question_thumbnail);
        infoLayout = (LinearLayout) convertView.findViewById(R.id.infoLayout);
        ratingText = (TextView) convertView.findViewById(R.id.questioninfo_rating_text);
        fcloverView = (FcloverView) convertView.findViewById(R.id.fcloverView);
        rootLayout = (RelativeLayout) convertView.findViewById(R.id.questioninfo_root);
    }


}
