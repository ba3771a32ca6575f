package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The latest state of the photo questions searched in this run, by picture path (the newest
 * MAX_ENTRIES), so a screen can read how a search it started ended. Saving also announces the
 * state (QuestionStatusUpdater). Also sends the "answer got" broadcast of a post.
 */
public class QuestionCache {
    /** Broadcast when a post got an answer (the question square and user-post lists reload). */
    public static final String ACTION_ANSWER_GOT = "com.obtezo.zuoyeshenqi.afanti.ANSWER_GOT";
    private static final int MAX_ENTRIES = 20;

    private static final Map<String, Question> QUESTIONS = new LinkedHashMap<String, Question>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Question> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    private QuestionCache() {
    }

    /** Keeps the question's current state and announces it. */
    public static void save(Question question, Context context) {
        if (question == null || question.getImagePath() == null) {
            return;
        }
        synchronized (QUESTIONS) {
            QUESTIONS.put(question.getImagePath(), question);
        }
        QuestionStatusUpdater.update(question);
    }

    /** The last saved state of the question of this picture, or null. */
    public static Question get(String imagePath) {
        synchronized (QUESTIONS) {
            return QUESTIONS.get(imagePath);
        }
    }

    /**
     * Sends the intent (carrying POST_ID or POST) as ACTION_ANSWER_GOT, both in this process
     * (local receivers) and as this app's own global broadcast.
     */
    public static void sendPostBroadcast(Intent intent, Context context) {
        intent.setAction(ACTION_ANSWER_GOT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
