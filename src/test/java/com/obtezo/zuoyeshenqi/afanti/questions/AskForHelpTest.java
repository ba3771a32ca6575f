/*
 * Covers asking for help with a question: posting it free or paid to teachers, picking friends to
 * ask, the help page, and the picture editors. For teachers, SeekTeacherActivity is opened with a
 * question and an isFree flag; pick then taps grade and subject cells in its grids. A paid request
 * first shows a guide screen, and it is refused until the backend balance covers the cost. The
 * reply picture test follows a result chain: the picture editor starts the audio editor for a
 * result, and the test passes that result back by hand. After that the picture editor returns the
 * photo, the duration and the recording path.
 */
package com.obtezo.zuoyeshenqi.afanti.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.AudioEditActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.HelpForQuestionActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ProcessDirectPostImageActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ProcessReplyPictureActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.SeekHelpActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.SeekTeacherActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.SeekTeacherGuideActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import backend.QuestionApi;
import backend.Store;

/** Ask for help: a teacher (free, or paid from the balance), friends; the help page; the reply picture editors. */
public class AskForHelpTest extends BackendTestBase {

    /**
     * isFree 1 opens the free form and 0 opens the paid form. Search id 880 ties the request to
     * the question.
     */
    private static SeekTeacherActivity openSeekTeacher(int isFree) {
        Question question = new Question();
        question.setImageSearchId(880L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekTeacherActivity.class)
                .putExtra("question", question).putExtra("isFree", isFree);
        return Robolectric.buildActivity(SeekTeacherActivity.class, intent).setup().get();
    }

    /** Taps the cell showing text in a grade or subject grid. */
    private static void pick(Activity screen, int gridId, String text) {
        GridView grid = screen.findViewById(gridId);
        // Items are compared with equals against the text, so the grid's items must be the label
        // strings. A fresh cell from getView is clicked because the click handling sits on the
        // cell view.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (text.equals(grid.getAdapter().getItem(i))) {
                View cell = grid.getAdapter().getView(i, null, grid);
                cell.performClick();
                return;
            }
        }
        // Fails the test at once if the label is not offered, so the test does not go on with
        // nothing picked.
        throw new AssertionError("no " + text);
    }

    @Test
    public void freeQuestionForTeachersIsPostedWithGradeAndSubject() throws Exception {
        Store.User me = signIn("13400000001");
        SeekTeacherActivity screen = openSeekTeacher(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.seek_help_free_submit_layout).getVisibility());
        pick(screen, R.id.filter_gv_grade, "八年级");
        pick(screen, R.id.filter_gv_subject, "数学");
        screen.findViewById(R.id.seek_help_free_submit).performClick();
        waitFor(screen::isFinishing);
        assertEquals("问题提交成功啦", ShadowToast.getTextOfLatestToast());
        // Takes the only stored post, which works because each test starts with no posts.
        QuestionApi.Post post = QuestionApi.of(backend).posts.values().iterator().next();
        assertEquals(me.id, post.userId);
        assertEquals("八年级", post.grade);
        assertEquals("数学", post.subject);
        assertEquals("免费求助老师", post.title);
    }

    @Test
    public void paidQuestionShowsTheGuideOnceAndNeedsTheBalance() throws Exception {
        Store.User me = signIn("13400000002");
        SeekTeacherActivity screen = openSeekTeacher(0);
        // A paid request starts the guide screen first, and closing it reveals the form.
        SeekTeacherGuideActivity guide = StudyClockTest.next(screen, SeekTeacherGuideActivity.class).get();
        guide.findViewById(R.id.seek_help_close).performClick();
        assertTrue(guide.isFinishing());
        waitFor(() -> screen.findViewById(R.id.seek_teacher_content).getVisibility() == View.VISIBLE);
        // The balance is 0, so the low-balance notice shows before any submit.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.insufficient_balance_txt).getVisibility());

        screen.findViewById(R.id.seek_help_submit).performClick();
        // Checks run in order: a missing grade is reported before the balance is checked.
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.filter_gv_grade, "高一");
        pick(screen, R.id.filter_gv_subject, "物理");
        screen.findViewById(R.id.seek_help_submit).performClick();
        assertEquals("余额不足,请及时充值", ShadowToast.getTextOfLatestToast());
        assertTrue(QuestionApi.of(backend).posts.isEmpty());

        me.balance = 2000;
        SeekTeacherActivity again = openSeekTeacher(0);
        // The guide is not shown a second time.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        waitFor(() -> again.findViewById(R.id.seek_teacher_content).getVisibility() == View.VISIBLE);
        // No grade or subject is picked on this screen, so the earlier choices are kept. The
        // post's subject confirms this.
        again.findViewById(R.id.seek_help_submit).performClick();
        waitFor(again::isFinishing);
        // 2000 minus 500 left means the paid request costs 1500.
        assertEquals(500, me.balance);
        assertEquals("物理", QuestionApi.of(backend).posts.values().iterator().next().subject);
    }

    @Test
    public void friendsArePickedToAskAndNothingPickedAsksFirst() throws Exception {
        Store.User me = signIn("13400000003");
        Set<Integer> friends = new HashSet<>();
        for (String name : new String[]{"小李", "小王", "小张"}) {
            Store.User friend = backend.store.addUser(null);
            friend.name = name;
            friends.add(friend.id);
        }
        // Makes the three new users the signed-in user's followed friends, which is what the list
        // loads.
        backend.store.follows.put(me.id, friends);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekHelpActivity.class).putExtra("POST_ID", 5L);
        SeekHelpActivity screen = Robolectric.buildActivity(SeekHelpActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lvSeekFriendHelp)).getRefreshableView();
        // Data rows start after the header views, so picks are offset by this count.
        int first = list.getHeaderViewsCount();
        waitFor(() -> list.getCount() - first - list.getFooterViewsCount() == 3);

        // Confirming with no friend picked opens a dialog and keeps the screen open.
        NotebookTest.clickText(screen, "确定");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());

        list.getAdapter().getView(first, null, list).performClick();
        list.getAdapter().getView(first + 2, null, list).performClick();
        NotebookTest.clickText(screen, "确定");
        assertTrue(screen.isFinishing());
        // The picked friends are returned as parcelable User objects under "USERS", and the test
        // checks their order.
        ArrayList<User> asked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("USERS");
        assertEquals(2, asked.size());
        assertEquals("小张", asked.get(0).getUserName());
        assertEquals("小李", asked.get(1).getUserName());
    }

    @Test
    public void helpPageOpensTheAddressTheServerGives() throws Exception {
        HelpForQuestionActivity help = Robolectric.buildActivity(HelpForQuestionActivity.class).setup().get();
        WebView web = help.findViewById(R.id.wvHelpForQuestion);
        // The page address comes from the server, so the test waits until something is loaded.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/help/ask_question/"));
    }

    @Test
    public void replyPictureGetsAVoiceNoteThatComesBackToTheCaller() throws Exception {
        File photo = File.createTempFile("reply", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40x30 PNG, because the editor decodes the file at PATH.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessReplyPictureActivity.class)
                .putExtra("PATH", photo.getPath());
        // The permission must be granted before the activity is created, so that recording can
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ProcessReplyPictureActivity picture = Robolectric.buildActivity(ProcessReplyPictureActivity.class, intent).setup().get();
        picture.findViewById(R.id.imbRotateProcessPicture).performClick();
        picture.findViewById(R.id.imbNextProcess).performClick();
        // Next starts the audio editor for a result, and that intent is used to build it.
        Intent next = shadowOf(picture).getNextStartedActivityForResult().intent;
        AudioEditActivity edit = Robolectric.buildActivity(AudioEditActivity.class, next).setup().get();
        ListView rows = edit.findViewById(R.id.audioEditContainer);
        // The first row holds the record and play buttons, and the second row holds the done
        // button.
        View row = rows.getAdapter().getView(0, null, rows);

        View record = row.findViewById(R.id.btAudioRecord);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Moves the simulated clock between press and release, so the recording measures as 500 ms
        // and is refused as too short.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

        // Views come from getView with no view to reuse, so the row is fetched again to see the
        // adapter's current state.
        row = rows.getAdapter().getView(0, null, rows);
        record = row.findViewById(R.id.btAudioRecord);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(3200));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        row = rows.getAdapter().getView(0, null, rows);
        // 3200 ms is shown as 3 seconds, which is also the DURATION returned later.
        assertEquals("播放 3″", ((android.widget.Button) row.findViewById(R.id.btAudioPlay)).getText().toString());
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btAudioDone).performClick();
        assertTrue(edit.isFinishing());

        // Hands the audio editor's result back to the picture editor, which then finishes with its
        // own result.
        shadowOf(picture).receiveResult(next, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(picture.isFinishing());
        Intent result = shadowOf(picture).getResultIntent();
        // The returned compressed path is the original photo's path.
        assertEquals(photo.getPath(), result.getStringExtra("COMPRESSED_PATH"));
        assertEquals(3, result.getIntExtra("DURATION", 0));
        assertTrue(result.getStringExtra("AUDIO_PATH").endsWith(".amr"));
    }

    @Test
    public void directPostPictureIsTurnedAndSaved() throws Exception {
        // The editor saves its output to external storage, so storage is marked as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = File.createTempFile("direct", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessDirectPostImageActivity.class)
                .putExtra("PATH", photo.getPath());
        ProcessDirectPostImageActivity editor = Robolectric.buildActivity(ProcessDirectPostImageActivity.class, intent).setup().get();
        editor.findViewById(R.id.processImageRotate).performClick();
        // Runs the work the rotation posted to the main looper before Done is pressed.
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.processImageDone).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Done returns RESULT_OK and a path to a file that is not empty.
        assertTrue(new File(shadowOf(editor).getResultIntent().getStringExtra("COMPRESSED_PATH")).length() > 0);
    }
}
