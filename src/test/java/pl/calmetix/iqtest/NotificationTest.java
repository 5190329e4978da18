/*
 * Tests the broadcast receiver, the service it starts and how the launcher activity handles
 * notification extras, all under Robolectric shadows. deliver hands an intent to RestartReceiver,
 * takes the service intent it started, runs BaseService with start id 7, and polls for up to 5 s
 * until the service stops itself with no start ids left pending. A valid JSON message becomes a
 * NOTIFICATION broadcast, and a second delivery of that broadcast posts the notification. Refresh,
 * connectivity, background-data and boot intents each leave an alarm whose REFRESH intent carries
 * a code for that trigger. The activity schedules code 1 on its first launch, and when given a
 * link it opens the link and finishes instead of starting the game.
 */
package pl.calmetix.iqtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The notification service from its receiver, and the launch helper from the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared prefix of every custom action and extra key used below.
     */
    private final String prefix = "pl.calmetix.iqtest.";

    /** Runs the intent through the receiver and the service it starts, until the service stops. */
    private BaseService deliver(Intent intent) throws Exception {
        new RestartReceiver().onReceive(this.app, intent);
        // The receiver is called directly, and the intent it started must name BaseService.
        Intent started = shadowOf(this.app).getNextStartedService();
        assertEquals(BaseService.class.getName(), started.getComponent().getClassName());
        // startCommand gets flags 0 and start id 7.
        ServiceController<BaseService> controller = Robolectric.buildService(BaseService.class, started).create().startCommand(0, 7);
        BaseService service = controller.get();
        long end = System.currentTimeMillis() + 5000;
        // The loop gives up after 5 s; the assert below then fails rather than hanging the test.
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(service.pendingStartIds.isEmpty());
        return service;
    }

    private NotificationManager notifications() {
        return (NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) this.app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void manifestRegistersTheReceiverAndTheClassIsResolvedFromTheConfig() {
        // Each custom action, limited to this package, must match exactly one receiver declared in
        // the manifest.
        for (String action : new String[]{"REFRESH", "MESSAGE", "NOTIFICATION"}) {
            Intent intent = new Intent(this.prefix + action).setPackage(this.app.getPackageName());
            assertEquals(1, this.app.getPackageManager().queryBroadcastReceivers(intent, 0).size());
        }
        // The class named by the config's "Csscn" value must resolve to BaseService, and an
        // unknown name must give null.
        assertEquals(BaseService.class, AppContext.findClass(new AppContext(this.app).config.getString("Csscn")));
        assertNull(AppContext.findClass("pl.calmetix.iqtest.NoSuchService"));
    }

    @Test
    public void messageBecomesANotificationAndBadOnesPostNothing() throws Exception {
        // Title and id both present: the first recorded broadcast is a NOTIFICATION, and
        // delivering it posts a notification with that title and id 12.
        deliver(new Intent(this.prefix + "MESSAGE").putExtra(this.prefix + "sdj", "{\"title\": \"Nowe pytania\", \"id\": 12}"));
        Intent posted = shadowOf(this.app).getBroadcastIntents().get(0);
        assertEquals(this.prefix + "NOTIFICATION", posted.getAction());
        deliver(posted);
        assertEquals("Nowe pytania", shadowOf(notifications().getActiveNotifications()[0].getNotification()).getContentTitle());
        assertEquals(12, notifications().getActiveNotifications()[0].getId());
        // Clearing the recorded broadcasts lets the last assert see only what the four bad
        // messages post: malformed JSON, no title, no extra at all, and an array instead of an
        // object.
        shadowOf(this.app).clearBroadcastIntents();
        deliver(new Intent(this.prefix + "MESSAGE").putExtra(this.prefix + "sdj", "{not json"));
        deliver(new Intent(this.prefix + "MESSAGE").putExtra(this.prefix + "sdj", "{\"id\": 3}"));
        deliver(new Intent(this.prefix + "MESSAGE"));
        deliver(new Intent(this.prefix + "MESSAGE").putExtra(this.prefix + "sdj", "[3]"));
        assertTrue(shadowOf(this.app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void notificationNeedsATitleAndATag() throws Exception {
        // A notification intent with only the sst title, or only the ssi number, posts nothing.
        deliver(new Intent(this.prefix + "NOTIFICATION").putExtra(this.prefix + "sst", "Bez numeru"));
        deliver(new Intent(this.prefix + "NOTIFICATION").putExtra(this.prefix + "ssi", 5));
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void refreshConnectivityBackgroundDataAndBootScheduleTheNextUpdate() throws Exception {
        String[] actions = {this.prefix + "REFRESH", "android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.BACKGROUND_DATA_SETTING_CHANGED", "android.intent.action.BOOT_COMPLETED"};
        // Expected ssc code for each action, in the same order; 0, the default read below, would
        // mean the extra was missing.
        long[] codes = {2, 3, 4, Long.MIN_VALUE};
        for (int i = 0; i < actions.length; i++) {
            deliver(new Intent(actions[i]));
            Intent next = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(this.prefix + "REFRESH", next.getAction());
            assertEquals(codes[i], next.getLongExtra(this.prefix + "ssc", 0));
        }
        // Clearing the alarms means the null check sees only what the no-connectivity delivery
        // schedules, which must be nothing.
        alarms().getScheduledAlarms().clear();
        deliver(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", true));
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void firstLaunchSchedulesUpdatesAndANotificationLinkIsOpenedInsteadOfTheGame() throws Exception {
        // Only create is run; a first launch alone must schedule a REFRESH with code 1.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(1L, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getLongExtra(this.prefix + "ssc", 0));
        first.destroy();
        this.app.getSharedPreferences("RMS", 0).edit().putString("IQTS0", "0,").commit();
        // A launch carrying notification id 12 and a link opens the link with ACTION_VIEW and
        // finishes at once.
        Intent fromNotification = new Intent(this.app, MainActivity.class).putExtra(this.prefix + "ssi", 12).putExtra(this.prefix + "ssu", "https://example.org/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, fromNotification).create().get();
        assertTrue(activity.isFinishing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The game's settings were never loaded.
        assertNull(activity.midletName);
        // Without a link the game starts as usual.
        Intent plain = new Intent(this.app, MainActivity.class).putExtra(this.prefix + "ssi", 12);
        // With the id but no link, the activity does not finish and the screen manager instance is
        // set.
        MainActivity game = Robolectric.buildActivity(MainActivity.class, plain).create().get();
        assertFalse(game.isFinishing());
        assertNotNull(ScreenManager.instance);
    }
}
