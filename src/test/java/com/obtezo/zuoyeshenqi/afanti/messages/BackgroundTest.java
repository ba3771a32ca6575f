/*
 * Covers the app's background work with Robolectric services and the test backend: ObtezoService
 * taking command intents and starting PullMessageService or DownLoadService, and update checks
 * limited by local hour. It also covers the download-complete and timed-reminder notifications,
 * FlyingInfoService's binder and TestCompressService's recognition output. Robolectric only
 * records a startService call, so each test reads the recorded intent and builds and starts the
 * named service itself. Controllers kept in SERVICES are destroyed after each test, screens are
 * closed, and the default time zone that localHour changes is restored.
 */
package com.obtezo.zuoyeshenqi.afanti.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.activity.MainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MessageHostActivity;
import com.obtezo.zuoyeshenqi.afanti.receiver.TimedTaskReceiver;
import com.obtezo.zuoyeshenqi.afanti.service.DownLoadService;
import com.obtezo.zuoyeshenqi.afanti.service.FlyingInfoService;
import com.obtezo.zuoyeshenqi.afanti.service.ObtezoService;
import com.obtezo.zuoyeshenqi.afanti.service.PullMessageService;
import com.obtezo.zuoyeshenqi.afanti.service.TestCompressService;
import com.obtezo.zuoyeshenqi.afanti.utils.FileStorage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import backend.MessageApi;
import backend.Store;
import unnamed.ConfigManager2;
import unnamed.DatabaseHelper;
import unnamed.RequestRouter;

/** The background service, the message pull, the update check and download, the timed notices. */
public class BackgroundTest extends BackendTestBase {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Captured when JUnit builds the test instance, before any test body can change the default
     * zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Puts the device in a time zone where it is now the given hour. */
    static void localHour(int hour) {
        // Gets the current hour in UTC, from which the offset of the wanted zone is worked out.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The double modulo keeps the offset in 0..23 even when hour - utc is negative: hour 2 at
        // 14 UTC gives (2 - 14) % 24 = -12, then +24 = 12, then % 24 = 12.
        int offset = ((hour - utc) % 24 + 24) % 24;
        // Offsets over 12 become negative, so the id stays within GMT-11 to GMT+12. For example,
        // hour 14 at 20 UTC gives offset 18, written as GMT-06:00, and 20 - 6 = 14.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** ObtezoService is started with the app's command intent, as Android runs a started service. */
    static void command(Intent intent) {
        // startCommand(0, 1) passes no flags and start id 1, as on a service's first start.
        ServiceController<ObtezoService> service = Robolectric.buildService(ObtezoService.class, intent).create().startCommand(0, 1);
        SERVICES.add(service);
    }

    /**
     * Static so that the static command helper can record controllers; it is cleared after each
     * test so no service is destroyed twice.
     */
    private static final List<ServiceController<?>> SERVICES = new ArrayList<>();

    @After
    public void stopServices() {
        for (ServiceController<?> service : SERVICES) {
            // Destroying runs each service's onDestroy, so a service from one test is not still
            // alive in the next.
            service.destroy();
        }
        SERVICES.clear();
    }

    @Test
    public void serviceStartedByTheMainScreenUploadsReadReceipts() throws Exception {
        Store.User user = signIn("13800000031");
        MessageApi api = MessageApi.of(backend);
        MessageApi.Message a = api.sendToUser(user.id, 1, Screens.system("一", "x", 0));
        MessageApi.Message b = api.sendToUser(user.id, 1, Screens.system("二", "y", 0));
        // Removes and commits the MSG_READED key, so no earlier read record in ConfigManager2 is
        // left before these messages are read.
        ConfigManager2.getInstance().remove("MSG_READED").commit();
        MainActivity main = Screens.open(MainActivity.class, null);
        // The intent that MainActivity recorded is checked here and only run later through
        // command.
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(ObtezoService.class.getName(), service.getComponent().getClassName());

        MessageHostActivity centre = MessageCentreTest.openCentre();
        waitFor(() -> Screens.rows(centre.getWindow().getDecorView()).size() == 2);
        MessageCentreTest.clickMenuItem(centre, 0);
        // Confirming marks both read locally; the upload is expected only once the service runs
        // with the main screen's intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> DatabaseHelper.getInstance().getUnreadCount() == 0);

        command(service);
        // The backend records each message id it is told was read, and both ids must arrive.
        waitFor(() -> api.read.containsAll(Arrays.asList(a.id, b.id)));
    }

    @Test
    public void pullCommandFetchesMessagesUntilItsDeadline() throws Exception {
        Store.User user = signIn("13800000032");
        MessageApi api = MessageApi.of(backend);
        api.sendToUser(user.id, 1, Screens.system("拉取一", "x", 0));
        api.sendToUser(user.id, 9, "{\"title\":\"公告\",\"content\":\"停机维护\"}");
        // DEADLINE is an epoch time in milliseconds, and one minute ahead keeps the pull allowed.
        command(new Intent(RequestRouter.ACTION_PULL_MESSAGES).putExtra("DEADLINE", System.currentTimeMillis() + 60000));
        Intent pull = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PullMessageService.class.getName(), pull.getComponent().getClassName());
        SERVICES.add(Robolectric.buildService(PullMessageService.class, pull).create().startCommand(0, 1));
        // Two messages are stored locally: a system message of type 1 and a type 9 message with a
        // title and content.
        waitFor(() -> DatabaseHelper.getInstance().getMessageCount() == 2);

        ServiceController<PullMessageService> late = Robolectric.buildService(PullMessageService.class,
                new Intent(pull).putExtra("DEADLINE", System.currentTimeMillis() - 1)).create().startCommand(0, 2);
        waitFor(() -> shadowOf(late.get()).isStoppedBySelf());
        assertEquals(1, api.pulls);
    }

    @Test
    public void updateCheckDownloadsTheNewReleaseAndAnnouncesItWhenDone() throws Exception {
        MessageApi api = MessageApi.of(backend);
        api.publishRelease("9.9.9", 999, "阿凡题9.9.9来了", "新增错题本", false);
        // 2 o'clock local is inside the hours in which update checks are made; 14 o'clock in the
        // next test is outside them.
        localHour(2);
        command(new Intent(RequestRouter.ACTION_CHECK_UPDATE));
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SERVICES.add(Robolectric.buildService(DownLoadService.class, check).create().startCommand(0, 1));
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(dm).getRequestCount() == 1);
        // Reads the id the app stored for its download in the download_sp preferences; if nothing
        // was stored the default -1 is used, and the request lookup then fails.
        long id = app().getSharedPreferences("download_sp", 0).getLong("download_id", -1);
        assertTrue(shadowOf(shadowOf(dm).getRequest(id)).getUri().toString().endsWith("/download/afanti_9.9.9.apk"));

        // Delivers the broadcast DownloadManager sends when a download completes; the app is
        // expected to post notification 3 titled with the release's title.
        Screens.deliver(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Notification notice = shadowOf(notifications()).getNotification(3);
        assertEquals("阿凡题9.9.9来了", notice.extras.getString(Notification.EXTRA_TITLE));
        // The notification's PendingIntent must be immutable.
        assertTrue(shadowOf(notice.contentIntent).isImmutable());
    }

    @Test
    public void noUpdateCheckOutsideTheNightWindowNorDownloadWithoutNewerRelease() throws Exception {
        MessageApi api = MessageApi.of(backend);
        localHour(14);
        SERVICES.add(Robolectric.buildService(DownLoadService.class).create().startCommand(0, 1));
        // Running the main looper's queue lets any work the start posted happen before the checks
        // are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, api.updateChecks);
        localHour(3);
        SERVICES.add(Robolectric.buildService(DownLoadService.class).create().startCommand(0, 1));
        waitFor(() -> api.updateChecks == 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No release was published, so the check finds nothing newer and no download is requested.
        assertEquals(0, shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void aRunningServiceStartedAgainChecksForUpdatesAgain() throws Exception {
        MessageApi api = MessageApi.of(backend);
        localHour(3);
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class).create().startCommand(0, 1);
        SERVICES.add(service);
        waitFor(() -> api.updateChecks == 1); // no newer release
        // each later update command starts it again; one after the answer checks again
        waitFor(() -> {
            // Start id 2 is reused on each poll, and the loop ends once the backend has counted a
            // second check.
            service.startCommand(0, 2);
            return api.updateChecks == 2;
        });
    }

    @Test
    public void dailyReminderArmedAtTheAppsStartIsNotifiedAndRearmed() throws Exception {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Fires the alarm armed when the application started by delivering its PendingIntent's
        // saved intent straight to the receiver.
        Screens.deliver(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        Notification notice = shadowOf(notifications()).getNotification(3);
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("作业太难？"));
        // After it fires, an alarm must be scheduled again.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void reminderTapIsRecordedAndSentToTheServerWhenTheMainScreenCloses() throws Exception {
        MessageApi api = MessageApi.of(backend);
        Screens.deliver(new Intent(TimedTaskReceiver.ACTION_USER_CALLBACK));
        // Opening MainActivity with the intent the notification would launch stands for the user
        // tapping it.
        Screens.open(MainActivity.class, shadowOf(shadowOf(notifications()).getNotification(3).contentIntent).getSavedIntent());
        // The recorded tap is expected to be sent as an event once the main screen closes.
        Screens.closeAll();
        // Events are matched by the suffix of their name only.
        waitFor(() -> api.events.stream().anyMatch(e -> e.get("event").getAsString().endsWith("_from_notification_user_callback")));
    }

    @Test
    public void flyingInfoBindingDeliversThePublishedNotices() throws Exception {
        MessageApi.of(backend).publishFlyingInfo("小明刚拿到满分");
        FlyingInfoService service = Robolectric.buildService(FlyingInfoService.class).create().get();
        AtomicReference<String> info = new AtomicReference<>();
        ((FlyingInfoService.FlyingInfoBinder) service.onBind(new Intent(app(), FlyingInfoService.class)))
                .startLoading(info::set);
        waitFor(() -> info.get() != null);
        // The text passed to the startLoading callback must contain the published notice; it may
        // hold more.
        assertTrue(info.get(), info.get().contains("小明刚拿到满分"));
        // This service is not in SERVICES, so it is destroyed here by hand.
        service.onDestroy();
    }

    @Test
    public void recognitionTestWritesAResultForEveryListedImage() throws Exception {
        File dir = new File(FileStorage.getStorageDir(app()));
        File a = new File(dir, "q1.jpg");
        File b = new File(dir, "q2.jpg");
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        Files.write(b.toPath(), new byte[]{4, 5, 6});
        // Each line of the list file holds an id, a space and an image path.
        Files.write(new File(dir, "get50recognize.ids").toPath(),
                ("101 " + a.getPath() + "\n102 " + b.getPath() + "\n").getBytes());
        ServiceController<TestCompressService> test = Robolectric.buildService(TestCompressService.class).create().startCommand(0, 1);
        File output = new File(dir, "output.ids");
        waitFor(() -> output.exists() && Files.readAllLines(output.toPath()).size() == 2);
        List<String> lines = Files.readAllLines(output.toPath());
        // Each output line starts with 0 or 1, followed by the id and path from the list, in list
        // order.
        assertTrue(lines.get(0), lines.get(0).matches("[01] 101 .*q1.jpg"));
        assertTrue(lines.get(1), lines.get(1).matches("[01] 102 .*q2.jpg"));
        // The service is expected to stop itself once it has handled every listed image.
        waitFor(() -> shadowOf(test.get()).isStoppedBySelf());
    }
}
