package unnamed;

import android.view.View;

import uk.co.senab.photoview.IPhotoView;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pinch-zoom and tap handling of a PhotoView, through the view's own PhotoViewAttacher (a
 * PhotoView makes a new attacher each time it is attached to a window, so it is looked up on
 * every call).
 */
public class ZoomAttacher {
    private final PhotoView photoView;

    public ZoomAttacher(PhotoView photoView) {
        this.photoView = photoView;
    }

    private PhotoViewAttacher attacher() {
        IPhotoView impl = photoView.getIPhotoViewImplementation();
        return impl instanceof PhotoViewAttacher ? (PhotoViewAttacher) impl : null;
    }

    /** Re-fits the zoom to the current image; call after the image changed. */
    public void update() {
        PhotoViewAttacher attacher = attacher();
        if (attacher != null) {
            attacher.update();
        }
    }

    /** A tap anywhere on the view (inside or outside the photo). */
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        photoView.setOnViewTapListener(listener);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        photoView.setOnLongClickListener(listener);
    }

    /** Releases the attacher's listeners and view references; the view no longer zooms. */
    public void cleanup() {
        PhotoViewAttacher attacher = attacher();
        if (attacher != null) {
            attacher.cleanup();
        }
    }
}
