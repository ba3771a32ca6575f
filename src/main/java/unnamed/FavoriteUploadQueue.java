/*
 * Uploads a list of collections one after another through one shared instance. setCollections
 * copies the list and resets the counters, and startUpload sends the item at uploadedCount through
 * a FavoriteUploader. The shared uploadCallback then either sends the next item or ends the run,
 * on success or on failure. While the uploading flag is set, setCollections and startUpload are
 * ignored. The listener is told the remaining count before the first send and after each success.
 */
package unnamed;

import com.obtezo.zuoyeshenqi.afanti.activity.AddNewFavoriteActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.NewFavoriteListActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Collection;

import java.util.ArrayList;

/**
 * 负责上传各学科笔记
 * 采用了单例模式
 * 需要安顺序依次调用
 */
public class FavoriteUploadQueue {
    private static FavoriteUploadQueue instance = null;

    private FavoriteUploadQueue() {
        uploading = false;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FavoriteUploadQueue getInstance() {
        if (instance == null) {
            instance = new FavoriteUploadQueue();
        }
        return instance;
    }

    private NewFavoriteListActivity.UploadProgressListener listener;
    private final ArrayList<Collection> collections = new ArrayList<Collection>();
    private boolean uploading;
    private int totalCount;
    /**
     * Both the index of the next collection to send and the number already sent. A failure leaves
     * it unchanged, so a later startUpload resumes at the item that failed rather than at the
     * start.
     */
    private int uploadedCount = 0;

    public void setListener(NewFavoriteListActivity.UploadProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored while uploading, so the list the callback walks cannot change under it. Example: a
     * list of 3 gives totalCount 3 and uploadedCount 0.
     */
    public void setCollections(ArrayList<Collection> collections) {
        if (!uploading) {
            this.collections.clear();
            this.collections.addAll(collections);
            totalCount = this.collections.size();
            uploadedCount = 0;
        }
    }

    public boolean isUploading() {
        return uploading;
    }

    public void startUpload() {
        // Does nothing if no non-empty list was set or a run is already going. For a fresh list of
        // 3, the listener first hears 3 remaining.
        if (totalCount > 0 && !uploading) {
            uploading = true;
            // 开始上传...
            if (listener != null) {
                listener.onRemainingChanged(totalCount - uploadedCount);
            }
            Collection collection = collections.get(uploadedCount);
            FavoriteUploader uploader = new FavoriteUploader(Collection.getImagesFromCollection(collection),
                    Collection.getDescriptionFromCollection(collection), collection,
                    null, uploadCallback);
            uploader.start2();
        }
    }

    private AddNewFavoriteActivity.UploadCallback uploadCallback = new AddNewFavoriteActivity.UploadCallback() {
        @Override
        public void onFailure() {
            if (listener != null) {
                listener.onUploadFailed();
            }
            uploading = false;
            // 上传全部结束
        }

        @Override
        public void onSuccess(Collection cuedCollection) {
            // The item is counted before the check. With totalCount 3, the third success makes
            // uploadedCount 3, reports 0 remaining, calls onAllUploaded and clears uploading.
            // Otherwise collections.get(uploadedCount) is the next item to send.
            uploadedCount++;
            Log2.debug("UPLOADCOLLECTIONS", "success: now uploaded:" + uploadedCount + ", total:" + totalCount);
            if (listener != null) {
                listener.onRemainingChanged(totalCount - uploadedCount);
            }
            if (uploadedCount >= totalCount) {
                // 上传完毕
                if (listener != null) {
                    listener.onAllUploaded();
                }
                uploading = false;
            } else {
                // 上传下一条
                Collection nextCollection = collections.get(uploadedCount);
                FavoriteUploader uploader = new FavoriteUploader(Collection.getImagesFromCollection(nextCollection),
                        Collection.getDescriptionFromCollection(nextCollection), nextCollection,
                        null, uploadCallback);
                uploader.start2();
            }
        }
    };
}
