/*
 * Spins an ImageView through a full turn about its vertical axis, swapping the image once it shows
 * its back and again as it comes round. The view's tag records the face showing (0 at start, 1 for
 * backDrawable, 2 for the fixed resource), so each swap happens once per run rather than every
 * frame. The Camera is created in initialize, which the animation framework calls before any
 * transformation is applied.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.obtezo.zuoyeshenqi.afanti.R;

public class Flip3dAnimation extends Animation {
    private static String TAG = "Flip3dAnimation.";
    private float centerX;
    private float centerY;

    private float fromDegrees = 0;
    private float toDegrees = 360;
    private Camera camera;
    ImageView imageView;
    Drawable frontDrawable;
    Drawable backDrawable;

    public Flip3dAnimation(ImageView imageView, Drawable backDrawable) {
        this.imageView = imageView;
        // The pivot is taken from the view's size at construction, so an unmeasured zero-size view
        // puts it at the top-left corner.
        this.centerX = imageView.getWidth() / 2.0f;
        this.centerY = imageView.getHeight() / 2.0f;
        this.frontDrawable = frontDrawable;
        this.backDrawable = backDrawable;
        imageView.setTag(0);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime 0 --> 1
        final float from = fromDegrees;
        // Maps progress linearly to an angle: 0.5 gives 180 degrees (back face) and 0.8 gives 288
        // (the front resource).
        float degrees = from + (toDegrees - fromDegrees) * interpolatedTime;
        if (degrees >= 90 && degrees < 270) {
            if ((int) imageView.getTag() != 1) {
                imageView.setImageDrawable(backDrawable);
                imageView.setTag(1);
            }
        } else if (degrees >= 270) {
            if ((int) imageView.getTag() != 2) {
                imageView.setImageResource(R.drawable.skin_normal_selector_homepage_operation);
                imageView.setTag(2);
            }
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting by the center before the rotation and back afterwards makes the view turn about
        // its middle instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
