package unnamed;

import android.content.res.Configuration;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.util.Locale;

/**
 * Device class checks from the current configuration.
 */
public class TabletUtils {
    private static Configuration configuration() {
        return LeshangxueApplication.getGlobalContext().getResources().getConfiguration();
    }

    /** A tablet: the smallest screen side is at least 600dp. */
    public static boolean isTablet() {
        return configuration().smallestScreenWidthDp >= 600;
    }

    /** A large or extra-large screen. */
    public static boolean isLargeScreen() {
        int size = configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The device language is English. */
    public static boolean isEnglish() {
        return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
