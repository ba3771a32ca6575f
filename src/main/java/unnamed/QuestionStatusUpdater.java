package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;

/**
 * Tells the screens in this process that a photo question's state changed (uploaded, answer
 * found, failed): local broadcast ACTION_STATUS_CHANGED with the question as EXTRA_QUESTION.
 */
public class QuestionStatusUpdater {
    public static final String ACTION_STATUS_CHANGED = "com.obtezo.zuoyeshenqi.afanti.QUESTION_STATUS_CHANGED";
    public static final String EXTRA_QUESTION = "QUESTION";

    private QuestionStatusUpdater() {
    }

    public static void update(Question question) {
        if (question == null) {
            return;
        }
        Intent intent = new Intent(ACTION_STATUS_CHANGED);
        intent.putExtra(EXTRA_QUESTION, question);
        LocalBroadcastManager.getInstance(LeshangxueApplication.getGlobalContext()).sendBroadcast(intent);
    }
}
