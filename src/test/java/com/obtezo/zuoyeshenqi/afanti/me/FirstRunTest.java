/*
 * Runs the first-use screens under Robolectric with no backend. The launcher test checks that the
 * package's launch intent targets the intro pager, that leaving the pager starts the main screen,
 * and that a second build with the same intent finishes at once. The pager test walks the three
 * intro pages. The two picker tests drive identity, grade and subjects and read the results back
 * from UserInfo and ConfigManager2. Shared preferences and singletons carry state from one step to
 * the next within a test, so the order of clicks matters.
 */
package com.obtezo.zuoyeshenqi.afanti.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.FirstGuideActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.GuideActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.LoginActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConfigManager2;

/** The first-run intro pager, and the identity / grade / subject picker after sign-up. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /** The app's start opens the intro pager while IS_FIRST_USE is unset, and the main screen once it was left. */
    @Test
    public void launcherOpensIntroOnFirstUseOnly() {
        // The launch intent comes from the package manager, so the check follows the manifest's
        // launcher entry rather than a hard-coded activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        // On first use the pager stays open and starts nothing by itself.
        assertFalse(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
        // Back on the intro leaves for the main screen; this is the step that marks the intro as
        // seen for the second build below.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        // With the intro already seen, the pager finishes during setup and forwards straight to
        // the main screen.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introPagerLeadsToTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guideViewPager);
        // Three pages, indexes 0 to 2; the start button is shown on index 2 only.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.btGuide).getVisibility()); // as on every page but the last
        assertEquals("账号登录", ((TextView) guide.findViewById(R.id.tvGuideNext)).getText().toString()); // it opens LoginActivity
        guide.findViewById(R.id.btGuide).performClick();
        assertNull(shadowOf(guide).getNextStartedActivity()); // the start button works on the last page only
        guide.findViewById(R.id.tvGuideLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // After jumping to the last page the main looper is idled, so the page-change handling
        // that shows the start button has run before the click.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.btGuide).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // IS_FIRST_USE is read with true as the default, so a key that was never written would
        // fail the check.
        assertFalse(guide.getSharedPreferences("FIRST_PREFERENCES_2_0_0", Context.MODE_PRIVATE)
                .getBoolean("IS_FIRST_USE", true));
    }

    @Test
    public void pickerAfterSignUpStoresIdentityGradeAndSubjects() {
        Intent intent = new Intent().putExtra("COLLECTION", true); // as PasswordSettingActivity opens it
        FirstGuideActivity guide = Robolectric.buildActivity(FirstGuideActivity.class, intent).setup().get();
        TextView next = guide.findViewById(R.id.tvFirstGuideNext);
        // Next with no identity chosen stays on page 0 and only shows a toast.
        next.performClick();
        assertEquals("请选择你的身份", ShadowToast.getTextOfLatestToast());
        ViewPager pager = guide.findViewById(R.id.vpFirstGuide);
        assertEquals(0, pager.getCurrentItem());

        // After tv_child, next moves to page 1 once the looper runs, and the button switches to
        // its finishing label.
        guide.findViewById(R.id.tv_child).performClick();
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("完成", next.getText().toString());
        next.performClick();
        // On page 1 the finishing tap with no grade chosen is refused with a toast.
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());

        ViewGroup grades = guide.findViewById(R.id.ll_grade_second_container);
        // The chosen row's own text is kept and compared later, so the check does not depend on
        // the label.
        TextView grade = (TextView) grades.getChildAt(0);
        grade.performClick();
        ViewGroup subjects = guide.findViewById(R.id.ll_subject_first_container);
        TextView first = (TextView) subjects.getChildAt(0);
        TextView second = (TextView) subjects.getChildAt(1);
        // Two subjects are tapped; they are stored as one string joined by a comma, first then
        // second.
        first.performClick();
        second.performClick();
        next.performClick();

        // The finishing tap starts the main screen, puts the grade into UserInfo, writes identity
        // and subjects to ConfigManager2 and finishes the picker.
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(grade.getText().toString(), UserInfo.getInstance().getGrade());
        assertEquals("学生", ConfigManager2.getInstance().getString("USER_IDENTITY", null));
        assertEquals(first.getText() + "," + second.getText(), ConfigManager2.getInstance().getString("USER_SUBJECTS", null));
        assertTrue(guide.isFinishing());
    }

    /** Choosing another identity drops the grade and subjects chosen for the old one; 完成 asks for a grade again. */
    @Test
    public void changedIdentityDropsTheOldGradeAndSubjects() {
        FirstGuideActivity guide = Robolectric.buildActivity(FirstGuideActivity.class,
                new Intent().putExtra("COLLECTION", true)).setup().get();
        TextView next = guide.findViewById(R.id.tvFirstGuideNext);
        ViewGroup grades = guide.findViewById(R.id.ll_grade_first_container);
        guide.findViewById(R.id.tv_child).performClick();
        next.performClick();
        ShadowLooper.idleMainLooper();
        // A grade and a subject are chosen under the first identity before going back to page 0.
        grades.getChildAt(0).performClick();
        ((ViewGroup) guide.findViewById(R.id.ll_subject_first_container)).getChildAt(0).performClick();

        ((ViewPager) guide.findViewById(R.id.vpFirstGuide)).setCurrentItem(0);
        // Idling after the jump back lets the identity views take clicks again.
        ShadowLooper.idleMainLooper();
        // Switching to tv_parent must clear the grade and subject picked under the previous
        // identity.
        guide.findViewById(R.id.tv_parent).performClick();
        next.performClick();
        ShadowLooper.idleMainLooper();
        // The grade row was tapped before, yet the picker asks for a grade again, and no screen is
        // started.
        next.performClick();
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());

        // Index 1 differs from the row dropped above, so the stored grade shows that this tap is
        // the one kept.
        TextView grade = (TextView) grades.getChildAt(1);
        grade.performClick();
        next.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(grade.getText().toString(), UserInfo.getInstance().getGrade());
        assertEquals("家长", ConfigManager2.getInstance().getString("USER_IDENTITY", null));
        // With no subject left after the identity change, USER_SUBJECTS holds an empty string
        // rather than being absent.
        assertEquals("", ConfigManager2.getInstance().getString("USER_SUBJECTS", null));
    }
}
