package unnamed;

import android.app.Activity;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionSquareActivity;

/**
 * Takes the picture of a question to post straight to the question square: the camera opens
 * (result code REQUEST_CODE_FAVORITE back in the square screen) and the chosen file path is
 * recorded on the square screen.
 */
public class QuestionSubmitter extends ImageGenerator {
    private final QuestionSquareActivity squareActivity;

    public QuestionSubmitter(QuestionSquareActivity squareActivity) {
        this.squareActivity = squareActivity;
    }

    /**
     * Opens the camera for fromWhere (8 = direct post); audioSupported lets the picture editor
     * offer a voice note.
     */
    public void start(Activity activity, boolean audioSupported, int fromWhere) {
        generateImageAudio(activity, audioSupported, fromWhere);
    }

    @Override
    public void onImageReady(String filePath) {
        QuestionSquareActivity.setImagePath(squareActivity, filePath);
    }
}
