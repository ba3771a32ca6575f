package unnamed;

import com.obtezo.zuoyeshenqi.afanti.basicclass.Collection;
import com.obtezo.zuoyeshenqi.afanti.basicclass.UploadableImage;

/**
 * Steps of a note upload (FavoriteUploader), so the note can be stored as it goes.
 */
public interface ImageUploadListener {
    /**
     * The URL of a picture already uploaded, or null/empty when it still has to be sent.
     */
    String getImageUrl(UploadableImage image);

    void onBeforeUpload(Collection collection);

    /**
     * result is "SUCCESS" or an error name.
     */
    void onUploadFinished(Collection collection, String result);

    void onImageUploaded(UploadableImage image, int group, Collection collection, boolean success);
}
