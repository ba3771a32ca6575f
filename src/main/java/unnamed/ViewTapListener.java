package unnamed;

import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A tap on the zoomable question image closes the viewer (the zoom attacher takes the view's
 * touches, so a plain click listener is not called).
 */
public class ViewTapListener implements PhotoViewAttacher.OnViewTapListener {
    private final QuestionImageActivity activity;

    public ViewTapListener(QuestionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        activity.finish();
    }
}
