/*
 * Reads the User from extra USER and fills the header once in onCreate. Both buttons pass that
 * same User on under the same "USER" key, to the posts screen and the friends screen. A missing
 * User finishes the screen before any view is touched.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;

/**
 * Another user's profile page (extra "USER", a basicclass.User): avatar, name, grade and gender,
 * with links to the user's posts and friends.
 */
public class PersonalityOthersActivity extends BackActionBarActivity {
    private User user;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personality_others;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("USER");
        if (user == null) {
            finish();
            // The return stops the null user from reaching the code below.
            return;
        }
        // A user with an empty name gets the title "个人主页".
        setActionBarAsBack(TextUtils.isEmpty(user.getUserName()) ? "个人主页" : user.getUserName());

        ImageView avatar = (ImageView) findViewById(R.id.ivOthersAvatar);
        // The image is loaded only for a non-empty URL; otherwise the layout's default image
        // stays.
        if (!TextUtils.isEmpty(user.getIconUrl())) {
            ImageLoader.getInstance().displayImage(user.getIconUrl(), avatar);
        }
        ((TextView) findViewById(R.id.tvOthersName)).setText(user.getUserName());
        ((TextView) findViewById(R.id.tvOthersGrade)).setText(user.getGrade());
        ((TextView) findViewById(R.id.tvOthersGender)).setText(user.getGender());

        findViewById(R.id.btnOthersPosts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The User object is passed on whole, so the next screen gets the same fields this
                // one shows.
                startActivity(new Intent(PersonalityOthersActivity.this, ViewPostsOfACertainUserActivity.class)
                        .putExtra("USER", user));
            }
        });
        findViewById(R.id.btnOthersFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalityOthersActivity.this, ViewFriendsActivity.class)
                        .putExtra("USER", user));
            }
        });
    }
}
