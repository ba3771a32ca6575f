/*
 * Asks the API which loading page to show and caches the answer. checkLoadingPage queues a request
 * whose listener stores display flags, timings and optional activity info in ConfigManager2, then
 * starts one background download per image. Each download names its file after the given md5
 * inside the loading page directory and fetches only when the cached file, its stored md5 or its
 * stored length does not match. It then records the new md5 and length and removes the previous
 * file. isInsideDir keeps every file written or deleted under that directory.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingPageChecker {


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    Activity activity;

    private void fetchLoadingPage() {
        // device_pixel is the screen width and height joined by x, for example 1080x1920.
        HttpRequest request = new HttpRequest.PurchaseRequestBuilder()
                .url(ObtezoUtils.sApiHost + "/get_app_loading_page/")
                .addParam("platform", "a")
                .addParam("device_pixel", ObtezoUtils.getScreenWidth() + "x" + ObtezoUtils.getScreenHeight())
                .listener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a result code of 0 is handled. The body is then read as a JSON
                        // array whose element at index 1 is itself a JSON object string.
                        final int code = ResponseParser.getResultCode(response);
                        try {
                            if (code == 0) {
                                JSONArray array = new JSONArray(response);
                                if (array.length() >= 2) {
                                    JSONObject object = new JSONObject(array.getString(1));
                                    int pageType = object.getInt("page_type");
                                    Log2.debug("CheckLoadingPage ", "type " + pageType);
                                    // page_type 1 enables the loading page; any other type
                                    // disables it and records that type as last_showing.
                                    if (pageType == 1) {
                                        ConfigManager2.getInstance().putBoolean("show_loading", true).apply();
                                        // Missing times default to 2000 and 1000.
                                        long firstShowTime = object.optLong("first_show_time", 2000);
                                        long nextShowTime = object.optLong("next_show_time", 1000);
                                        ConfigManager2.getInstance().putLong("loading_time_first", firstShowTime)
                                                .putLong("loading_time_next", nextShowTime)
                                                .apply();
                                        int isShowActivity = object.optInt("show_activity", 0);
                                        // Activity info needs show_activity 1 and a third array
                                        // element; otherwise any earlier stored info is removed.
                                        if (isShowActivity == 1 && array.length() >= 3) {
                                            String loadingActivityInfo = array.getString(2);
                                            ConfigManager2.getInstance().putString("loading_activity_info", loadingActivityInfo).apply();
                                        } else {
                                            // 如果有有缓存，则清除
                                            if (ConfigManager2.getInstance().contains("loading_activity_info")) {
                                                ConfigManager2.getInstance().remove("loading_activity_info");
                                            }
                                        }

                                        // getString throws when a url or md5 field is missing,
                                        // which ends the handler at that point. Settings already
                                        // applied stay, and downloads already started keep
                                        // running. Example: a missing image_ad_url leaves the
                                        // background download running and the brand download never
                                        // started.
                                        String image_bg_url = object.getString("image_bg_url");
                                        final String bg_md5 = object.getString("bg_md5");
                                        downloadImage(image_bg_url, bg_md5, "SP_LOADINGPAGE_ADBG", "SP_LOADINGPAGE_ADBG_LENGTH");

                                        String image_ad_url = object.getString("image_ad_url");
                                        final String ad_md5 = object.getString("ad_md5");
                                        downloadImage(image_ad_url, ad_md5, "SP_LOADINGPAGE_AD", "SP_LOADINGPAGE_AD_LENGTH");

                                        String image_brand_url = object.getString("image_brand_url");
                                        final String brand_md5 = object.getString("brand_md5");
                                        downloadImage(image_brand_url, brand_md5, "SP_LOADINGPAGE_BRAND", "SP_LOADINGPAGE_BRAND_LENGTH");
                                    } else {
                                        ConfigManager2.getInstance().putBoolean("show_loading", false).putInt("last_showing", pageType).apply();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log2.verbose("CheckLoadingPage", "Check loading page error : " + e);
                        }
                    }
                }).build();
        // The request runs asynchronously, and the listener above is called later with the body.
        HttpManager.getInstance().addRequest(request);
    }
    public void checkLoadingPage() {
         fetchLoadingPage();
    }

    public void downloadImage(final String url, final String md5, final String spKey, final String lengthKey) {
        // An empty url or md5 skips this image and leaves its stored entries as they are.
        if ( !TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
            Log2.debug("CheckLoadingPage ", "Url " + url + " Md5 " + md5);
            Thread th = new Thread() {
                @Override
                public void run() {
                    // Each call starts its own thread, so the three images download in parallel.
                    String dirPath = StorageUtils.getLoadingPageDir(LeshangxueApplication.getGlobalContext());
                    if (dirPath != null) {
                        File md5File = new File(dirPath + File.separator + md5);
                        // md5 comes from the response and becomes a file name. A value such as
                        // ../x would resolve outside the directory, so it is rejected before the
                        // file is used.
                        if (!isInsideDir(dirPath, md5File)) {
                            Log2.verbose("CheckLoadingPage", "Invalid md5 name " + md5);
                            return;
                        }
                        String last_loading = ConfigManager2.getInstance().getString(spKey, "");
                        long last_length = ConfigManager2.getInstance().getLong(lengthKey, (long)0);
                        Log2.debug("CheckLoadingPage", "last_loading " + last_loading + " last_length" + last_length);
                        // Downloads when the file is missing, the md5 stored under spKey differs,
                        // or the stored length differs. Example: the stored md5 matches but an
                        // interrupted download left 4096 bytes against a stored 5120, so the file
                        // is fetched again.
                        if ( !md5File.exists() || !TextUtils.equals(md5, last_loading) || md5File.length() != last_length) {
                            InputStream ips = null;
                            FileOutputStream fos = null;

                            try {
                                URL u = new URL(url);
                                URLConnection uc = u.openConnection();
                                ips = uc.getInputStream();
                                // The directory is created only after the connection has opened,
                                // just before the file is written.
                                File dirf = new File(dirPath);
                                if (!dirf.exists()) {
                                    dirf.mkdirs();
                                }
                                fos = new FileOutputStream(md5File);

                                BufferedOutputStream bos = new BufferedOutputStream(fos);
                                BufferedInputStream bis = new BufferedInputStream(ips);

                                byte[] bb = new byte[1024];
                                int len;
                                while ((len = bis.read(bb, 0, 1024)) != -1) {
                                    bos.write(bb, 0, len);
                                }
                                bos.flush();
                                bos.close();
                                fos.close();
                                bis.close();
                                ips.close();

                                // Entries are written only after the whole stream is copied, so a
                                // failed download never records its md5 and is retried on the next
                                // check.
                                ConfigManager2.getInstance().putString(spKey, md5).putLong(lengthKey, md5File.length())
                                        .putBoolean("loading_is_first_show", true)
                                        .apply();

                                Log2.debug("CheckLoadingPage", "iamgeName " + spKey + " md5 " + md5 + " md5file " + md5File.getAbsolutePath());

                                // The old file is deleted only when a previous md5 existed,
                                // resolves inside the directory, exists, and differs from the new
                                // name, so the file just written is never removed.
                                File md5LoadingFile = new File(dirPath + File.separator + last_loading);
                                if (!TextUtils.isEmpty(last_loading) && isInsideDir(dirPath, md5LoadingFile) && md5LoadingFile.exists() && !TextUtils.equals(last_loading ,md5)) {
                                    md5LoadingFile.delete();
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Closes the raw streams again in case an exception skipped the
                                // closes above.
                                try {
                                    if (ips != null) ips.close();
                                    if (fos != null) fos.close();
                                } catch (Exception e) {
                                    Log2.verbose("CheckLoadingPage", "IOException " + e);
                                }
                            }
                        }
                    }
                }
            };
            th.start();
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The target must start with
     * the directory plus a separator, so the directory itself and a sibling such as /a/loading2
     * for /a/loading are rejected, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String dirPath, File file) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
