/*
 * Uploads one note in two phases: first every image in three groups that has no server URL yet,
 * then one signed request with the grade, subject, three descriptions and each group's image URLs.
 * The constructor requires exactly three groups and records which images already have a URL.
 * start2 shows the optional dialog and runs the whole sequence on a new thread. Every outcome ends
 * in onFavoriteUploaded, which fills in the collection from the server reply and reports to the
 * UploadCallback. DefaultUploadListener saves the collection through CollectionStore before the
 * upload, after each image and at the end.
 */
package unnamed;

import android.app.ProgressDialog;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.activity.AddNewFavoriteActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Collection;
import com.obtezo.zuoyeshenqi.afanti.basicclass.UploadableImage;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传笔记
 */

public class FavoriteUploader {
    /**
     * Group 0 holds the question images, 1 the answer images and 2 the summary images, matching
     * the note_* parameters built in uploadImages.
     */
    private ArrayList<ArrayList<UploadableImage>> imageGroups;
    /**
     * Parallel to imageGroups. true means the image already had a URL at construction, and
     * uploadImages skips it. Only initImageFlags sets these flags.
     */
    private ArrayList<ArrayList<Boolean>> imageSuccessFlags;

    /**
     * uploadImages reads indexes 0, 1 and 2, so this list needs at least three entries.
     */
    private ArrayList<String> descriptions;

    private ImageUploadListener uploadListener;

    private Collection collection;

    private AddNewFavoriteActivity.UploadCallback responseCallback;
    private ProgressDialog progressDialog;
    /**
     * One step per image plus one more. The success path of onFavoriteUploaded fills that last
     * step.
     */
    private int progressMax;

    /**
     * Number of images with no URL at construction, which are the ones uploadImages will send.
     */
    private int failedImageCount;

    public FavoriteUploader(ArrayList<ArrayList<UploadableImage>> images, ArrayList<String> descriptions,
                            Collection collection, ProgressDialog dialog,
                            AddNewFavoriteActivity.UploadCallback responseCallback) {
        this.imageGroups = images;
        // Runs before initImageFlags, which walks the groups and needs them to be present.
        validateImages();

        this.descriptions = descriptions;
        this.collection = collection;
        this.responseCallback = responseCallback;
        // Must be assigned before initImageFlags, which asks this listener for each image's
        // existing URL.
        this.uploadListener = new DefaultUploadListener();

        initImageFlags();

        this.progressDialog = dialog;
    }

    private String formatKey(int groupNum, int imageNum, String heightOrWidthOrUrlOrThumbUrl) {
        return groupNum + "#" + imageNum + "#" + heightOrWidthOrUrlOrThumbUrl;
    }

    /**
     * When the status is 0, sets both URLs on the image and returns "url#thumbUrl". A nonzero
     * status or any parse error returns null.
     */
    private String parseImageResponse(String imageUploadRes, UploadableImage image) {
        String result = null;
        Log2.debug("UploadNewFavorite", "upload a pic, res:" + imageUploadRes);
        try {
            int status = ResponseParser.getStatus(imageUploadRes);
            if (status == 0) {
                JSONArray array = new JSONArray(imageUploadRes);
                JSONObject imageJson = new JSONObject(array.getString(1));
                String url = imageJson.getString("image_url");
                String thumbUrl = imageJson.getString("thumbnail_image_url");
                image.setUrl(url);
                image.setThumbnailUrl(thumbUrl);
                result = url + "#" + thumbUrl;
            }
        } catch (Exception e) {
            Log2.verbose("UploadNewFavorite", "error:" + e);
        }
        return result;
    }

    /**
     * A success moves the dialog forward one step. A failure dismisses it, so no half-filled bar
     * is left on screen.
     */
    private void updateProgress(boolean success) {
        if (success) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.incrementProgressBy(1);
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Packs the reply as id#create#update#imageSearchIds#status for onFavoriteUploaded to split.
     * Example: note_id 42, times 100 and 200, status 0 gives "42#100#200# #0". The single-space
     * field is trimmed back to empty on the other side. A nonzero status, a missing field or a bad
     * JSON value gives null.
     */
    private String parseFavoriteResponse(String favoriteUploadRes) {
        Log2.debug("UploadNewFavorite", "upload a favorite, res:" + favoriteUploadRes);
        String favoriteResult = null;
        int status = ResponseParser.getStatus(favoriteUploadRes);
        if (status == 0) {
            try {
                JSONArray array = new JSONArray(favoriteUploadRes);
                JSONObject json = new JSONObject(array.getString(1));
                int createTime = 0;
                int updateTime = 0;
                String imageSearchIds = " ";
                int status2 = 0;
                long collectionId = json.getLong("note_id");
                createTime = json.getInt("create_time");
                updateTime = json.getInt("update_time");
                status2 = json.getInt("status");
                favoriteResult = collectionId + "#" + createTime + "#" + updateTime + "#" + imageSearchIds + "#" + status2;
            } catch (Exception e) {
                Log2.verbose("UploadNewFavorite", "error:" + e);
            }
        }
        return favoriteResult;
    }

    /**
     * The result strings passed to onFavoriteUploaded and the listener. DefaultUploadListener
     * compares only against SUCCESS_STATUS.
     */
    private static String SUCCESS_STATUS = "SUCCESS";
    private static String ERROR_UPLOAD_PIC_STATUS = "ERROR_WHILE_UPLOAD_PIC";
    private static String ERROR_UPLOAD_FAVORITE_STATUS = "ERROR_WHILE_UPLOAD_A_FAVORITE";
    private static String UNKNOWN_ERROR_STATUS = "UNKNOW_ERROR";

    /**
     * Throws from the constructor unless imageGroups is non-null and holds exactly three groups.
     */
    private void validateImages() {
        if (this.imageGroups == null || imageGroups.size() != 3) {
            throw new IllegalArgumentException("images不能为空,且其长度必须为3");
        }
    }

    /**
     * Example: groups of 2, 0 and 1 images, where one image already has a URL, give progressMax 4
     * and failedImageCount 2. A null URL and an empty URL both count as not uploaded.
     */
    private void initImageFlags() {
        int flag = 1;
        failedImageCount = 0;
        progressMax = flag;
        imageSuccessFlags = new ArrayList<ArrayList<Boolean>>(imageGroups.size());
        for (ArrayList<UploadableImage> imageGroup : imageGroups) {
            ArrayList<Boolean> successFlags = new ArrayList<Boolean>(imageGroup.size());
            for (UploadableImage image : imageGroup) {
                String uploadedImageUrl = uploadListener.getImageUrl(image);
                if (uploadedImageUrl == null || uploadedImageUrl.equals("")) {
                    successFlags.add(false);
                    failedImageCount++;
                } else {
                    successFlags.add(true);
                }
                progressMax++;
            }
            imageSuccessFlags.add(successFlags);
        }
    }

    /**
     * showProgress runs on the caller's thread before the worker thread starts. It relies on the
     * counts set in the constructor.
     */
    public void start2() {
        showProgress();
        uploadImages();
    }

    /**
     * A blank URL marks the image as failed. If either URL is null, trim throws, and the catch
     * reports it the same way.
     */
    protected void onImageUploaded(int group, int imageNum, String smallImageUrl, String bigImageUrl) {
        UploadableImage image = imageGroups.get(group).get(imageNum);
        try {
            if (smallImageUrl.trim().equals("") || bigImageUrl.trim().equals("")) {
                // 失败
                uploadListener.onImageUploaded(image, group, collection, false);
                updateProgress(false);
            } else {
                uploadListener.onImageUploaded(image, group, collection, true);
                updateProgress(true);
            }
        } catch (Exception e) {
            // 失败
            uploadListener.onImageUploaded(image, group, collection, false);
            updateProgress(false);
        }
    }

    /**
     * The argument is either an error status or the packed string from parseFavoriteResponse. The
     * times are multiplied by 1000L so the product is a long; for example, 1500 becomes 1500000
     * without int overflow.
     */
    protected void onFavoriteUploaded(String collectionResStr) {
        try {
            // 上传图片就出错了?
            if (collectionResStr.equals(FavoriteUploader.ERROR_UPLOAD_PIC_STATUS)
                    || collectionResStr.equals(FavoriteUploader.ERROR_UPLOAD_FAVORITE_STATUS)) {
                uploadListener.onUploadFinished(collection, collectionResStr);
                updateProgress(false);
                // 上传失败
                responseCallback.onFailure();
            } else {
                String[] triplets = collectionResStr.split("#");
                long collectionId = Long.valueOf(triplets[0]);
                int createTime = Integer.valueOf(triplets[1]);
                int updateTime = Integer.valueOf(triplets[2]);
                String imageSearchIds = triplets[3].trim();
                int status2 = Integer.valueOf(triplets[4]);

                collection.setUser(UserInfo.getInstance());
                collection.setCollectionId(collectionId);
                collection.setServerCreateTime(createTime * 1000L);
                collection.setServerUpdateTime(updateTime * 1000L);
                collection.setLocalVersion(0);
                uploadListener.onUploadFinished(collection, SUCCESS_STATUS);
                updateProgress(true);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // 上传全部结束
                responseCallback.onSuccess(collection);
            }
        } catch (Exception e) {
            // A string that cannot be split or parsed only records UNKNOWN_ERROR_STATUS through
            // the listener. Neither onSuccess nor onFailure is called on this path.
            uploadListener.onUploadFinished(collection, UNKNOWN_ERROR_STATUS);
        }
    }

    /**
     * The starting progress counts the images that already have URLs. With progressMax 4 and
     * failedImageCount 2, the bar starts at 1. onBeforeUpload runs even when there is no dialog.
     */
    protected void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setMax(progressMax);
            progressDialog.setProgress(progressMax - failedImageCount - 1);
        }
        uploadListener.onBeforeUpload(collection);
    }

    /**
     * The uploads run on a new thread. onImageUploaded, onFavoriteUploaded and the dialog calls
     * they make therefore also run on that thread.
     */
    protected void uploadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int group = 0; group < imageGroups.size(); group++) {
                    ArrayList<UploadableImage> imageGroup = imageGroups.get(group);
                    for (int imageNum = 0; imageNum < imageGroup.size(); imageNum++) {
                        // 已经上传成功,则跳过
                        if (imageSuccessFlags.get(group).get(imageNum)) {
                            continue;
                        }
                        UploadableImage image = imageGroup.get(imageNum);
                        String filePath = image.getClientImageName();
                        // Keeps the part after the last slash. A path with no slash is used whole,
                        // because lastIndexOf returns -1.
                        String fileKey = filePath.substring(filePath.lastIndexOf('/') + 1);
                        long timestamp = System.currentTimeMillis();
                        // Each request carries a parameter whose name and value both come from the
                        // same timestamp, plus a signature computed over the timestamp, name and
                        // value.
                        String randomParaName = RequestSigner.sign(timestamp);
                        String randomParaVal = RequestSigner.sign(timestamp, randomParaName);
                        String sign = RequestSigner.sign(timestamp, randomParaName, randomParaVal);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("random_para_name", randomParaName);
                        params.put(randomParaName, randomParaVal);
                        params.put("signature", sign);
                        String imageUploadRes = ApiClient.getInstance().uploadImage(fileKey, filePath, params);
                        int status = ResponseParser.getStatus(imageUploadRes);
                        // The first image that fails stops the loop and reports the whole note as
                        // failed. Images earlier in the loop keep the URLs already set on them.
                        if (status == 0) {
                            try {
                                JSONArray array = new JSONArray(imageUploadRes);
                                JSONObject imageJson = new JSONObject(array.getString(1));
                                String url = imageJson.getString("image_url");
                                String thumbUrl = imageJson.getString("thumbnail_image_url");
                                image.setUrl(url);
                                image.setThumbnailUrl(thumbUrl);
                                onImageUploaded(group, imageNum, url, thumbUrl);
                            } catch (JSONException e) {
                                onImageUploaded(group, imageNum, "", "");
                                onFavoriteUploaded(ERROR_UPLOAD_PIC_STATUS);
                                return;
                            }
                        } else {
                            onImageUploaded(group, imageNum, "", "");
                            onFavoriteUploaded(ERROR_UPLOAD_PIC_STATUS);
                            return;
                        }
                    }
                }
                // 开始上传笔记
                long timestamp = System.currentTimeMillis();
                String randomParaName = RequestSigner.sign(timestamp);
                String randomParaVal = RequestSigner.sign(timestamp, randomParaName);
                String sign = RequestSigner.sign(timestamp, randomParaName, randomParaVal);
                Map<String, String> params = new HashMap<String, String>();
                params.put("note_source", String.valueOf(1));
                params.put("status", String.valueOf(0));
                params.put("note_id", String.valueOf(collection.getCollectionId()));
                params.put("image_search_id", String.valueOf(0));
                params.put("post_id", String.valueOf(0));
                params.put("grade", collection.getGrade());
                params.put("subject", collection.getSubject());
                params.put("note_question_description", descriptions.get(0));
                // Built after the loop, so each image contributes either the URL just set or the
                // one it already had.
                params.put("note_question_image_urls", AddNewFavoriteActivity.buildImageUrls(imageGroups.get(0)));
                params.put("note_answer_description", descriptions.get(1));
                params.put("note_answer_image_urls", AddNewFavoriteActivity.buildImageUrls(imageGroups.get(1)));
                params.put("note_summary_description", descriptions.get(2));
                params.put("note_summary_image_urls", AddNewFavoriteActivity.buildImageUrls(imageGroups.get(2)));
                params.put("note_list_json", "");
                params.put("random_para_name", randomParaName);
                params.put(randomParaName, randomParaVal);
                params.put("signature", sign);
                ApiClient.getInstance().uploadFavorite(params, new UploadResponseHandler());
            }
        }).start();
    }


    /**
     * Turns the server reply into the packed string. An unparsable reply and a network error both
     * end as ERROR_UPLOAD_FAVORITE_STATUS.
     */
    class UploadResponseHandler extends ResponseListener<String> {

        @Override
        public void onResponse(String response) {
            String result = parseFavoriteResponse(response);
            if (result != null) {
                onFavoriteUploaded(result);
            } else {
                onFavoriteUploaded(ERROR_UPLOAD_FAVORITE_STATUS);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            onFavoriteUploaded(ERROR_UPLOAD_FAVORITE_STATUS);
        }
    }

    /**
     * Sets status 1 and saves before the upload, sets 2 on SUCCESS_STATUS or 3 on any other result
     * and saves, and saves without a status change after each image.
     */
    static class DefaultUploadListener implements ImageUploadListener {
        private DefaultUploadListener() {
        }

        @Override
        public String getImageUrl(UploadableImage image) {
            Log2.debug("testAddAFavorite", "to uploadableImage:" + image.getClientImageName());
            return image.getUrl();
        }

        @Override
        public void onBeforeUpload(Collection collection) {
            Log2.debug("testAddAFavorite", "before uploadaFavoriete");
            collection.setStatus(1);
            CollectionStore.getInstance().save(collection);
        }

        @Override
        public void onUploadFinished(Collection collection, String result) {
            Log2.debug("testAddAFavorite", "after Uploaded a favorite, result:" + result);
            if (result.equals(SUCCESS_STATUS)) {
                collection.setStatus(2);
            } else {
                collection.setStatus(3);
            }
            CollectionStore.getInstance().save(collection);
        }

        @Override
        public void onImageUploaded(UploadableImage image, int group, Collection collection, boolean res) {
            Log2.debug("testAddAFavorite", "afterUpload a image, url:" + image.getUrl() + ", thumbURL:" + image.getThumbnailUrl() + ", res:" + res);
            CollectionStore.getInstance().save(collection);
        }
    }
}
