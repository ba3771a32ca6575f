/*
 * Drives the download, purchase and apply button for each skin in a list. A static map keyed by
 * skin URL caches one SkinDownloadState per skin. getDownloadState recomputes that state from
 * payment, login, balance, the stored skin name and files on disk, except while a download is
 * running. A click takes the button's current state and routes to startDownload, startPurchase or
 * applySkin. Their network and skin-loading callbacks write the outcome back through saveProgress
 * and repaint the button. Because bindDownloadButton can retag a button with another skin, each
 * callback first compares the tagged skin's URL with its own before touching the view.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.skin.entity.NetworkSkin;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.view.AnimDownloadProgressButton;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinDownloader {

    private static final String TAG = "SkinDownloader";

    /**
     * Keyed by skin URL. Only getDownloadState puts entries here. saveProgress and
     * resetOtherAppliedStates then mutate those same objects in place.
     */
    private static ConcurrentHashMap<String, SkinDownloadState> downloadStates = new ConcurrentHashMap<String, SkinDownloadState>();

    /**
     * Picks a state in priority order, writes it into the given holder and returns that holder.
     * Example: a pay-type-1 skin that is unpaid, with price 50 and balance 30, fails canAfford. If
     * the user is logged in it becomes INSUFFICIENT_COINS, and if not it becomes BUY. A localhost
     * skin can only be APPLY or APPLIED.
     */
    private static SkinDownloadState computeState(SkinDownloadState downloadState, final NetworkSkin skin) {
        if (isLocalUrl(skin.getUrl())) {
            if (isCurrentSkin(skin)) {
                downloadState.setState(SkinDownloadState.STATE_APPLIED);
            } else {
                downloadState.setState(SkinDownloadState.STATE_APPLY);
            }
        } else if (!isAvailable(skin)) {

            // canAfford holds only for pay type 1. An unpaid skin of any other pay type therefore
            // reaches the login check and becomes INSUFFICIENT_COINS when logged in.
            if (canAfford(skin)) {
                // 需要学币兑换
                downloadState.setState(SkinDownloadState.STATE_BUY);
            } else if (isAccountLoggedIn()) {
                // 学币不足
                downloadState.setState(SkinDownloadState.STATE_INSUFFICIENT_COINS);
            } else {
                // 未登录
                downloadState.setState(SkinDownloadState.STATE_BUY);
            }
        } else if (isCurrentSkin(skin)) {
            // 使用中
            downloadState.setState(SkinDownloadState.STATE_APPLIED);
        } else if (isSkinInstalled(skin)) {
            // 已有皮肤文件，大小不符时需要更新
            if (!isDownloaded(skin)) {
                // isSkinInstalled accepts any file whose name contains the skin name, while
                // isDownloaded needs the exact hashed path and the advertised size. A copy that
                // passes the first check but not the second leads here.
                downloadState.setState(SkinDownloadState.STATE_UPDATE);
            } else {
                downloadState.setState(SkinDownloadState.STATE_APPLY);
            }
        } else {
            // 全新状态
            downloadState.setState(SkinDownloadState.STATE_DOWNLOAD);
        }
        return downloadState;
    }

    /**
     * Paints the button from the cached state, then tags it with the skin so that asynchronous
     * callbacks can tell whether the button still shows this skin.
     */
    public static void bindDownloadButton(final NetworkSkin skin, final AnimDownloadProgressButton button,
                                          final SkinListAdapter adapter) {
        refreshButton(skin, button);
        button.setTag(skin);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimDownloadProgressButton pb = (AnimDownloadProgressButton) v;
                // The state stored on the button picks the action, so a click acts on what the
                // user currently sees.
                int buttonState = pb.getState();
                final NetworkSkin currentSkin = (NetworkSkin) pb.getTag();
                // The captured skin and the tagged skin are the same object unless the button was
                // retagged after this listener was set.
                SkinDownloadState downloadState = getDownloadState(skin);
                Analytics.logEvent("change_skin_" + currentSkin.getSkinName() + "_" + buttonState, null);
                switch (buttonState) {
                    case SkinDownloadState.STATE_DOWNLOAD:
                    case SkinDownloadState.STATE_UPDATE:
                        startDownload(currentSkin, pb, adapter);
                        // Marking the entry DOWNLOADING makes getDownloadState return it untouched
                        // until a download callback resets it through saveProgress.
                        downloadState.setState(SkinDownloadState.STATE_DOWNLOADING);
                        break;
                    case SkinDownloadState.STATE_APPLY:
                        ConfigManager2.getInstance().put("SKIN_HOME_TIPS", true);
                        // Set to APPLIED before applySkin so the label changes at once. If loading
                        // fails, applySkin repaints this button from a recomputed state.
                        downloadState.setState(SkinDownloadState.STATE_APPLIED);
                        applySkin(currentSkin, pb, adapter);
                        break;
                    case SkinDownloadState.STATE_APPLIED:
                    case SkinDownloadState.STATE_INSUFFICIENT_COINS:
                        break;
                    case SkinDownloadState.STATE_BUY:
                        startPurchase(skin, button, adapter);
                        break;
                    default:
                        break;
                }
                // Repaints from the holder. After a download click the label reads 下载中, while BUY
                // and the ignored states repaint unchanged until their callbacks act.
                updateButtonText(pb, downloadState, skin);
            }
        });
    }

    /**
     * Only the successful-login status counts as logged in; every other status is treated as
     * logged out.
     */
    private static boolean isAccountLoggedIn() {
        return LeshangxueApplication.getGlobalContext().getLoginStatus() == ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S;
    }

    /**
     * Skins whose URL is the literal "localhost" need no file and are applied through
     * applyDefaultSkin.
     */
    private static boolean isLocalUrl(String url) {
        return TextUtils.equals(url, "localhost");
    }

    /**
     * Only status 0 changes state: it marks the skin paid, so computeState treats it as available.
     * It then applies the skin at once if a matching file exists, and otherwise starts a download.
     * Codes 1 to 4 and 6 show a toast, and any other code does nothing.
     */
    private static void handlePurchaseResult(int status, NetworkSkin skin, AnimDownloadProgressButton button, SkinListAdapter adapter) {

        switch (status) {
            case 0:
                ToastUtil.show("购买成功！");
                skin.setPayResult(1);
                if (isDownloaded(skin)) {
                    // These holders only drive the button label and are not stored in
                    // downloadStates.
                    SkinDownloadState downloadState = new SkinDownloadState();
                    downloadState.setState(SkinDownloadState.STATE_APPLY);
                    updateButtonText(button, downloadState, skin);
                    applySkin(skin, button, adapter);
                } else {
                    SkinDownloadState downloadState = new SkinDownloadState();
                    downloadState.setState(SkinDownloadState.STATE_DOWNLOAD);
                    updateButtonText(button, downloadState, skin);
                    startDownload(skin, button, adapter);
                    downloadState.setState(SkinDownloadState.STATE_DOWNLOADING);
                    // Marks the cached entry DOWNLOADING so that later getDownloadState calls
                    // leave it alone while the request runs.
                    saveProgress(skin.getUrl(), SkinDownloadState.STATE_DOWNLOADING, 0);
                    updateButtonText(button, downloadState, skin);
                }
                break;
            case 1:
                ToastUtil.show("需要登录！");
                break;
            case 2:
                ToastUtil.show("参数错误！");
                break;
            case 3:
                ToastUtil.show("系统错误！");
                break;
            case 4:
                ToastUtil.show("皮肤不存在！");
                break;
            case 6:
                ToastUtil.show("余额不足！");
                break;
            default:
                break;
        }
    }

    /**
     * Called after a successful apply. Every other cached entry that is APPLIED drops back to
     * APPLY, so among cached entries only the given one can stay APPLIED. Identity comparison
     * works because the map holds one holder per URL.
     */
    private static void resetOtherAppliedStates(SkinDownloadState downloadState) {
        Collection<SkinDownloadState> values = downloadStates.values();
        for (SkinDownloadState state : values) {
            if (state == downloadState) {
                continue;
            }
            if (state.getState() == SkinDownloadState.STATE_APPLIED) {
                state.setState(SkinDownloadState.STATE_APPLY);
            }
        }
    }

    /**
     * Goes through getDownloadState, so the entry is recomputed unless a download is in progress.
     */
    private static void refreshButton(NetworkSkin skin, AnimDownloadProgressButton button) {
        final SkinDownloadState downloadState = getDownloadState(skin);
        updateButtonText(button, downloadState, skin);
    }

    private static void updateButtonText(AnimDownloadProgressButton button, SkinDownloadState downloadState,
                                         NetworkSkin skin) {
        // The numeric state is written to the button because the click listener reads it back to
        // choose an action.
        button.setState(downloadState.getState());
        switch (downloadState.getState()) {
            case SkinDownloadState.STATE_APPLY:
                button.setCurrentText("使用");
                break;
            case SkinDownloadState.STATE_DOWNLOAD:
                button.setCurrentText("下载");
                break;
            case SkinDownloadState.STATE_DOWNLOADING:
                button.setCurrentText("下载中");
                break;
            case SkinDownloadState.STATE_APPLIED:
                button.setCurrentText("使用中");
                break;
            case SkinDownloadState.STATE_BUY:
                // A pay type other than 1 or 2 keeps whatever label the button already had.
                if (skin.getPayType() == 1) {
                    button.setCurrentText("兑换");
                } else if (skin.getPayType() == 2) {
                    button.setCurrentText("购买");
                }
                break;
            case SkinDownloadState.STATE_UPDATE:
                button.setCurrentText("更新");
                break;
            case SkinDownloadState.STATE_INSUFFICIENT_COINS:
                button.setCurrentText("学币不足");
                break;
            default:
                break;
        }
    }

    /**
     * Updates state and progress on the holder cached for this URL, which is the same object
     * getDownloadState hands out for that skin.
     */
    private static void saveProgress(String url, int state, int progress) {
        SkinDownloadState downloadState = downloadStates.get(url);
        if (downloadState == null) {
            downloadState = new SkinDownloadState();
        }
        downloadState.setState(state);
        downloadState.setProgress(progress);
    }

    private static boolean isCurrentSkin(NetworkSkin skin) {
        if (skin == null) {
            return false;
        }
        // Compares names with the stored skin name, which defaults to DEFAULT_SKIN_NAME when none
        // was saved.
        return TextUtils.equals(SkinSettings.getSkinName(), skin.getSkinName());
    }

    private static boolean isPaid(NetworkSkin skin) {
        // Pay type 0 means free; any other value requires a purchase.
        return skin.getPayType() != 0;
    }

    private static boolean isAvailable(NetworkSkin skin) {
        // A pay result of 1 marks the purchase done; handlePurchaseResult sets it after a
        // successful buy.
        return !isPaid(skin) || skin.getPayResult() == 1;
    }

    /**
     * Fetches the whole skin as a byte array and writes it to the resolved path with a "_dld"
     * suffix. The file is renamed into place only when its length equals the advertised size.
     * Every failure path resets the cached entry to DOWNLOAD with progress 0 and, if the button
     * still shows this skin, resets its label to 下载. On success the entry becomes APPLY with
     * progress 100, and the skin is applied right away only when the button still shows it.
     */
    private static void startDownload(final NetworkSkin skin, final AnimDownloadProgressButton button,
                                      final SkinListAdapter adapter) {

        // Progress updates are posted through this main-looper handler before they touch the
        // button.
        final Handler handler = new Handler(Looper.getMainLooper());

        String skinUrl = skin.getUrl();

        ImageRequest.ImageRequestBuilder builder = new ImageRequest.ImageRequestBuilder();
        builder.setUrl(skinUrl);
        builder.setMethod(0);
        builder.setListener(new Response.Listener<byte[]>() {

            @Override
            public void onResponse(byte[] response) {
                try {
                    // The path is null when the URL or name is missing or no repository directory
                    // exists, and that case is handled as a failed download.
                    String filePath = resolveSkinPath(skin.getUrl(), skin.getSkinName());
                    if (filePath == null) {
                        ToastUtil.show("下载失败");
                        saveProgress(skin.getUrl(), SkinDownloadState.STATE_DOWNLOAD, 0);
                        NetworkSkin skinByView = (NetworkSkin) button.getTag();
                        if (skinByView != null && skin != null
                                && TextUtils.equals(skinByView.getUrl(), skin.getUrl())) {
                            button.setState(SkinDownloadState.STATE_DOWNLOAD);
                            button.setCurrentText("下载");
                        }
                    } else {
                        // Writing under a temporary name keeps a partly written file away from the
                        // final path that isDownloaded checks.
                        File targetFile = new File(filePath + "_dld");
                        BufferedSink sink = Okio.buffer(Okio.sink(targetFile));
                        sink.write(response);
                        sink.close();

                        final NetworkSkin skinByView = (NetworkSkin) button.getTag();
                        Log2.debug(TAG, "download completed, size is " + targetFile.length());
                        // The advertised size is the only integrity check. On a mismatch the temp
                        // file is removed and the download is reported as failed.
                        if (targetFile.length() == skin.getSize()) {
                            targetFile.renameTo(new File(filePath));
                            // APPLY and 100 are cached before the view check, so a rebound row
                            // still shows 使用 the next time it is bound.
                            saveProgress(skin.getUrl(), SkinDownloadState.STATE_APPLY, 100);
                            if (skinByView != null && skin != null
                                    && TextUtils.equals(skinByView.getUrl(), skin.getUrl())) {
                                button.setState(SkinDownloadState.STATE_APPLY);
                                button.setCurrentText("使用");
                                applySkin(skin, button, adapter);
                            }
                        } else {
                            targetFile.delete();
                            ToastUtil.show("下载失败");
                            saveProgress(skin.getUrl(), SkinDownloadState.STATE_DOWNLOAD, 0);
                            if (skinByView != null && skin != null
                                    && TextUtils.equals(skinByView.getUrl(), skin.getUrl())) {
                                button.setState(SkinDownloadState.STATE_DOWNLOAD);
                                button.setCurrentText("下载");
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtil.show("下载失败");
                    saveProgress(skin.getUrl(), SkinDownloadState.STATE_DOWNLOAD, 0);
                    NetworkSkin boundSkin = (NetworkSkin) button.getTag();
                    if (boundSkin != null && skin != null
                            && TextUtils.equals(boundSkin.getUrl(), skin.getUrl())) {
                        button.setState(SkinDownloadState.STATE_DOWNLOAD);
                        button.setCurrentText("下载");
                    }
                }
            }
        });
        builder.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error resets the cached entry and label the same way a failed write
                // does.
                ToastUtil.show("下载失败");
                NetworkSkin skinByView = (NetworkSkin) button.getTag();
                saveProgress(skin.getUrl(), SkinDownloadState.STATE_DOWNLOAD, 0);
                if (skinByView != null && skin != null && TextUtils.equals(skinByView.getUrl(), skin.getUrl())) {
                    button.setState(SkinDownloadState.STATE_DOWNLOAD);
                    button.setCurrentText("下载");
                }
            }
        });
        builder.setProgressListener(new NetworkRequestHelper.ProgressCallback() {

            @Override
            public void onProgress(final long totalSize, final long transferredBytes) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        NetworkSkin skinByView = (NetworkSkin) button.getTag();
                        // The update is dropped when the button now shows another skin, so the
                        // cached progress advances only while this skin is visible.
                        if (skinByView == null || skin == null || !TextUtils.equals(skinByView.getUrl(), skin.getUrl())) {
                            return;
                        }

                        // Percentage of bytes received. For example, 336293 of 672587 bytes gives
                        // 50.0, and the int cast truncates it to 50. With a totalSize of 0 the
                        // float division yields Infinity or NaN, which the cast turns into
                        // Integer.MAX_VALUE or 0.
                        float progress = transferredBytes * 100.0F / totalSize;
                        button.setProgress((int) progress);
                        saveProgress(skin.getUrl(), SkinDownloadState.STATE_DOWNLOADING, (int) progress);
                    }
                });
            }
        });
        // The request is only queued here; every outcome is handled by the listeners above.
        HttpManager.getInstance().addRequest(builder.build());
    }

    private static boolean isDownloaded(NetworkSkin skin) {
        // Returns true only when a file exists at the exact path derived from the URL and name and
        // its length equals the advertised size. A missing URL, an unresolved path or an exception
        // gives false.
        if (skin != null && skin.getUrl() != null) {
            try {
                String currentSkinFilePath = resolveSkinPath(skin.getUrl(), skin.getSkinName());
                if (currentSkinFilePath != null) {
                    File skinFile = new File(currentSkinFilePath);
                    return skinFile.exists() && skinFile.length() == skin.getSize();
                }
            } catch (Exception e) {
                Log2.verbose(TAG, "isNew ? " + skin.getUrl() + e);
            }
        }
        return false;
    }

    /**
     * Returns null when either argument is null or no repository directory exists. For a localhost
     * skin it returns an empty string, which applySkin accepts as a path. Otherwise it returns the
     * hashed file path from SkinSettings.
     */
    private static String resolveSkinPath(String skinUrl, String skinName) {
        if (skinUrl == null || skinName == null) {
            return null;
        }
        if (isLocalUrl(skinUrl)) {
            return "";
        }
        return SkinSettings.getSkinFileDefaultPath(skinUrl, skinName);
    }

    private static void startPurchase(final NetworkSkin skin, final AnimDownloadProgressButton button,
                                      final SkinListAdapter adapter) {
        // Only pay type 1 is handled; a click on any other pay type does nothing. A logged-in user
        // with network sees a confirm dialog showing the price in 学币, and confirming posts
        // pay_type and skin_info_id to the buy endpoint. Without network nothing happens, and a
        // logged-out user is sent to login.
        switch (skin.getPayType()) {
            case 1:
                // Same check as isAccountLoggedIn.
                if (LeshangxueApplication.getGlobalContext().getLoginStatus() == ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
                    // 已登录，确认后发起购买
                    if (NetworkUtils.isNetworkAvailable()) {
                        adapter.showBuyConfirm(skin.getPrice() + "学币", new SkinListAdapter.BuyConfirmListener() {
                            @Override
                            public void onConfirm() {

                                HttpRequest.PurchaseRequestBuilder builder = new HttpRequest.PurchaseRequestBuilder();
                                builder.setMethod(1);
                                builder.setUrl(ObtezoUtils.sApiHost + "/app_skin/buy_app_skin/");
                                builder.setPost();
                                builder.setNeedLogin();
                                builder.addParam("pay_type", skin.getPayType());
                                builder.addParam("skin_info_id", skin.getId());
                                builder.setListener(new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {

                                        // An empty body is ignored and invalid JSON is only
                                        // logged; neither shows a message nor changes the button.
                                        if (!TextUtils.isEmpty(response)) {
                                            try {
                                                JSONObject obj = new JSONObject(response);
                                                // optInt yields 0 when status is missing or not a
                                                // number.
                                                int status = obj.optInt("status");
                                                handlePurchaseResult(status, skin, button, adapter);
                                            } catch (JSONException e) {
                                                Log2.verbose("ResponseParseError", e.toString());
                                            }
                                        }
                                    }
                                });
                                builder.setErrorListener(new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        // A failed request only shows a toast; the button and
                                        // cached state are left as they were.
                                        ToastUtil.showError("购买失败！");
                                    }
                                });
                                HttpManager.getInstance().addRequest(builder.build());
                            }
                        });
                    }
                } else {
                    // 未登录
                    adapter.requireLogin();
                }
                break;
            default:
                break;
        }
    }

    private static boolean canAfford(NetworkSkin skin) {
        // Compares the price only for pay type 1. For example, price 30 against balance 30 is
        // affordable and price 31 is not. A null skin or any other pay type gives false.
        return skin != null && skin.getPayType() == 1 && skin.getPrice() <= UserInfo
                .getInstance().getAccount_balance();
    }

    /**
     * A null path stops with a toast before SkinManager is called. Localhost skins go through
     * applyDefaultSkin and clear the charged flag, while others load from their file and record
     * whether they are paid. On success the other APPLIED entries are demoted and the whole list
     * is refreshed.
     */
    private static void applySkin(final NetworkSkin skin, final AnimDownloadProgressButton button,
                                  final SkinListAdapter adapter) {
        if (resolveSkinPath(skin.getUrl(), skin.getSkinName()) == null) {
            ToastUtil.show("设置失败");
            adapter.notifyDataSetChanged();
            return;
        }

        if (isLocalUrl(skin.getUrl())) {
            SkinManager.getInstance().applyDefaultSkin(new SkinManager.SkinLoadCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    // This skin's own cached entry is passed so the reset leaves it untouched.
                    SkinDownloader.resetOtherAppliedStates(getDownloadState(skin));
                    SkinSettings.setSkinCharged(false);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    ToastUtil.show("设置失败");
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            SkinManager.getInstance().loadSkin(skin, new SkinManager.SkinLoadCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    SkinDownloader.resetOtherAppliedStates(getDownloadState(skin));
                    SkinSettings.setSkinCharged(skin.getPayType() != 0);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    ToastUtil.show("设置失败");
                    NetworkSkin skinByView = (NetworkSkin) button.getTag();
                    if (skinByView != null && skin != null && TextUtils.equals(skinByView.getUrl(), skin.getUrl())) {
                        // Recomputes from disk and settings, replacing the APPLIED label the click
                        // handler set in advance.
                        refreshButton(skin, button);
                    }

                }
            });
        }
    }

    private static boolean isSkinInstalled(NetworkSkin skin) {
        // Matches by substring of a file name, which is looser than the exact path and size check
        // in isDownloaded.
        return skin != null && SkinSettings.hasSkinFile(skin.getSkinName());
    }

    /**
     * An existing entry is reused and its state recomputed unless a download is in progress. The first call for a URL creates
     * and stores the entry.
     */
    private static SkinDownloadState getDownloadState(NetworkSkin skin) {
        String url = skin.getUrl();
        SkinDownloadState state = downloadStates.get(url);
        if (state != null) {
            // A running download keeps its entry as is. Recomputing would find no complete file
            // and flip the entry back to DOWNLOAD or UPDATE mid-transfer.
            if (state.getState() == SkinDownloadState.STATE_DOWNLOADING) {
                return state;
            }
            return computeState(state, skin);
        }
        state = computeState(new SkinDownloadState(), skin);
        // Storing the first holder lets saveProgress and resetOtherAppliedStates find the same
        // object later.
        downloadStates.put(url, state);
        return state;
    }

    /**
     * Mutable holder shared through downloadStates. The state field holds one of the constants
     * below, and progress holds the percentage written by the download code.
     */
    public static class SkinDownloadState {

        /**
         * A new holder starts here because an int field defaults to 0.
         */
        public static final int STATE_DOWNLOAD = 0;

        /**
         * 下载中
         */
        public static final int STATE_DOWNLOADING = 1;

        /**
         * 下载完毕，可以使用
         */
        public static final int STATE_APPLY = 2;

        public static final int STATE_APPLIED = 3;

        public static final int STATE_BUY = 4;
        public static final int STATE_UPDATE = 5;

        /**
         * Reached only by logged-in users whose unpaid skin is not affordable through canAfford.
         */
        public static final int STATE_INSUFFICIENT_COINS = 6;

        private int state;
        private int progress;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }
}
