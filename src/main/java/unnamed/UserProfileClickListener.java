/*
 * Handles a tap on a user by comparing the user's id with the signed-in user's id and starting the
 * matching profile screen from the given activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.PersonalityOthersActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

/**
 * Opens a user's profile: the Me tab for the signed-in user, PersonalityOthersActivity (extra
 * USER) for anyone else. A null user does nothing.
 */
public class UserProfileClickListener implements View.OnClickListener {
    private final User user;
    private final BackActionBarActivity activity;

    public UserProfileClickListener(User user, BackActionBarActivity activity) {
        this.user = user;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A user id of 0 or below is ignored, just as a null user is.
        if (user == null || user.getUserId() <= 0) {
            return;
        }
        // Your own profile opens as a tab of MainActivity, named by
        // MessageRouter.getTargetTabName(14).
        if (user.getUserId() == UserInfo.getInstance().getUserId()) {
            activity.startActivity(new Intent(activity, MainActivity.class)
                    .putExtra("TARGET_TAB", MessageRouter.getTargetTabName(14)));
        } else {
            // Other users are passed whole in the USER extra, so User must be storable in an
            // Intent extra.
            activity.startActivity(new Intent(activity, PersonalityOthersActivity.class).putExtra("USER", user));
        }
    }
}
