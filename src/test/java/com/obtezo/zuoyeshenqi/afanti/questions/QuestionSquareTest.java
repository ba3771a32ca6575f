/*
 * Exercises the question screens against the backend from BackendTestBase. Covered are an asker's
 * history list, a post's discussion board with text and voice replies, accepting a reply, chatting
 * with a replier, and posting a photo question from the square opened through a Home banner. Data
 * is seeded through QuestionApi and HomeApi before the screens open. The results of clicks are
 * checked in the views and again in the API's stored posts and comments. clickActionBarIcon and
 * find click the first shown image inside the custom action bar, since that control is an image
 * rather than a label.
 */
package com.obtezo.zuoyeshenqi.afanti.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.StartApp;
import com.obtezo.zuoyeshenqi.afanti.activity.ChatActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionHistoryActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionSquareActivity;
import com.obtezo.zuoyeshenqi.afanti.audio.AudioPlayer;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.view.CustomActionBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import backend.HomeApi;
import backend.Json;
import backend.QuestionApi;
import backend.Store;

/** The asker's questions, a question's discussion (read, play a voice reply, accept one) and the chat with a replier. */
public class QuestionSquareTest extends BackendTestBase {

    /**
     * Returns the set-up activity itself, since these tests never pause or resume a screen.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return StudyClockTest.next(from, expected).get();
    }

    /** The row view the list shows at an adapter position (headers counted). */
    static View row(ListView list, int position) {
        // Inflates a fresh row with a null convertView. When the list has headers the position
        // must include them, which is why callers add getHeaderViewsCount().
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void askerReadsRepliesPlaysOneAcceptsOneAndChats() throws Exception {
        // Seeds two named repliers and two posts by the signed-in user. The geometry post gets one
        // text reply and one voice reply of 5000. The asker is then followed through history, the
        // board, playback, acceptance and chat.
        QuestionApi api = QuestionApi.of(backend);
        Store.User ann = backend.store.addUser("13500000002");
        ann.name = "安安";
        Store.User bob = backend.store.addUser("13500000003");
        bob.name = "小博";
        Store.User me = signIn("13500000001");
        QuestionApi.Post geometry = api.addPost(me.id, "这道几何题怎么做", "八年级", "数学");
        api.addPost(me.id, "完形填空第3空", "八年级", "英语");
        api.addComment(geometry.id, ann.id, "连接AC，用勾股定理", null, 0);
        String voice = ObtezoUtils.sApiHost + "/voice/1.amr";
        api.addComment(geometry.id, bob.id, "听我讲", voice, 5000);
        // Registers a 5000 ms duration with no preparation delay for the voice URL in
        // Robolectric's shadow media player, so playing it can prepare and report that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(5000, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the history button is in the view tree before clicking it.
        waitFor(() -> main.findViewById(R.id.imbQuestionHistory) != null);
        main.findViewById(R.id.imbQuestionHistory).performClick();
        QuestionHistoryActivity history = next(main, QuestionHistoryActivity.class);
        ListView posts = history.findViewById(R.id.questionSquareList);
        // The list fills after loading, so the test waits until both seeded posts are listed.
        waitFor(() -> posts.getAdapter().getCount() == 2);

        // Position 1 opens the geometry post's board, as the two replies checked below show.
        posts.performItemClick(null, 1, 1);
        QuestionDiscusBoardActivity board = next(history, QuestionDiscusBoardActivity.class);
        ListView replies = board.findViewById(R.id.discussionListView);
        int first = replies.getHeaderViewsCount();
        // Counts only reply rows by leaving out the board's header and footer views; first is the
        // adapter position of the first reply.
        waitFor(() -> replies.getAdapter().getCount() - first - replies.getFooterViewsCount() == 2);
        View annRow = row(replies, first);
        View bobRow = row(replies, first + 1);
        assertEquals("安安", ((TextView) annRow.findViewById(R.id.discussionUserName)).getText().toString());
        assertEquals("连接AC，用勾股定理", ((TextView) annRow.findViewById(R.id.discussionContentText)).getText().toString());
        // The voice reply's duration of 5000 shows as 5".
        assertEquals("5\"", ((TextView) bobRow.findViewById(R.id.discussionAudioDuration)).getText().toString());

        bobRow.findViewById(R.id.audioPlaybackButton).performClick();
        // Playback goes through the app's single AudioPlayer instance, and the test waits for its
        // Started state.
        waitFor(() -> AudioPlayer.getInstance().getState() == AudioPlayer.PlayState.Started);
        // For the 5000 ms clip the seek bar's maximum is 500.
        assertEquals(500, ((SeekBar) bobRow.findViewById(R.id.discussionAudioSeekBar)).getMax());

        annRow.findViewById(R.id.acceptButton).performClick();
        // The accepted row changes its label at once, while the backend update is awaited
        // separately.
        assertEquals("已采纳", ((TextView) annRow.findViewById(R.id.acceptText)).getText().toString());
        // Acceptance reaches the backend as status 0 on the post, with ann recorded as the
        // accepted replier.
        waitFor(() -> geometry.status == 0);
        assertEquals(ann.id, geometry.acceptedUserId);

        // Tapping the replier's header area opens a chat with that replier.
        bobRow.findViewById(R.id.headerLayout).performClick();
        ChatActivity chat = next(board, ChatActivity.class);
        ((EditText) chat.findViewById(R.id.chatEditText)).setText("第二步为什么相等？");
        chat.findViewById(R.id.chatSendButton).performClick();
        ListView messages = chat.findViewById(R.id.chatListView);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        assertEquals("第二步为什么相等？", ((TextView) row(messages, 0).findViewById(R.id.chatMessageText)).getText().toString());
        // The sent message is stored as the newest comment, and its dialogueWith names bob.
        assertEquals(bob.id, api.comments.get(api.comments.size() - 1).dialogueWith);
    }

    /** The icon shown in a screen's action bar, clicked. */
    static void clickActionBarIcon(Activity activity) {
        // Starts with outside set to true, and find clears it only below a CustomActionBarView, so
        // the first shown ImageView found lies inside the action bar, not in page content.
        View view = find(activity.getWindow().getDecorView(), true);
        // Climbs from the icon to its nearest ancestor with a click listener, as clickText does.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue(view != null && view.performClick());
    }

    private static View find(View view, boolean outside) {
        // An ImageView counts only once the search has passed through a CustomActionBarView and
        // isShown holds.
        if (!outside && view instanceof ImageView && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Once false, outside stays false for every deeper view, so views nested at any
                // depth inside the bar are searched.
                View found = find(((ViewGroup) view).getChildAt(i), outside && !(view instanceof CustomActionBarView));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void offTopicPhotoIsPostedToTheSquareAndOthersReplyButCannotAccept() throws Exception {
        // Posts a photo question from the square reached through a Home banner, then checks that a
        // reply made on another post's board shows no accept controls.
        QuestionApi api = QuestionApi.of(backend);
        Store.User ann = backend.store.addUser("13500000012");
        api.addPost(ann.id, "课间闲聊", null, null);
        Store.User me = signIn("13500000011");
        // External storage is reported as mounted for the camera flow that follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // the square opens from the Home banner, for the newest activity when it is of that kind
        HomeApi.of(backend).activities.add(Json.obj("activity_id", 8, "title", "闲聊广场", "jump_type", 4, "show_flag", 1));
        // The banner activity is seeded before launch, so Home's first load includes it.
        Activity main = StartApp.launch();
        View banner = main.findViewById(R.id.llLatestActivityAll);
        // The banner becomes visible only after Home has loaded the activity.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        QuestionSquareActivity square = next(main, QuestionSquareActivity.class);
        ListView posts = square.findViewById(R.id.questionSquareList);
        // The square starts empty even though ann's post exists in the backend; the test waits for
        // the empty view rather than for a row count.
        waitFor(() -> square.findViewById(R.id.questionSquareEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, posts.getAdapter().getCount());

        // The action bar icon first asks in a dialog; its positive button starts the camera screen
        // for a result.
        clickActionBarIcon(square);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        Intent camera = shadowOf(square).getNextStartedActivityForResult().intent;
        // The camera screen is compared by its class name as a string.
        assertEquals("com.obtezo.zuoyeshenqi.afanti.activity.CameraActivity", camera.getComponent().getClassName());
        File photo = File.createTempFile("question", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 9, 8, 7});
        }
        // The camera's result is the path of a small file written here, passed in the
        // COMPRESSED_PATH extra.
        shadowOf(square).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("COMPRESSED_PATH", photo.getPath()));
        // After the upload and post, the square lists exactly one post, the new one.
        waitFor(() -> posts.getAdapter().getCount() == 1);
        assertEquals("问题提交成功啦", ShadowToast.getTextOfLatestToast());
        // Finds the new post by its author, then checks that its photo URL was uploaded into
        // api.images.
        QuestionApi.Post mine = api.posts.values().stream().filter(p -> p.userId == me.id).findFirst().get();
        assertTrue(api.images.containsKey(mine.photoUrl));

        // Opens the board straight from a POST_ID extra instead of through the list.
        QuestionDiscusBoardActivity board = Robolectric.buildActivity(QuestionDiscusBoardActivity.class,
                new Intent().putExtra("POST_ID", 1L)).setup().get();
        // Sending while the reply box is empty is refused with a toast.
        board.findViewById(R.id.replySendButton).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        ((EditText) board.findViewById(R.id.replyEditText)).setText("我也这么觉得");
        board.findViewById(R.id.replySendButton).performClick();
        ListView replies = board.findViewById(R.id.discussionListView);
        int first = replies.getHeaderViewsCount();
        // Waits for one reply row, leaving out headers and footers.
        waitFor(() -> replies.getAdapter().getCount() - first - replies.getFooterViewsCount() == 1);
        assertEquals(me.id, api.comments.get(0).userId);
        // The reply's accept controls are hidden on this board.
        assertEquals(View.GONE, row(replies, first).findViewById(R.id.acceptLayout).getVisibility());
    }
}
