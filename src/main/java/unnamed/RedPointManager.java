/*
 * Builds a fixed tree of red-dot badge objects once per process and looks them up by string key.
 * The private constructor creates each node with a touch-all or an after-enter deletion strategy,
 * refreshes most leaves, links children under their parents, and then refreshes the
 * personal-center node and the main node. Callers reach nodes only through getRedPoint and then
 * mark or query them; how a parent reacts to its children is handled in LittleRedPointBase. The
 * public key constants have to match the literal keys used in the constructor.
 */
package unnamed;

import com.obtezo.zuoyeshenqi.afanti.utils.LittleRedPointBase;

import java.util.HashMap;
import java.util.Map;

public class RedPointManager {

    public static final String PACKAGE_NAME = "com.obtezo.zuoyeshenqi.afanti.utils.redpoint";

    public static final String MAIN = "LITTLE_POINT_MAIN";
    public static final String PERSONALITY = "LITTLE_POINT_PERSONALITY";
    public static final String TASK = "LITTLE_POINT_TASK";
    public static final String TASK_DAILY = "LITTLE_POINT_TASK_DAILY";
    public static final String TASK_NOVICE = "LITTLE_POINT_TASK_NOVICE";
    public static final String MESSAGE = "LITTLE_POINT_MESSAGE";
    public static final String COURSE = "LITTLE_POINT_COURSE";

    public static final String MALL_BASE = "LITTLE_POINT_MALL_BASE";
    public static final String MALL = "LITTLE_POINT_MALL";
    public static final String CHARGE = "LITTLE_POINT_CHARGE";
    public static final String FRIEND = "LITTLE_POINT_FRIEND";
    public static final String SKIN = "LITTLE_POINT_SKIN";
    public static final String ONE = "LITTLE_POINT_ONE";
    public static final String TWO = "LITTLE_POINT_TWO";
    public static final String THREE = "LITTLE_POINT_THREE";
    public static final String FOUR = "LITTLE_POINT_FOUR";
    public static final String FIVE = "LITTLE_POINT_FIVE";

    /**
     * The JVM initializes Holder on the first getInstance call and only once, so the tree is built
     * lazily and exactly once, even when several threads ask at the same time.
     */
    static class Holder {
        static RedPointManager INSTANCE = new RedPointManager();

        private Holder() {}
    }

    public static RedPointManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Maps a key to its node. It is filled only in the constructor, so the set of keys is fixed
     * once construction ends.
     */
    private Map<String, LittleRedPointBase> pointMap;


    private RedPointManager() {
        Log2.debug("redpoint", "~~~~~~~~~~init~~~~~~~~~~~~~");
        pointMap = new HashMap<>();

        // Resulting tree: MAIN → PERSONALITY → {MALL_BASE → {TASK → {TASK_NOVICE, TASK_DAILY},
        // MALL}, CHARGE, FRIEND, ONE to FIVE, SKIN}. The friend-group node is stored in the map
        // but has no parent in this constructor.
        LittleRedPointBase mainRedPoint = new TouchRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_TOUCH_ALL);
        pointMap.put("LITTLE_POINT_MAIN", mainRedPoint);      //最主要的小红点

        LittleRedPointBase personalRedPoint = new TouchRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_TOUCH_ALL);
        mainRedPoint.addChild(personalRedPoint);

        pointMap.put("LITTLE_POINT_PERSONALITY", personalRedPoint);         //个人中心小红点

        LittleRedPointBase friendRedPoint = new RedPointTypes.FriendGroupRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        LittleRedPointBase taskBaseRedPoint = new TouchRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_TOUCH_ALL);

        friendRedPoint.refresh();      //初始化显示
        // This key has no public constant, so a getRedPoint caller has to pass the literal string.
        pointMap.put("LITTLE_POINT_FRIEND_GROUP", friendRedPoint);     //朋友圈小红点
        // TASK is not refreshed in this constructor; it is linked under MALL_BASE only after both
        // of its children have been added.
        pointMap.put("LITTLE_POINT_TASK", taskBaseRedPoint);

        LittleRedPointBase daliyTaskRedPoint = new RedPointTypes.TaskDailyRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        LittleRedPointBase noviceTaskRedPoint = new RedPointTypes.TaskNovicePoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        taskBaseRedPoint.addChild(noviceTaskRedPoint); taskBaseRedPoint.addChild(daliyTaskRedPoint);
        pointMap.put("LITTLE_POINT_TASK_DAILY", daliyTaskRedPoint);            //日常任务小红点
        pointMap.put("LITTLE_POINT_TASK_NOVICE",noviceTaskRedPoint);       // 新手任务小红点

        LittleRedPointBase messageRedPoint = new RedPointTypes.MessageRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        messageRedPoint.refresh();
        pointMap.put("LITTLE_POINT_MESSAGE", messageRedPoint);       //我的消息小红点

        LittleRedPointBase mallRedPoint = new RedPointTypes.MallRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        mallRedPoint.refresh();
        pointMap.put("LITTLE_POINT_MALL", mallRedPoint);


        LittleRedPointBase mallBaseRedPoint = new TouchRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_TOUCH_ALL);
        mallBaseRedPoint.refresh();
        // MALL_BASE is refreshed before any children are added to it.
        pointMap.put("LITTLE_POINT_MALL_BASE", mallBaseRedPoint);
        mallBaseRedPoint.addChild(taskBaseRedPoint);
        mallBaseRedPoint.addChild(mallRedPoint);

        LittleRedPointBase chargeRedPoint = new RedPointTypes.ChargeRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        chargeRedPoint.refresh();
        pointMap.put("LITTLE_POINT_CHARGE", chargeRedPoint); //充值界面小红点

        LittleRedPointBase friendRedBase = new RedPointTypes.FriendRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        friendRedBase.refresh();
        pointMap.put("LITTLE_POINT_FRIEND", friendRedBase); //个人中心朋友红点


        LittleRedPointBase skinRedPoint = new RedPointTypes.SkinRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        skinRedPoint.refresh();
        pointMap.put("LITTLE_POINT_SKIN",skinRedPoint);

        LittleRedPointBase oneRedPoint = new RedPointTypes.OneRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        oneRedPoint.refresh();
        pointMap.put("LITTLE_POINT_ONE", oneRedPoint);

        LittleRedPointBase twoRedPoint = new RedPointTypes.TwoRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        twoRedPoint.refresh();
        pointMap.put("LITTLE_POINT_TWO",twoRedPoint);

        LittleRedPointBase threeRedPoint = new RedPointTypes.ThreeRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        threeRedPoint.refresh();
        pointMap.put("LITTLE_POINT_THREE",threeRedPoint);

        LittleRedPointBase fourRedPoint = new RedPointTypes.FourRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        fourRedPoint.refresh();
        pointMap.put("LITTLE_POINT_FOUR",fourRedPoint);

        LittleRedPointBase fiveRedPoint = new RedPointTypes.FiveRedPoint(LittleRedPointBase.Straterty.DELETE_AFTER_ENTER);
        fiveRedPoint.refresh();
        pointMap.put("LITTLE_POINT_FIVE",fiveRedPoint);


        // Each child is refreshed before it is attached here, and PERSONALITY is refreshed before
        // MAIN, so the two top nodes refresh last, once the whole tree exists.
        personalRedPoint.addChild(mallBaseRedPoint);
        personalRedPoint.addChild(chargeRedPoint);
        personalRedPoint.addChild(friendRedBase);
        personalRedPoint.addChild(oneRedPoint);
        personalRedPoint.addChild(twoRedPoint);
        personalRedPoint.addChild(threeRedPoint);
        personalRedPoint.addChild(fourRedPoint);
        personalRedPoint.addChild(fiveRedPoint);
        personalRedPoint.addChild(skinRedPoint);

        personalRedPoint.refresh();
        mainRedPoint.refresh();    //触发刷新
    }

    /**
     * Returns null for an unknown key; for example, getRedPoint("LITTLE_POINT_X") gives null.
     * Callers that chain a call on the result, such as MallJsBridge calling setEntered, need a key
     * that exists.
     */
    public LittleRedPointBase getRedPoint(String name) {
        return pointMap.containsKey(name)? pointMap.get(name) : null;

    }
}
