/*
 * Wraps a post's text in a SpannableString in which every "@name" of a listed friend becomes a
 * clickable span that opens that friend's profile through UserProfileClickListener. The spans are
 * drawn in one fixed colour without an underline.
 */
package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;

import java.util.List;

/**
 * Makes the "@name" mentions of a post's referred friends clickable: a tap opens that friend's
 * profile. The text view needs LinkMovementMethod for the taps to arrive.
 */
public class MentionSpanBuilder {
    private static final int MENTION_COLOR = 0xFF0099DD;
    private final String content;
    private final List<User> friends;
    private final BackActionBarActivity activity;

    public MentionSpanBuilder(String content, List<User> friends, BackActionBarActivity activity) {
        // A null content becomes empty, so build and indexOf never see null.
        this.content = content == null ? "" : content;
        this.friends = friends;
        this.activity = activity;
    }

    /**
     * The content with every occurrence of "@" + a friend's name turned into a link.
     */
    public CharSequence build() {
        SpannableString text = new SpannableString(content);
        // Without a friend list the text comes back with no spans at all.
        if (friends == null) {
            return text;
        }
        for (final User friend : friends) {
            if (friend == null || TextUtils.isEmpty(friend.getUserName())) {
                continue;
            }
            String mention = "@" + friend.getUserName();
            // Each search restarts after the end of the previous match, giving non-overlapping
            // spans; e.g. "@Li hi @Li" with the name "Li" gets spans at 0–3 and 7–10.
            int start = content.indexOf(mention);
            while (start >= 0) {
                text.setSpan(new MentionSpan(friend), start, start + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = content.indexOf(mention, start + mention.length());
            }
        }
        return text;
    }

    /**
     * An inner, non-static class, so onClick can reach the outer activity.
     */
    private class MentionSpan extends ClickableSpan {
        private final User user;

        MentionSpan(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            new UserProfileClickListener(user, activity).onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The fixed ARGB colour replaces the default link colour, and the underline is turned
            // off.
            ds.setColor(MENTION_COLOR);
            ds.setUnderlineText(false);
        }
    }
}
