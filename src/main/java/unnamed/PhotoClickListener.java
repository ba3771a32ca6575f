package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

/** A click on the big question image closes the viewer. */
public class PhotoClickListener implements View.OnClickListener {
    private final QuestionImageActivity activity;

    public PhotoClickListener(QuestionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
