/*
 * Drives two app features through Robolectric against the test backend from BackendTestBase: the
 * task list reached from a message target, and the location saved when MainActivity starts. The
 * task test first renames the signed-in user so the first task is already complete. It then
 * collects that task's reward twice and checks the backend's points and coins after each tap. The
 * location test feeds the shadow LocationManager a GPS fix and resets the LocationHelper singleton
 * by reflection. It then starts MainActivity twice to show that the second start keeps the first
 * saved fix.
 */
package com.obtezo.zuoyeshenqi.afanti.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.ChangeUserNameActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.UserTaskActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import backend.MeApi;
import backend.Store;
import unnamed.LocationHelper;
import unnamed.MessageRouter;

/** I4: the user's tasks and their rewards; the location the app takes at start. */
public class TasksAndLocationTest extends BackendTestBase {

    /**
     * Asks the adapter for a new row view with no recycled view, so each call reflects the
     * adapter's current data; this is why rows are fetched again after collecting instead of
     * reusing an earlier view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads one TextView's text in a row; a Button also qualifies because Button extends TextView,
     * which the reward-state check relies on.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedTaskRewardIsCollectedOnce() throws Exception {
        Store.User user = signIn("13800000031");
        // Changing the nickname first makes the first task count as done, which gives the 1/1
        // progress checked below; waiting for the screen to finish lets the change settle before
        // the task list loads.
        ChangeUserNameActivity name = Robolectric.buildActivity(ChangeUserNameActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.etChangeUserName)).setText("阿凡提");
        name.findViewById(R.id.btnChangeUserName).performClick();
        waitFor(name::isFinishing);

        // a message whose target is the task list opens it
        Application app = RuntimeEnvironment.getApplication();
        MessageRouter.startTargetActivity(app, MessageRouter.TARGET_USER_TASK, new Bundle());
        // Robolectric only records the start on the shadow application, so the intent is taken
        // from there and used to build the real screen.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(UserTaskActivity.class.getName(), open.getComponent().getClassName());
        UserTaskActivity tasks = Robolectric.buildActivity(UserTaskActivity.class, open).setup().get();
        ListView list = tasks.findViewById(R.id.lv_user_task);
        // Four rows are expected once the list fills: the first is the finished nickname task, and
        // the second is an unfinished task at 0/5 whose reward button stays disabled.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("设置昵称", text(row(list, 0), R.id.tv_task_name));
        assertEquals("1/1", text(row(list, 0), R.id.tv_task_progress));
        assertEquals("0/5", text(row(list, 1), R.id.tv_task_progress));
        assertFalse(row(list, 1).findViewById(R.id.btn_task_reward).isEnabled());

        // The button is kept from the row built before the tap, and the second click below reuses
        // this same view, so the refusal is checked through the toast rather than through the
        // button's state.
        Button collect = row(list, 0).findViewById(R.id.btn_task_reward);
        assertEquals("领取", collect.getText().toString());
        collect.performClick();
        waitFor(() -> "领取成功，获得5积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已领取", text(row(list, 0), R.id.btn_task_reward));
        // One collect adds 5 points; the same figure is checked after the refused second tap to
        // show nothing was added twice.
        assertEquals(5, MeApi.of(backend).profileOf(user).get("points"));

        collect.performClick(); // a second collect of the same reward is refused
        waitFor(() -> "奖励已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, MeApi.of(backend).profileOf(user).get("points"));
        assertEquals(0, user.coins);
    }

    @Test
    public void appStartSavesTheLocationAtMostEveryTwentyMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant the app's start would have no permission to request a fine location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The simulated fix is what the GPS provider reports to listeners and to
        // last-known-location queries.
        shadowOf(manager).simulateLocation(fix);
        // a fresh process: forget a request an earlier test's start made in this JVM
        Field last = LocationHelper.class.getDeclaredField("lastUpdateTime");
        last.setAccessible(true);
        // LocationHelper is a singleton that outlives a single test in the same JVM. Zeroing
        // lastUpdateTime puts the last request far in the past, and clearing locationClient drops
        // any client an earlier start kept. If either private field is renamed, getDeclaredField
        // throws NoSuchFieldException before the app starts.
        last.setLong(LocationHelper.getInstance(), 0L);
        Field client = LocationHelper.class.getDeclaredField("locationClient");
        client.setAccessible(true);
        client.set(LocationHelper.getInstance(), null);

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> LocationHelper.getInstance().getSavedLocation() != null);
        // getSavedLocation is expected to hold latitude then longitude as strings, written exactly
        // as the simulated fix's values.
        assertEquals(Arrays.asList("39.9042", "116.4074"), Arrays.asList(LocationHelper.getInstance().getSavedLocation()));

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(31.2304);
        moved.setLongitude(121.4737);
        moved.setTime(System.currentTimeMillis());
        // A second fix far from the first is reported before the second start; had the app saved
        // again, the saved latitude would become 31.2304.
        shadowOf(manager).simulateLocation(moved);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sleep and the main-looper idle give any save the second start might make time to
        // land, so the unchanged latitude shows the limit held, not that a save was still pending.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("39.9042", LocationHelper.getInstance().getSavedLocation()[0]);
    }
}
