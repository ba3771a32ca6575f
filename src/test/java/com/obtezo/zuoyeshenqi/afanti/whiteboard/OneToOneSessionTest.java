/*
 * Drives the pupil's side of one-to-one tutoring from start to finish against the whiteboard
 * backend helper held by WhiteboardTestBase. Each test signs a pupil in, sets a balance, registers
 * teachers and asks for one through the app's own dialog, then works the board screen. Assertions
 * check the app's views, toasts and dialogs as well as the backend's record of the session, the
 * user and the teacher, so a change on either side is caught. Billing is checked by rating the
 * session and then reading the bill and wallet screens, through the shared rateAndCheckTheBill.
 */
package com.obtezo.zuoyeshenqi.afanti.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import org.robolectric.shadows.ShadowEnvironment;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.obtezo.zuoyeshenqi.afanti.activity.CameraActivity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.obtezo.zuoyeshenqi.afanti.R;

import com.obtezo.zuoyeshenqi.afanti.activity.ConsumptionDetailsActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.EvaluationTeacherActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MyWalletActivity;
import com.obtezo.zuoyeshenqi.afanti.adapter.WalletAdapter;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.fragment.WhiteBoardConnectingFragment;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardTextView;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.WhiteboardApi;
import unnamed.TrainingDialog;
import unnamed.WorkingFragment;

/** A 1-to-1 session with a teacher, from asking for it to the end of the class. */
public class OneToOneSessionTest extends WhiteboardTestBase {

    @Test
    public void pupilTalksWithTheTeacherOnTheBoardUntilTheClassIsOver() throws Exception {
        Store.User me = signIn("13800000701");
        // A balance of 500 at a price of 100 per minute pays for five minutes. The session ends
        // well inside the first minute, so one minute is charged and 400 is left, as checked
        // below.
        me.balance = 500;
        WhiteboardApi.Teacher li = wb.addTeacher("李老师", "数学", "初二", 2, 100);
        // A second teacher with another subject is registered, so the session has to go to the
        // teacher who was asked for; this is checked against the session's teacher below.
        wb.addTeacher("王老师", "英语", "初二", 1, 100);

        // askTeacher returns the intent the host started once the backend answered, and that
        // intent must be for the board screen.
        Intent intent = askTeacher(li, "数学");
        assertEquals(WhiteBoardActivity.class.getName(), intent.getComponent().getClassName());
        WhiteBoardActivity board = open(WhiteBoardActivity.class, intent);

        // The board first shows its connecting screen. Only the working fragment shows that the
        // backend accepted the session.
        waitFor(() -> board.currentFragment instanceof WorkingFragment);
        waitFor(() -> "答疑开始计时".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(board, "已连接（TCP）") != null);
        // The timer may already have ticked once by the time the view is read, so either of the
        // first two values is accepted.
        assertTrue(text(board, "已计时 00:00") != null || text(board, "已计时 00:01") != null);
        WhiteboardApi.Session session = wb.lastSession(me);
        assertEquals(li, session.teacher);

        // the pupil draws a stroke; the teacher traces it in the teacher's pen
        WhiteBoardView pen = find(board, WhiteBoardView.class);
        // The stroke goes from (20,30) through (120,160) to (200,220), with a down, a move and an
        // up event.
        drawStroke(pen, 20, 30);
        // A count of 2 appears only after the backend has sent the stroke back as the teacher's
        // trace, next to the pupil's own stroke.
        waitFor(() -> pen.getStrokeCount() == 2);

        // a quick reply; the teacher answers in a text box
        text(board, "快捷回复").performClick();
        AlertDialog replies = dialog();
        // Item 0 is the first quick reply. The text that is waited for below is the teacher's
        // answer, which quotes that reply.
        shadowOf(replies).clickOnItem(0);
        WhiteBoardTextView texts = find(board, WhiteBoardTextView.class);
        waitFor(() -> texts.getTexts().contains("收到：老师，我听懂了"));

        // the pupil ends the session and is sent to rate the teacher
        text(board, "结束答疑").performClick();
        assertEquals("确定结束答疑？", title(dialog()));
        // tap also idles the main looper, so the start of the rating screen is recorded before it
        // is read.
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(board).getNextStartedActivity();
        assertEquals(EvaluationTeacherActivity.class.getName(), rate.getComponent().getClassName());
        // The rating intent carries the session id under tutor_record_id. The default of 0 is
        // returned only when the extra is missing.
        assertEquals(session.id, rate.getIntExtra("tutor_record_id", 0));

        // The backend closes the session asynchronously, so the checks on the log and the balance
        // wait for it first.
        waitFor(session::isOver);
        // Exactly one message in the log carries a line, and that is the single stroke drawn
        // above.
        assertEquals(1, session.boardMessages(true).stream().filter(m -> m.has("line")).count());
        // 500 minus one started minute at 100 gives 400.
        assertEquals(400, me.balance);
        assertTrue(board.isFinishing());

        // the pupil rates this session, then its bill and the wallet show the money it took
        rateAndCheckTheBill(rate, session, "1.00");
    }

    /** Money for one minute: when it is used up the teacher ends the session. */
    @Test
    public void sessionEndsWhenTheBalanceIsUsedUp() throws Exception {
        Store.User me = signIn("13800000707");
        // 130 pays for one minute at 120 and leaves 10, which is less than the price of a second
        // minute.
        me.balance = 130;
        WhiteBoardActivity board = workingBoard(wb.addTeacher("李老师", "数学", "初二", 2, 120));
        WhiteboardApi.Session session = wb.lastSession(me);

        // the teacher ends it once the paid minute is up
        waitFor(() -> dialog() != null && "余额不足，只能帮你到这儿了".equals(title(dialog())), 75000);
        assertTrue(session.isOver());
        // 130 minus 120 gives 10, so exactly one minute was charged.
        assertEquals(10, me.balance);
        // Confirming the dialog starts the rating screen, whose intent is read next.
        tap(DialogInterface.BUTTON_POSITIVE);
        rateAndCheckTheBill(shadowOf(board).getNextStartedActivity(), session, "1.20");
    }

    /**
     * Gives the session 4 stars through the given rating intent, then opens the bill that the
     * rating screen starts, and then the wallet. It checks that both show the teacher's name and
     * the cost. cost is the charge as the screens format it, for example "1.00" for one minute at
     * 100. Both callers use a teacher with the same name, and that name is hard-coded here.
     */
    private void rateAndCheckTheBill(Intent rate, WhiteboardApi.Session session, String cost) throws Exception {
        assertEquals(EvaluationTeacherActivity.class.getName(), rate.getComponent().getClassName());
        // setup() takes the rating screen through create, start and resume, so its views exist
        // before they are clicked.
        Activity rating = Robolectric.buildActivity(EvaluationTeacherActivity.class, rate).setup().get();
        ((RatingBar) rating.findViewById(R.id.evaluation_teacher_rb_star)).setRating(4);
        rating.findViewById(R.id.evaluation_teacher_btn_send).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend stores the stars on the session, so a value of 4 shows that the rating
        // reached it.
        assertEquals(Integer.valueOf(4), session.stars);

        // then the session's bill opens, paid, and the wallet shows the money it took
        Activity bill = Robolectric.buildActivity(ConsumptionDetailsActivity.class,
                shadowOf(rating).getNextStartedActivity()).setup().get();
        // The bill's status is loaded from the backend, so the test waits for the paid label
        // instead of reading it at once.
        waitFor(() -> "已支付".contentEquals(((TextView) bill.findViewById(R.id.tvConsumptionStatus)).getText()));
        // The name view and the cost view are joined into one string, for example the name
        // followed by "1.20元" in the used-up-balance test.
        assertEquals("李老师" + cost + "元", ((TextView) bill.findViewById(R.id.tvConsumptionTeacher)).getText().toString()
                + ((TextView) bill.findViewById(R.id.tvConsumptionCost)).getText());
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The list sits inside a pull-to-refresh wrapper. getRefreshableView gives the real
        // ListView, whose adapter wraps the wallet adapter with header views.
        ListView list = ((PullToRefreshListView) wallet.findViewById(R.id.lvChargeList)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        WalletAdapter lines = (WalletAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first line must be this session's charge, with the cost shown with a minus sign, for
        // example -1.00.
        assertEquals("辅导费用 李老师 -" + cost, lines.getItem(0).getTitle() + " " + lines.getItem(0).getSignedAmount());
    }

    @Test
    public void pupilSendsAPhotoOfTheQuestion() throws Exception {
        Store.User me = signIn("13800000705");
        me.balance = 300;
        WhiteBoardActivity board = workingBoard(wb.addTeacher("李老师", "数学", "初二", 2, 100));

        text(board, "拍照发题").performClick();
        // Tapping the photo button starts the camera screen. The test never runs it and sends its
        // result back by hand instead.
        Intent camera = shadowOf(board).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The storage state is set to mounted before the path helper runs and the file is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String photo = ObtezoUtils.createCroppedImagePath();
        // A solid blue 60 by 40 bitmap is saved as a JPEG at quality 90, so a real image file sits
        // at the path the camera would return.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is delivered with the COMPRESSED_PATH extra, the same key the camera result
        // uses.
        shadowOf(board).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("COMPRESSED_PATH", photo));

        WhiteBoardTextView texts = find(board, WhiteBoardTextView.class);
        // The teacher's acknowledgement in the text box shows that the image reached the other
        // side.
        waitFor(() -> texts.getTexts().contains("老师看到你发的图片了"));
        WhiteboardApi.Session session = wb.lastSession(me);
        assertEquals(1, session.images.size());
        // The image URL stored on the session must equal the URL in the board's first image
        // message, which ties the upload to the message the board sent.
        assertEquals(session.images.get(0), session.boardMessages(true).stream().filter(m -> m.has("image"))
                .findFirst().get().getAsJsonObject("image").get("url").getAsString());
    }

    @Test
    public void droppedConnectionIsRestoredAndTheSessionGoesOn() throws Exception {
        Store.User me = signIn("13800000706");
        me.balance = 300;
        WhiteBoardActivity board = workingBoard(wb.addTeacher("李老师", "数学", "初二", 2, 100));
        WhiteboardApi.Session session = wb.lastSession(me);

        // Only this session's connection is dropped. The board has to reconnect without leaving
        // the working screen.
        wb.dropConnection(session);
        // the app retries after a second of its clock
        waitFor(() -> {
            // Each poll moves the main looper's clock forward by 100 ms, so about ten polls reach
            // the one-second retry.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return session.reconnects == 1;
        });

        WhiteBoardView pen = find(board, WhiteBoardView.class);
        drawStroke(pen, 40, 50);
        // A stroke that makes the round trip after the reconnect shows the new connection carries
        // board messages.
        waitFor(() -> pen.getStrokeCount() == 2);
        // The same activity and the working fragment are still there, so the reconnect did not
        // restart the screen.
        assertEquals(board.getClass(), WhiteBoardActivity.class);
        assertTrue(board.currentFragment instanceof WorkingFragment);
    }

    @Test
    public void connectingScreenShowsTheTeachersPrice() throws Exception {
        Store.User me = signIn("13800000709");
        me.balance = 500;
        // A price of 120 per minute becomes 1.20 in the label, because askTeacher divides it by
        // 100.
        WhiteboardApi.Teacher li = wb.addTeacher("李老师", "数学", "初二", 2, 120);

        // The board is opened without waiting, so its connecting fragment is still the one on
        // screen.
        WhiteBoardActivity board = open(WhiteBoardActivity.class, askTeacher(li, "数学"));

        assertTrue(board.currentFragment instanceof WhiteBoardConnectingFragment);
        assertNotNull(text(board, "李老师"));
        assertNotNull(text(board, "1.20元/分钟"));
    }

    /** The pupil cancels while the app's board service is still being connected. */
    @Test
    public void cancellingBeforeTheBoardServiceIsConnectedDoesNotCrash() throws Exception {
        Store.User me = signIn("13800000710");
        me.balance = 300;
        // The board is built without open(), so that the service connection can be held back
        // below.
        WhiteBoardActivity board = Robolectric.buildActivity(WhiteBoardActivity.class,
                askTeacher(wb.addTeacher("李老师", "数学", "初二", 2, 100), "数学")).setup().get();
        // The window gets focus by hand, the same way open() gives it.
        board.onWindowFocusChanged(true);
        // the app runs up to its request for the service, whose connection stays queued
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Tasks are run one at a time and stop as soon as a bound connection appears, so the
        // connection's callback is still queued. When the looper is idle, the loop sleeps so
        // background work can post the next task.
        while (shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty()) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }

        // The back button shows a popup, and its left button is the one that cancels.
        board.findViewById(R.id.wb_back_imagebtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_connecting_left_btn).performClick();
        // Running the queued tasks now delivers the service connection after the cancel. The board
        // must still end up finishing and must not throw.
        ShadowLooper.idleMainLooper();
        assertTrue(board.isFinishing());
    }
}
