package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user's profile (MessageRouter target 15): name, real name, QQ, gender, grade
 * and birthday; each row opens the screen that changes it. Not signed in, it leads to sign-in.
 */
public class PersonalityDetailActivity extends BackActionBarActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personality_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("个人资料");
        int[] rows = {R.id.rlPersonalityUserName, R.id.rlPersonalityRealName, R.id.rlPersonalityQQ,
                R.id.rlPersonalitySex, R.id.rlPersonalityGrade, R.id.rlPersonalityBirthday};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        if (!ObtezoUtils.checkLogin(this)) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfo user = UserInfo.getInstance();
        setText(R.id.tvPersonalityUserName, user.getUserName());
        setText(R.id.tvPersonalityRealName, user.getRealName());
        setText(R.id.tvPersonalityQQ, user.getQQ());
        setText(R.id.tvPersonalitySex, user.getSextual());
        setText(R.id.tvPersonalityGrade, user.getGrade());
        Date birthday = user.getBirthday();
        setText(R.id.tvPersonalityBirthday, birthday == null ? null
                : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(birthday));
    }

    private void setText(int id, String value) {
        ((TextView) findViewById(id)).setText(value == null || value.length() == 0 ? "未设置" : value);
    }

    @Override
    public void onClick(View v) {
        Class<?> target;
        int id = v.getId();
        if (id == R.id.rlPersonalityUserName) {
            target = ChangeUserNameActivity.class;
        } else if (id == R.id.rlPersonalityRealName) {
            target = ChangeRealNameActivity.class;
        } else if (id == R.id.rlPersonalityQQ) {
            target = ChangeUserQQActivity.class;
        } else if (id == R.id.rlPersonalitySex) {
            target = ChangeUserSexualActivity.class;
        } else if (id == R.id.rlPersonalityGrade) {
            target = ChangeGradeActivity.class;
        } else {
            target = ChangeBirthdayActivity.class;
        }
        startActivity(new Intent(this, target));
    }
}
