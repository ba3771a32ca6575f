package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

/** The audio panel's close button: stops the voice clip and closes the viewer. */
public class CloseButtonListener implements View.OnClickListener {
    private final QuestionImageActivity activity;

    public CloseButtonListener(QuestionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AudioController controller = QuestionImageActivity.getAudioController(activity);
        if (controller != null) {
            controller.stop();
        }
        activity.finish();
    }
}
