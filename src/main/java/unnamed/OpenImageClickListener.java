/*
 * Opens the question image screen for a question or a post. When an image name can be resolved, it
 * passes that name as "imageUrl". Otherwise it passes photo URLs, plus a thumbnail URL for a post
 * that has a non-empty one.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;

final class OpenImageClickListener implements View.OnClickListener {
    final BackActionBarActivity activity;
    final Question question;
    final Post post;

    OpenImageClickListener(final BackActionBarActivity activity, final Question question, final Post post) {
        this.activity = activity;
        this.question = question;
        this.post = post;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent();
        intent.setClass(activity, QuestionImageActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveImageName only picks the branch. The name is then read again in this order: the
        // question's image name, the post's client image name, then the question that
        // QuestionStore finds for the post.
        if (!TextUtils.isEmpty(QuestionInfoBinder.resolveImageName(question, post, activity))) {
            String imageUrl = null;
            if (question != null) {
                imageUrl = question.getImageName();
            } else if (post != null) {
                if (post.getClientImageName() != null) {
                    imageUrl = post.getClientImageName();
                } else {
                    Question q = QuestionStore.getInstance().findQuestion(post, activity);
                    if (q != null) {
                        imageUrl = q.getImageName();
                    } else {
                        // Here the lookup failed, so imageUrl stays null and is still put into the
                        // intent.
                        AppLog.warn("QuestionInfoViewHolderSetter", "QUESTION IMAGE URL IS NULL");
                    }
                }
            }
            intent.putExtra("imageUrl", imageUrl);
        } else if (question != null) {
            intent.putExtra("QUESTION_PHOTO_URL", question.getPhotoUrl());
        } else if (post != null) {
            if (!TextUtils.isEmpty(post.getQuestionThumbUrl()))
                intent.putExtra("QUESTION_THUMBNAIL_URL", post.getQuestionThumbUrl());
            intent.putExtra("QUESTION_PHOTO_URL", post.getPhotoUrl());
        }
        activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
