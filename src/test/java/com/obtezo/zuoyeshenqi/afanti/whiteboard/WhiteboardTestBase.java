package com.obtezo.zuoyeshenqi.afanti.whiteboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardView;
import unnamed.TrainingDialog;
import unnamed.WorkingFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBaseActivity;
import com.obtezo.zuoyeshenqi.afanti.service.WhiteBoardService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.WhiteboardApi;

/**
 * Whiteboard tests: the backend stand-in with its tutoring socket server, and the system's side of
 * the app's bound WhiteBoardService (Robolectric hands bindService the service's real binder).
 */
public abstract class WhiteboardTestBase extends BackendTestBase {
    protected WhiteboardApi wb;
    private ServiceController<WhiteBoardService> service;

    @Before
    public void bindWhiteBoardService() {
        wb = WhiteboardApi.of(backend);
        service = Robolectric.buildService(WhiteBoardService.class).create();
        // as on a device, unbinding does not report the service as disconnected
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WhiteBoardService.class),
                service.get().onBind(null));
    }

    @After
    public void stopWhiteBoardService() {
        service.get().shutdown();
    }

    /** Opens a board screen with the intent the app starts it with; its window gets the focus. */
    protected <T extends WhiteBoardBaseActivity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /** The teacher's "ask for tutoring" dialog, as the teachers tab and the teacher page show it. */
    protected static Intent askTeacher(WhiteboardApi.Teacher t, String subject) {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Teacher teacher = new Teacher();
        teacher.setUserId(t.id);
        teacher.setUserName(t.name);
        teacher.setPrice(String.valueOf(t.pricePerMinute / 100.0));
        new TrainingDialog(host, TrainingDialog.TYPE_TRAIN, new Button(host), teacher,
                new WhiteBoardExtraData(31, 2, 1, null), "初二", subject, false, null).show(host, 3, 0);
        tap(DialogInterface.BUTTON_POSITIVE);
        return waitForStart(host);
    }

    /** The screen the host starts once the server answered, or null when it answered with a toast. */
    protected static Intent waitForStart(Activity host) {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(host).peekNextStartedActivity() == null && ShadowToast.shownToastCount() == 0
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return shadowOf(host).getNextStartedActivity();
    }

    /** A signed-in pupil's 1-to-1 session with the teacher, up to the running board. */
    protected WhiteBoardActivity workingBoard(WhiteboardApi.Teacher t) throws Exception {
        WhiteBoardActivity board = open(WhiteBoardActivity.class, askTeacher(t, t.subject));
        waitFor(() -> board.currentFragment instanceof WorkingFragment);
        return board;
    }

    /** Draws one stroke on the board with the finger. */
    protected static void drawStroke(WhiteBoardView pen, int x, int y) {
        long t0 = SystemClock.uptimeMillis();
        pen.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10, MotionEvent.ACTION_MOVE, x + 100, y + 130, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_UP, x + 180, y + 190, 0));
    }

    /** Every view of the tree, depth first. */
    protected static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V find(Activity a, Class<V> cls) {
        for (View v : views(a.getWindow().getDecorView())) {
            if (cls.isInstance(v)) {
                return (V) v;
            }
        }
        return null;
    }

    /** The visible view showing exactly this text (a button or label), or null. */
    protected static TextView text(Activity a, String text) {
        for (View v : views(a.getWindow().getDecorView())) {
            if (v instanceof TextView && visible(v) && text.contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Taps a button of the latest alert dialog (its handler runs on the main looper). */
    protected static void tap(int which) {
        dialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Visible in its own view tree (also on a screen whose window is not shown). */
    protected static boolean visible(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String title(AlertDialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }
}
