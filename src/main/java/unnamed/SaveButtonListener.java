package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

/**
 * Saves the shown question photo to the gallery (the loader's cached file, else the shown
 * bitmap) and toasts the outcome. A local picture (imageUrl) is already on the device, so there
 * is nothing to save then.
 */
public class SaveButtonListener implements View.OnClickListener {
    private final QuestionImageActivity activity;

    public SaveButtonListener(QuestionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        save();
    }

    /** @return whether a save was started */
    public boolean save() {
        String url = QuestionImageActivity.getPhotoUrl(activity);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        QuestionImageActivity.saveToGallery(activity, url, QuestionImageActivity.getPhotoBitmap(activity),
                new QuestionImageActivity.ImageSaveCallback() {
                    @Override
                    public void onSaved() {
                        ToastUtil.show("图片已保存到相册");
                    }

                    @Override
                    public void onSaveFailed() {
                        ToastUtil.show("保存失败");
                    }
                });
        return true;
    }
}
