package unnamed;

import com.obtezo.zuoyeshenqi.afanti.utils.LittleRedPointBase;

import java.util.Calendar;

/**
 * The leaf red points of RedPointManager. Each keeps its state in the red-point preferences
 * under its own key.
 */
public class RedPointTypes {

    private RedPointTypes() {
    }

    /** A leaf point stored under a fixed key, with a default for a fresh install. */
    static class StoredRedPoint extends LittleRedPointBase {
        private final String key;
        private final boolean defaultVisible;

        StoredRedPoint(Straterty strategy, String key, boolean defaultVisible) {
            super(strategy);
            this.key = key;
            this.defaultVisible = defaultVisible;
        }

        @Override
        protected String getKey() {
            return key;
        }

        @Override
        protected boolean getDefault() {
            return defaultVisible;
        }
    }

    /** New posts in the friends' group. */
    public static class FriendGroupRedPoint extends StoredRedPoint {
        public FriendGroupRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.FRIEND + "_GROUP", false);
        }
    }

    /** New friends (the Me tab's friends entry). */
    public static class FriendRedPoint extends StoredRedPoint {
        public FriendRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.FRIEND, false);
        }
    }

    /** Novice tasks: shown until the user has looked at them. */
    public static class TaskNovicePoint extends StoredRedPoint {
        public TaskNovicePoint(Straterty strategy) {
            super(strategy, RedPointManager.TASK_NOVICE, true);
        }
    }

    /**
     * Daily tasks: hiding the point lasts for the current day only, so it shows again on the
     * next day.
     */
    public static class TaskDailyRedPoint extends StoredRedPoint {
        public TaskDailyRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.TASK_DAILY, true);
        }

        @Override
        protected boolean readStored() {
            if (getPrefs().getInt(getKey() + "_DAY", -1) != today()) {
                return true;
            }
            return super.readStored();
        }

        @Override
        protected void store(boolean show) {
            getPrefs().edit().putBoolean(getKey(), show).putInt(getKey() + "_DAY", today()).apply();
        }

        private static int today() {
            Calendar c = Calendar.getInstance();
            return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
        }
    }

    /** Unread messages. */
    public static class MessageRedPoint extends StoredRedPoint {
        public MessageRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.MESSAGE, false);
        }
    }

    /** Something new in the mall. */
    public static class MallRedPoint extends StoredRedPoint {
        public MallRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.MALL, false);
        }
    }

    /** Something new on the charge screen. */
    public static class ChargeRedPoint extends StoredRedPoint {
        public ChargeRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.CHARGE, false);
        }
    }

    /** New skins. */
    public static class SkinRedPoint extends StoredRedPoint {
        public SkinRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.SKIN, false);
        }
    }

    /** The Me tab's first extra entry. */
    public static class OneRedPoint extends StoredRedPoint {
        public OneRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.ONE, false);
        }
    }

    /** The Me tab's second extra entry. */
    public static class TwoRedPoint extends StoredRedPoint {
        public TwoRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.TWO, false);
        }
    }

    /** The Me tab's third extra entry. */
    public static class ThreeRedPoint extends StoredRedPoint {
        public ThreeRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.THREE, false);
        }
    }

    /** The Me tab's fourth extra entry. */
    public static class FourRedPoint extends StoredRedPoint {
        public FourRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.FOUR, false);
        }
    }

    /** The Me tab's fifth extra entry. */
    public static class FiveRedPoint extends StoredRedPoint {
        public FiveRedPoint(Straterty strategy) {
            super(strategy, RedPointManager.FIVE, false);
        }
    }
}
