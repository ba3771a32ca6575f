/*
 * Opens the question image screen for a discussion's photo, with the discussion's audio, thumbnail
 * URL and photo URL as extras. DiscussionAudioSetter attaches it to the image of discussions that
 * have a photo, and the values are read at click time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

final class OpenQuestionClickListener implements View.OnClickListener {
    final Context context;
    final Discussion discussion;

    OpenQuestionClickListener(final Context context, final Discussion discussion) {
        this.context = context;
        this.discussion = discussion;
    }

    @Override
    public void onClick(final View v) {
        context.startActivity(new Intent(context, QuestionImageActivity.class)
                .putExtra("AUDIO", discussion.getAudio())
                .putExtra("QUESTION_THUMBNAIL_URL", discussion.getThumbnailUrl())
                .putExtra("QUESTION_PHOTO_URL", discussion.getPhotoUrl()));
    }

}
