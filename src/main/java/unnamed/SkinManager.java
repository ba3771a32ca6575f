/*
 * Holds the process-wide skin state in a singleton: the current Skin, a SkinResourceManager built
 * from it, change listeners, and a list of ViewSkins for each listener. init must run first
 * because it stores the application context that applyDefaultSkin and resource loading read. It
 * then restores or migrates the saved skin settings and either keeps the built-in resources or
 * starts loadSkin. loadSkin builds a Resources object from a skin APK in a background AsyncTask,
 * then installs it on the main thread, saves the skin settings, sets the ready flag and notifies
 * listeners. Listeners refresh their registered views through refreshViewSkins, and
 * cleanOldSkinFiles makes at most one full pass to prune stale skin files.
 */
package unnamed;

import android.support.annotation.WorkerThread;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.skin.entity.NetworkSkin;
import com.obtezo.zuoyeshenqi.afanti.skin.entity.Skin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manager to manipulate skins.
 * Right now, only default(built in resources) and network skins are supported.
 *
 */
public class SkinManager {
    private static final String TAG = "SkinManager";
    private static final String DEFAULT_SKIN_NAME = "normal";
    /**
     * Read from the application's global context when the class initializes, so that context must
     * exist before SkinManager is first used; it names the package of the built-in default skin.
     */
    private static final String packageName = LeshangxueApplication.getGlobalContext().getPackageName();
    /**
     * Migration marker: init forces the bundled skin once whenever the stored marker is below this
     * value, then stores this value.
     */
    private static final int FIRST_UPDATE_SKIN_LEVEL = 9;
    private static final int DEFAULT_SKIN_LEVEL = 0;
    private Context context;
    private Skin currentSkin;
    private SkinResourceManager skinResources;
    /**
     * True only after a non-default skin's resources have been installed; init and load failures
     * set it to false.
     */
    private AtomicBoolean ready = null;
    /**
     * Starts true and is cleared after the first cleanOldSkinFiles pass that receives a non-empty
     * list, so later calls return at once.
     */
    private AtomicBoolean needsCleanup = null;

    private List<OnSkinChangedListener> listeners;
    private SkinManager() {
        listeners = new ArrayList<>();
        ready = new AtomicBoolean(false);
        needsCleanup = new AtomicBoolean(true);
    }

    public static SkinManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * create an asset manager
     * @param skinPath the resources path
     * @return an asset manager
     * @throws Exception
     */
    private AssetManager createAssetManager(String skinPath) throws Exception {
        // A null or empty path throws here; loadResources catches and logs it, so the skin stays
        // unloaded.
        if (TextUtils.isEmpty(skinPath)) {
            throw new NullPointerException("skinPath is null!");
        }

        // A fresh AssetManager is pointed at the APK path through addAssetPath, which is reached
        // by reflection, so that a Resources object can read the skin's packaged resources.
        AssetManager assetManager = AssetManager.class.newInstance();

        Method addAssetPath = assetManager.getClass().getMethod("addAssetPath",
                new Class[]{String.class});
        addAssetPath.invoke(assetManager, skinPath);
        return assetManager;
    }


    /**
     * 首次覆盖安装时，需要把安装包中的皮肤资源包，copy到skin文件夹中
     */
    private boolean extractSkinApk(String destFilePath) {
        boolean status = true;
        if (TextUtils.isEmpty(destFilePath)) {
            return false;
        }
        File destFile = new File(destFilePath);
        // If the destination already exists with exactly this byte length, extraction is treated
        // as done and reported as success without copying.
        if (destFile.exists() && destFile.length() == 672587) {
            return status;
        }

        File destTmpFile = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The asset is copied to a sibling "_dld" temporary file and renamed onto the
            // destination only after a complete copy, so a failed copy does not overwrite the
            // destination.
            destTmpFile = new File(destFilePath + "_dld");
            is = LeshangxueApplication.getGlobalContext().getResources().getAssets().open("9ede60c4b500627e3e4eee8c6f0c48f8");
            fos = new FileOutputStream(destTmpFile);
            // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[2048];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        } finally {
            // Streams are closed in finally so they are released on both success and failure;
            // close errors are only logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (status && destTmpFile != null) {
            try {
                destTmpFile.renameTo(destFile);
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }
        }
        return status;
    }

    /**
     * Makes the built-in skin the saved choice: it clears the APK path and stores this app's
     * package, the default name and version 0, so the next init keeps built-in resources unless
     * its one-time migration applies.
     */
    private void resetSavedSkin() {
        SkinSettings.clearSkinPackagePath();
        SkinSettings.setSkinPackageName(packageName);
        SkinSettings.setSkinName(DEFAULT_SKIN_NAME);
        SkinSettings.setVersionInUse(0);
    }

    @Cached
    public ViewSkin findViewSkin(OnSkinChangedListener listener, View view) {
        // Returns null for a null argument or when no registered ViewSkin holds this exact view
        // instance; matching uses identity, not equals.
        if (listener == null || view == null) {
            return null;
        }

        List<ViewSkin> skins = getInstance().getViewSkins(listener);
        if (skins != null) {
            for (ViewSkin skin : skins) {
                View target = skin.getView();
                if (target == view) {
                    return skin;
                }
            }
        }
        return null;
    }



    /**
     * Returns null when nothing has been registered for this listener.
     */
    public List<ViewSkin> getViewSkins(OnSkinChangedListener listener) {
        return viewSkins.get(listener);
    }

    /**
     * Runs synchronously on the calling thread, so the callback gets onStart and then onSuccess,
     * with no failure path; context must already have been set by init.
     */
    public void applyDefaultSkin(SkinLoadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        // The default skin has no APK file and uses the app's own resources.
        Skin defaultSkin = new Skin(DEFAULT_SKIN_NAME, packageName, null, DEFAULT_SKIN_LEVEL);
        defaultSkin.setResources(context.getResources());
        this.currentSkin = defaultSkin;
        this.skinResources = new SkinResourceManager(currentSkin);

        // loadSkin calls this method first, so the default stays saved until a new skin's
        // resources load and saveSkinInfo overwrites it; a failed load leaves the default saved.
        resetSavedSkin();
        notifySkinChanged();
        if (callback != null) {
            callback.onSuccess();
        }
    }


    /**
     * Replaces any list stored earlier for the same listener; removeListener drops it again.
     */
    public void registerViewSkins(OnSkinChangedListener listener, List<ViewSkin> skins) {
        viewSkins.put(listener, skins);
    }

    private Map<OnSkinChangedListener, List<ViewSkin>> viewSkins =
            new HashMap<OnSkinChangedListener, List<ViewSkin>>();



    /**
     * 1. restore saved skin config according to the skin engine level and whether it's first time
     * 2. check skin engine's update status, which means the level have updated
     * 3. update skin config
     */
    public void init(Context context) {
        // Keeps the application context so the singleton does not hold a shorter-lived context;
        // every later resource lookup uses it.
        this.context = context.getApplicationContext();
        int saved_skin_level = SkinSettings.getVersionInUse();
        String saved_skinName = SkinSettings.getSkinName();
        String saved_skinPackagePath;
        String saved_skinPackageName;
        // Saved settings that name the bundled skin at a level below 7 are redirected to that
        // skin's default extracted file and package and raised to level 7, instead of using the
        // stored path.
        if (TextUtils.equals(saved_skinName, "kaixue") && saved_skin_level < 7) { // 老kaixue皮肤版本
            saved_skinPackagePath = SkinSettings.getSkinFileDefaultPath("https://download.afanti100.com/apk_downloads/appskins/android/5MHDcwijfQj.apk", "kaixue");
            saved_skinPackageName = "com.obtezo.zuoyeshenqi.afanti.skinapk";
            saved_skinName = "kaixue";
            saved_skin_level = 7;
        } else {
            saved_skinPackagePath = SkinSettings.getSkinPackagePath();
            saved_skinPackageName = SkinSettings.getSkinPackageName();
        }

        String defaultKaixueSkinPath = SkinSettings.getSkinFileDefaultPath("https://download.afanti100.com/apk_downloads/appskins/android/5MHDcwijfQj.apk", "kaixue");
        // The bundled skin APK is extracted from the assets before any skin is chosen, so the
        // paths below can point at it; if the file is still absent, loadSkin reports failure and
        // the default skin is applied.
        extractSkinApk(defaultKaixueSkinPath);

        String skinPackageName, skinPackagePath, skinName;
        // The marker defaults to 1 when unset. For example, a stored 1 is below 9, so the bundled
        // skin is forced and 9 is stored, and the next init uses the saved settings.
        boolean firstResetSkinForUpdateSkinLevel = ConfigManager2.getInstance().getInt("SP_FIRST_SKIN_UPDATE_SKIN_LEVEL", 1) < FIRST_UPDATE_SKIN_LEVEL;
        if (firstResetSkinForUpdateSkinLevel) {
            ConfigManager2.getInstance().putInt("SP_FIRST_SKIN_UPDATE_SKIN_LEVEL", FIRST_UPDATE_SKIN_LEVEL).apply();

            skinPackagePath = SkinSettings.getSkinFileDefaultPath("https://download.afanti100.com/apk_downloads/appskins/android/5MHDcwijfQj.apk", "kaixue");
            skinPackageName = "com.obtezo.zuoyeshenqi.afanti.skinapk";
            skinName = "kaixue";
            // The level becomes 9 - 2 = 7, which matches the level given to the migrated bundled
            // skin above.
            saved_skin_level = FIRST_UPDATE_SKIN_LEVEL - 2;
        } else {
            skinPackagePath = saved_skinPackagePath;
            skinPackageName = saved_skinPackageName;
            skinName = saved_skinName;
        }

        // A missing path or package, or the default name, keeps the built-in resources without
        // calling loadSkin, notifying listeners or saving settings.
        if (TextUtils.isEmpty(skinPackagePath) || TextUtils.isEmpty(skinPackageName) || TextUtils.equals(skinName, DEFAULT_SKIN_NAME)) {
            ready.set(false);
            Skin defaultSkin = new Skin(DEFAULT_SKIN_NAME, packageName, null, DEFAULT_SKIN_LEVEL);
            defaultSkin.setResources(this.context.getResources());
            this.currentSkin = defaultSkin;
        } else {
            // Loading is asynchronous, so init returns before ready is set; on failure the
            // callback switches to the default skin, which also resets the saved settings.
            loadSkin(new Skin( skinName, skinPackageName, new File(skinPackagePath),  saved_skin_level), new SkinLoadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    ready.set(true);
                }

                @Override
                public void onFailure() {
                    ready.set(false);
                    applyDefaultSkin(null);
                }
            });
        }
    }

    /**
     * Saves all four settings that init reads to restore this skin on the next start.
     */
    public void saveSkinInfo(Skin skin) {
        if (skin == null) {
            Log2.verbose(TAG, "save Skin Info, skin is null.");
            return;
        }
        SkinSettings.setSkinPackagePath(skin.getApkFile());
        SkinSettings.setSkinPackageName(skin.getPackageName());
        SkinSettings.setSkinName(skin.getSkinName());
        SkinSettings.setVersionInUse(skin.getVersion());
    }

    /**
     * load a new skin and change resources
     * @param skin resource package
     * @param listener callback
     */
    public void loadSkin(final Skin skin, final SkinLoadCallback listener) {
        // Rejects the skin before any state changes when it has no package name or its APK file is
        // missing, and calls onFailure synchronously.
        if (skin == null || TextUtils.isEmpty(skin.getPackageName())
                || skin.getApkFile() == null || !skin.getApkFile().exists()) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }

        // reset to the default skin before loading the new one
        applyDefaultSkin(null);
        // currentSkin changes at once, but its resources stay unset until the task finishes;
        // meanwhile getSkinResources can return null.
        this.currentSkin = skin;

        // doInBackground builds the Resources off the main thread, while onPreExecute and
        // onPostExecute run on the main thread, so the listener callbacks and view refreshes
        // happen there.
        final AsyncTask<String, Void, Resources> asyncTask = new AsyncTask<String, Void, Resources>() {
            private Resources loadResources(String skinPath) {
                // create asset manager
                Resources superRes = null;
                AssetManager assetManager = null;
                try {
                    assetManager = createAssetManager(skinPath);
                    Resources appResources = context.getResources();
                    // Combining the skin's asset manager with the app's display metrics and
                    // configuration makes the skin's resources resolve for the same screen and
                    // configuration as the app.
                    superRes = new Resources(assetManager, appResources.getDisplayMetrics(), appResources.getConfiguration());
                } catch (Exception e) {
                    // Any failure is logged and yields null, which applyResources turns into
                    // onFailure.
                    Log2.verbose(TAG, e.toString());
                }

                return superRes;
            }

            private void applyResources(Resources resources) {
                if (resources != null) {
                    // Resources are attached and the resource manager rebuilt before listeners are
                    // notified, so onSkinChanged handlers read the new skin.
                    currentSkin.setResources(resources);
                    skinResources = new SkinResourceManager(currentSkin);
                    saveSkinInfo(currentSkin);


                    ready.set(true);
                    if (listener != null) {
                        listener.onSuccess();
                    }

                    notifySkinChanged();
                } else {
                    ready.set(false);
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            protected Resources doInBackground(String... params) {
                return loadResources(params[0]);
            }

            @Override
            protected void onPostExecute(Resources resources) {
                applyResources(resources);
            }

            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        };

        // The APK's absolute path is the single argument that doInBackground reads as params[0].
        asyncTask.execute(skin.getApkFile().getAbsolutePath());
    }

    /**
     * Writes only the path, package and name; the stored version is left unchanged.
     */
    public void saveSkinConfig(String skinPath, String skinPackage, String skinName) {
        SkinSettings.setSkinPackagePath(skinPath);
        SkinSettings.setSkinPackageName(skinPackage);
        SkinSettings.setSkinName(skinName);
    }

    /**
     * 清理skin文件，只保留现在使用和将要用的皮肤文件
     * @param networkSkins 线上皮肤
     */
    @WorkerThread
    public void cleanOldSkinFiles(List<NetworkSkin> networkSkins) {
        // Nothing is deleted for a null or empty list, and the flag stays set so a later call can
        // still run.
        if (networkSkins == null || networkSkins.isEmpty() || !needsCleanup.get()) {
            return;
        }

        for (NetworkSkin one : networkSkins) {
            List<File> out = SkinSettings.listSkinFiles(one.getSkinName());
            if (out != null && !out.isEmpty()) {
                for (File f : out) {
                    // A file is kept if its name matches the md5 of this online skin's URL plus
                    // "_" plus its skin name, the bundled skin's default file name, or the current
                    // skin's APK file name; every other file listed for that skin name is deleted.
                    // For example, a leftover file from an older URL of the same skin fails all
                    // three checks and is removed.
                    if (!TextUtils.equals(f.getName(), ObtezoUtils.md5(one.getUrl()) + "_" + one.getSkinName())
                            && !TextUtils.equals(f.getName(), ObtezoUtils.md5("https://download.afanti100.com/apk_downloads/appskins/android/5MHDcwijfQj.apk") + "_kaixue")
                            && !TextUtils.equals(f.getName(), (getCurrentSkin() != null && getCurrentSkin().getApkFile() != null ? getCurrentSkin().getApkFile().getName() : ""))) {
                        f.delete();
                    }
                }
            }
        }
        // Cleared only after a full pass, so the cleanup runs once per process.
        needsCleanup.set(false);
    }

    public interface SkinLoadCallback {
        void onStart();
        void onSuccess();
        void onFailure();
    }

    /**
     * Notify all registered listeners when you skin is changed.
     */
    public void notifySkinChanged() {
        // Listeners run in registration order on the caller's thread; loadSkin calls this from
        // onPostExecute.
        for (OnSkinChangedListener listener : listeners) {
            listener.onSkinChanged();
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per change.
     */
    public void addListener(OnSkinChangedListener skinChangedListener) {
        listeners.add(skinChangedListener);
    }

    public Skin getCurrentSkin() {
        return currentSkin;
    }

    /**
     * Also drops the listener's ViewSkin list so its views are no longer referenced here.
     */
    public void removeListener(OnSkinChangedListener skinChangedListener) {
        listeners.remove(skinChangedListener);
        viewSkins.remove(skinChangedListener);
    }

    /**
     * INSTANCE is created when getInstance first touches this holder class, which gives lazy
     * creation that the JVM synchronizes, without explicit locking.
     */
    static class InstanceHolder {
        static SkinManager INSTANCE = new SkinManager();

        private InstanceHolder() {
        }
    }

    @Cached
    public SkinResourceManager getSkinResources() {
        SkinResourceManager manager;
        // Reuses the cached manager only if it was built for the exact current skin object;
        // otherwise it rebuilds one when the current skin has resources, and returns null
        // otherwise, for example while loadSkin's task is still running.
        if (skinResources != null && skinResources.getSkin() == currentSkin) {
            manager = skinResources;
        } else if (currentSkin != null && currentSkin.getResources() != null) {
            skinResources = new SkinResourceManager(currentSkin);
            manager = skinResources;
        } else {
            manager = null;
        }

        return manager;
    }


    /**
     * Re-applies every attribute of every ViewSkin registered under this listener, and does
     * nothing if none are registered.
     */
    public void refreshViewSkins(OnSkinChangedListener key) {
        List<ViewSkin> skins = getViewSkins(key);
        if (skins != null) {
            for (ViewSkin viewSkin : skins) {
                viewSkin.applyAllAttrs();
            }
        }
    }

    /**
     * @return whether a non-default skin has been loaded
     */
    public boolean isReady() {
        return ready.get();
    }


}
