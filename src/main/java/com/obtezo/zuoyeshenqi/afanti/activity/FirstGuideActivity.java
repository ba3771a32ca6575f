/*
 * Runs a two-page first-run picker. Two FirstGuideFragment instances are built once, each given
 * its page INDEX and this activity as listener. Picks reach onSelectionChanged, which keeps
 * identity, grade and subjects in fields. The button label follows the page shown, and onNext
 * checks those fields page by page before saving. The identity must be set on page 0 before page 1
 * can be reached, and a grade must be set before finishing.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.fragment.FirstGuideFragment;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfigManager2;
import unnamed.ToastUtil;

/**
 * First-run picker after sign-up: page 1 asks whether the user is a pupil or a parent, page 2
 * the grade and the subjects (FirstGuideFragment with INDEX 0 and 1). "下一步" moves on once the
 * identity is picked; "完成" stores the choice (UserInfo grade, settings USER_IDENTITY and
 * USER_SUBJECTS) and opens the main screen.
 */
public class FirstGuideActivity extends BackActionBarActivity implements FirstGuideFragment.SelectionListener {
    /**
     * Created once in onCreate and returned by position from the adapter, so getItem always hands
     * out the same instances. onSelectionChanged reaches page 1 directly through index 1.
     */
    private final FirstGuideFragment[] pages = new FirstGuideFragment[2];
    private ViewPager pager;
    private TextView nextButton;
    private String identity;
    private String grade;
    private List<String> subjects = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_first_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        // The listener and arguments are set before the adapter attaches the fragments, so the
        // first pick a page reports already reaches this activity.
        for (int i = 0; i < pages.length; i++) {
            Bundle args = new Bundle();
            args.putInt("INDEX", i);
            pages[i] = new FirstGuideFragment();
            pages[i].setArguments(args);
            pages[i].setSelectionListener(this);
        }
        pager = (ViewPager) findViewById(R.id.vpFirstGuide);
        nextButton = (TextView) findViewById(R.id.tvFirstGuideNext);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With two pages, only position 1 gives "完成". The label changes only on a page
                // change, so before any swipe it is whatever the layout holds.
                nextButton.setText(position == pages.length - 1 ? "完成" : "下一步");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
    }

    @Override
    public void onSelectionChanged(String identity, String grade, List<String> subjects) {
        // A null identity, or the same one picked again, leaves the grade alone. Example: pupil
        // then parent clears the grade, while pupil then pupil keeps it.
        if (identity != null && !TextUtils.equals(identity, this.identity)) {
            this.identity = identity;
            // the grade and subjects chosen for the old identity go (the identity page sends no subjects)
            this.grade = null;
            // The update goes to page 1 only once its view exists; before that nothing is pushed.
            if (pages[1].getView() != null) {
                pages[1].updateForIdentity(identity);
            }
        }
        // Null means the report did not carry that value. An identity report therefore keeps the
        // current grade and subjects, apart from the reset above.
        if (grade != null) {
            this.grade = grade;
        }
        if (subjects != null) {
            // The reference is kept as sent, and onNext joins whatever it holds at save time.
            this.subjects = subjects;
        }
    }

    private void onNext() {
        // Page 0 only needs an identity. Page 1 needs a grade, but subjects may be empty, which
        // stores "" under USER_SUBJECTS.
        if (pager.getCurrentItem() == 0) {
            if (TextUtils.isEmpty(identity)) {
                ToastUtil.showShort("请选择你的身份");
                return;
            }
            pager.setCurrentItem(1);
            return;
        }
        if (TextUtils.isEmpty(grade)) {
            ToastUtil.showShort("请选择年级");
            return;
        }
        UserInfo.getInstance().setGrade(grade, true);
        ConfigManager2.getInstance()
                .putString("USER_IDENTITY", identity)
                .putString("USER_SUBJECTS", TextUtils.join(",", subjects))
                .apply();
        // The main screen is opened with CLEAR_TOP and this screen is finished, so Back from there
        // does not return to the picker.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
