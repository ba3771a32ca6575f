/*
 * Forwards the image loader's four events for the full photo to static helpers of
 * QuestionImageActivity. Start may show a memory-cached thumbnail and always opens the loading
 * dialog, unless the screen is finishing. The other three events each hide the dialog first. Only
 * a completed load with a bitmap shows the photo, and only a failure shows a toast.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

import java.util.List;

/**
 * Loads the full question photo for QuestionImageActivity: while it downloads, the thumbnail
 * (when the loader still holds it in memory) is shown with a loading dialog; the photo replaces
 * it when it arrives.
 */
public class ImageLoadCallback implements ImageLoadingListener {
    private final QuestionImageActivity activity;
    private final String thumbnailUrl;
    private final String photoUrl;

    public ImageLoadCallback(QuestionImageActivity activity, String thumbnailUrl, String photoUrl) {
        this.activity = activity;
        this.thumbnailUrl = thumbnailUrl;
        this.photoUrl = photoUrl;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // On a closing screen neither the thumbnail nor the dialog is shown.
        if (activity.isFinishing()) {
            return;
        }
        // isInited is checked before the memory cache is read. The thumbnail comes only from
        // memory, never from disk or the network.
        if (!TextUtils.isEmpty(thumbnailUrl) && ImageLoader.getInstance().isInited()) {
            List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(thumbnailUrl,
                    ImageLoader.getInstance().getMemoryCache());
            // The first cached bitmap is used; with none, only the loading dialog appears.
            if (!cached.isEmpty()) {
                QuestionImageActivity.showImage(activity,
                        QuestionImageActivity.setThumbnailBitmap(activity, cached.get(0)));
            }
        }
        QuestionImageActivity.showLoading(activity);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The dialog is hidden even on a finishing screen, so it is not left open.
        QuestionImageActivity.hideLoading(activity);
        if (!activity.isFinishing()) {
            ToastUtil.show("图片加载失败");
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        QuestionImageActivity.hideLoading(activity);
        // A null bitmap leaves the thumbnail in place.
        if (activity.isFinishing() || loadedImage == null) {
            return;
        }
        // The photo URL is recorded on the activity before its bitmap is shown.
        QuestionImageActivity.setPhotoUrl(activity, photoUrl);
        QuestionImageActivity.showImage(activity, QuestionImageActivity.setPhotoBitmap(activity, loadedImage));
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // A cancel only hides the dialog and shows no toast.
        QuestionImageActivity.hideLoading(activity);
    }
}
