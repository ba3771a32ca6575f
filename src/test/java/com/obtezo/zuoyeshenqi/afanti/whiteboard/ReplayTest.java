/*
 * Checks replays in three cases: a finished one-to-one session replayed from the pupil's training
 * list, a booked class replayed from the course web page through the JavaScript bridge, and a
 * replay that is refused because the session belongs to another pupil. Each replay gets a media
 * entry for its audio URL before its screen is built. play() then advances the main looper in 200
 * ms steps, so the replay's timeline moves forward until the expected strokes or texts show up.
 */
package com.obtezo.zuoyeshenqi.afanti.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MyTraingActivity;

import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBookingPlaybackActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardPlaybackActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardTextView;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import backend.Store;
import backend.WhiteboardApi;
import unnamed.JavascriptBridge;

/** The replay of a finished session, and of a booked course's class. */
public class ReplayTest extends WhiteboardTestBase {

    /** The replay's voice track, as the platform's player reads the file the stand-in serves. */
    private void audioOf(WhiteboardApi.Session s) {
        // Registers a 20000 ms track with no preparation delay for the session's audio URL. It is
        // called before each replay screen is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wb.audioUrl(s)), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /** Lets the replay's clock run until the condition holds. */
    private void play(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll moves the main looper's clock forward by 200 ms, so the 20000 ms track
            // spans 100 polls.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    @Test
    public void finishedSessionIsReplayedWithWhatWasDrawnAndWritten() throws Exception {
        Store.User me = signIn("13800000731");
        me.balance = 300;
        WhiteBoardActivity board = workingBoard(wb.addTeacher("李老师", "数学", "初二", 2, 100));
        drawStroke(find(board, WhiteBoardView.class), 20, 30);
        text(board, "快捷回复").performClick();
        // Item 1 is the second quick reply. Its answer is the text the replay must show again.
        shadowOf(dialog()).clickOnItem(1);
        WhiteboardApi.Session session = wb.lastSession(me);
        // Waiting for at least 5 records gives the backend time to log the stroke and the reply
        // before the session ends, so the replay contains them.
        waitFor(() -> session.records().size() >= 5);
        text(board, "结束答疑").performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        waitFor(session::isOver);

        // the replay, opened from "my training", which lists the session with its time
        audioOf(session);
        MyTraingActivity training = Robolectric.buildActivity(MyTraingActivity.class).setup().get();
        ListView list = training.findViewById(R.id.my_training_list);
        waitFor(() -> {
            ShadowLooper.idleMainLooper();
            // The list loads from the backend, so the looper is idled on each poll until the one
            // session is listed.
            return list.getAdapter().getCount() == 1;
        });
        // Today's date in the list's own format. The item's time text must start with it.
        String time = new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date());
        assertTrue(String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.my_training_item_time)).getText()).startsWith(time));
        // Clicking the item starts the playback screen, which is built from that intent next.
        list.performItemClick(list.getChildAt(0), 0, 0);
        WhiteBoardPlaybackActivity replay = Robolectric.buildActivity(WhiteBoardPlaybackActivity.class,
                shadowOf(training).getNextStartedActivity()).setup().get();
        WhiteBoardView strokes = find(replay, WhiteBoardView.class);
        WhiteBoardTextView texts = find(replay, WhiteBoardTextView.class);
        // Both strokes, the pupil's and the teacher's trace, and the second reply's answer must
        // come back during playback.
        play(() -> strokes.getStrokeCount() == 2 && texts.getTexts().contains("收到：老师，请再讲一遍"));
    }

    @Test
    public void bookedClassIsReplayedFromTheCoursePage() throws Exception {
        Store.User me = signIn("13800000732");
        // The teacher's price is 0 and no balance is set for this pupil.
        WhiteboardApi.Lesson lesson = wb.bookLesson(me, wb.addTeacher("陈老师", "物理", "初二", 1, 0), "力与运动 第1课", 1);
        // the class (BookedClassTest follows it); here it only has to take place
        Intent intent = waitForStart(BookedClassTest.enterClassFromCoursePage(String.valueOf(lesson.id)));
        com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBookingCourseActivity board =
                open(com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBookingCourseActivity.class, intent);
        // The lesson's session exists only once the class has started, so both parts are checked
        // before the replay is asked for.
        waitFor(() -> lesson.session != null && lesson.session.isOver());

        BrowserNewActivity page = Robolectric.buildActivity(BrowserNewActivity.class,
                new Intent().putExtra("TARGET_URL", ObtezoUtils.sApiHost + "/quality_course/my_lessons/")).setup().get();
        // Drains the screens started at start-up, so the next started activity read below is the
        // replay.
        while (shadowOf(page).getNextStartedActivity() != null) {
            // start-up permission requests
        }
        ((JavascriptBridge) shadowOf(find(page, WebView.class)).getJavascriptInterface("obtezo"))
                .gotoBookingCoursePlayBack(lesson.session.id);
        // The bridge method is called as the page's script would call the interface named obtezo.
        // The looper is then idled before the started screen is read.
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(WhiteBoardBookingPlaybackActivity.class.getName(), open.getComponent().getClassName());

        audioOf(lesson.session);
        WhiteBoardBookingPlaybackActivity replay = Robolectric.buildActivity(WhiteBoardBookingPlaybackActivity.class, open)
                .setup().get();
        WhiteBoardTextView texts = find(replay, WhiteBoardTextView.class);
        // The lesson's title appears as board text once playback reaches it.
        play(() -> texts.getTexts().contains("力与运动 第1课"));
    }

    @Test
    public void anotherPupilsSessionCannotBeReplayed() throws Exception {
        // This user is added straight to the store and is never signed in. A different pupil is
        // signed in on the next line.
        Store.User other = backend.store.addUser("13800000733");
        other.balance = 300;
        signIn("13800000734");
        // occupy returns a session held by someone other than the signed-in pupil, and its id is
        // passed to the replay screen.
        WhiteboardApi.Session theirs = wb.occupy(wb.addTeacher("李老师", "数学", "初二", 2, 100));

        WhiteBoardPlaybackActivity replay = Robolectric.buildActivity(WhiteBoardPlaybackActivity.class,
                new Intent().putExtra("tutor_record_id", theirs.id)).setup().get();
        // The refusal arrives later as an alert dialog, not at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("播放失败", title(dialog()));
        // Confirming the failure dialog closes the replay screen.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, replay.isFinishing());
    }
}
