/*
 * Reads and writes skin preferences through ConfigManager2 under string keys and works out where
 * skin files live in the external repository directory. Getters fall back to the DEFAULT_
 * constants when a key is unset, and setters commit immediately. A file path combines the
 * directory, an md5 of the skin URL and the skin name, which is how a downloaded skin is found
 * again.
 */
package unnamed;

import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link SkinSettings} 管理皮肤相关配置项
 * 包括：
 * <ul>
 * <li>皮肤包名</li>
 * <li>皮肤包文件路径</li>
 * <li>皮肤名称，如"kaixue"</li>
 * </ul>
 */
public class SkinSettings {
    public static final String EMPTY_STRING = "";
    public static final String LOCAL_HOST = "localhost";
    public static final long DEFAULT_LONG = 0L;
    public static final int DEFAULT_INT = 0;
    public static final String DEFAULT_PACKAGE_NAME = "com.obtezo.zuoyeshenqi.afanti.skinapk";
    public static final String DEFAULT_SKIN_URL = "https://download.skins.example/apk_downloads/appskins/android/5MHDcwijfQj.apk";
    public static final String DEFAULT_SKIN_NAME = "kaixue";
    public static final long DEFAULT_SKIN_SIZE = 672587L;
    public static final int DEFAULT_SKIN_VERSION = 7;
    /**
     * The FALLBACK_ values repeat the DEFAULT_ values.
     */
    public static final String FALLBACK_PACKAGE_NAME = "com.obtezo.zuoyeshenqi.afanti.skinapk";
    public static final String FALLBACK_SKIN_URL = "https://download.skins.example/apk_downloads/appskins/android/5MHDcwijfQj.apk";
    public static final String NORMAL_TYPE = "normal";
    public static final String FALLBACK_SKIN_NAME = "kaixue";
    public static final long FALLBACK_SKIN_SIZE = 672587L;
    public static final int FALLBACK_SKIN_VERSION = 7;
    /**
     * Same value as SkinDownloadState.STATE_APPLIED.
     */
    public static final int SKIN_IN_USE_STATE = 3;

    public static String getSkinPackageName() {
        return ConfigManager2.getInstance().get("SKIN_PACKAGE_NAME", DEFAULT_PACKAGE_NAME);
    }

    /**
     * Returns null when no repository directory is available. For example, name kaixue gives
     * "<dir>/<md5 of URL>_kaixue", so the same name downloaded from two URLs maps to two files.
     */
    public static String getSkinFileDefaultPath(String skinUrl, String skinName) {
        File file = FileUtils.getExternalRepoDir();
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath() + File.separator + ObtezoUtils.md5(skinUrl) + "_" + skinName;
    }

    public static void setVersionInUse(int value) {
        ConfigManager2.getInstance().put("SKIN_VERSION_USING", value).commit();
    }

    public static void setSkinPackagePath(File file) {
        // A null file is ignored and the stored path stays as it was.
        if (file == null) {
            return;
        }
        ConfigManager2.getInstance().put("SKIN_PACKAGE_PATH", file.getAbsolutePath()).commit();
    }

    public static void setSkinPackageName(String value) {
        ConfigManager2.getInstance().put("SKIN_PACKAGE_NAME", value).commit();
    }

    public static void setSkinCharged(boolean isCharged) {
        ConfigManager2.getInstance().put("SKIN_IS_CHARGE", isCharged).commit();
    }

    public static String getSkinPackagePath() {
        // The fallback argument is built on every call and is null when no repository directory
        // exists.
        return ConfigManager2.getInstance().get("SKIN_PACKAGE_PATH", getSkinFileDefaultPath(DEFAULT_SKIN_URL, DEFAULT_SKIN_NAME));
    }

    public static void setSkinPackagePath(String value) {
        ConfigManager2.getInstance().put("SKIN_PACKAGE_PATH", value).commit();
    }

    public static String getSkinName() {
        return ConfigManager2.getInstance().get("SKIN_NAME", DEFAULT_SKIN_NAME);
    }

    public static void setSkinName(String value) {
        ConfigManager2.getInstance().put("SKIN_NAME", value).commit();
    }

    public static int getVersionInUse() {
        return ConfigManager2.getInstance().get("SKIN_VERSION_USING", DEFAULT_INT);
    }

    /**
     * Uses a substring match, so kaixue also matches names such as kaixue2 and the temporary
     * "_dld" files written during a download. A missing directory, or one that listFiles cannot
     * read, gives false.
     */
    public static boolean hasSkinFile(String skinName) {
        File dir = FileUtils.getExternalRepoDir();
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().contains(skinName)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Experimental
    public static List<File> listSkinFiles(String skinName) {
        File dir = FileUtils.getExternalRepoDir();
        List<File> files = null;
        if (dir != null) {
            File[] fs = dir.listFiles();
            if (fs != null) {
                files = new ArrayList<File>();
                for (File file : fs) {
                    if (file.isFile() && file.getName().contains(skinName)) {
                        files.add(file);
                    }
                }
            }
        }
        return files;
    }

    public static boolean isSkinCharged() {
        return ConfigManager2.getInstance().get("SKIN_IS_CHARGE", false);
    }

    public static void clearSkinPackageName() {
        // After a clear, the matching getter falls back to its default constant.
        ConfigManager2.getInstance().remove("SKIN_PACKAGE_NAME").commit();
    }

    public static void clearSkinPackagePath() {
        ConfigManager2.getInstance().remove("SKIN_PACKAGE_PATH").commit();
    }

    public static void clearSkinName() {
        ConfigManager2.getInstance().remove("SKIN_NAME").commit();
    }
}
