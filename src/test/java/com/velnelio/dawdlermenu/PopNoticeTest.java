/*
 * Robolectric tests of the daily pop and the notice notification. DawdlerService ticks on the main
 * looper; when pref a3 is on and c2 is not today, it starts PopActivity and writes the day into
 * c2. DawdlerReceiver decides on each user-present broadcast whether to start UpdateService, which
 * posts the notice held in a6 and records it in c4 and c5. Time moves only through the looper, so
 * each idle call drives these ticks.
 */
package com.velnelio.dawdlermenu;

import static com.velnelio.dawdlermenu.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jbx.AppConnect;
import com.velnelio.dawdlermenu.activity.MainActivity;
import com.velnelio.dawdlermenu.activity.PopActivity;
import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.net.ImageLoader;
import com.velnelio.dawdlermenu.sevices.DawdlerReceiver;
import com.velnelio.dawdlermenu.sevices.DawdlerService;
import com.velnelio.dawdlermenu.sevices.UpdateService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopNoticeTest extends TestSupport {
    private static final String IMAGE_URL = "http://127.0.0.1:1/n.png";
    /**
     * One notice record: its first field, 7, becomes the notification id and enters c4 as "7,"; it
     * also carries the image URL, the title, the text and the link URL.
     */
    private static final String NOTICE = "7#1$web#2$" + IMAGE_URL
            + "#3$今日推荐#4$三道快手菜#5$http://www.velnelio.example/n/7#6$p#7$d#8$#@$";

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String nextService() {
        Intent i = shadowOf(app()).getNextStartedService();
        // Each call consumes one recorded service start; null when none is left.
        return i == null ? null : i.getComponent().getShortClassName();
    }

    private static String nextActivity() {
        Intent i = shadowOf(app()).getNextStartedActivity();
        // An explicit intent gives its short class name, any other its data string, such as the
        // notice link.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString();
    }

    private static void useDays(int days) {
        // Storing one below the target with an old b2 makes onCreate count a new day: useDays(2)
        // stores 1 and onCreate raises it to 2.
        Prefs.putInt(app(), "b1", days - 1);
        Prefs.putString(app(), "b2", "2000-01-01");
        app().onCreate();
    }

    @Test
    public void aDuePopIsShownOnceFromTheLaunchedApp() throws Exception {
        Prefs.putBoolean(app(), "a3", true);
        TestSupport.launch();
        // MainActivity's launch recorded the service start, and building from that intent runs the
        // service as it was launched.
        Intent start = shadowOf(app()).getNextStartedService();
        DawdlerService service = Robolectric.buildService(DawdlerService.class, start).create().get();

        idle(60);
        // Within 60 s the pop is shown, c2 takes today's date and the service stops itself.
        assertEquals(TestSupport.today(), Prefs.getString(app(), "c2", null));
        Intent popIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(PopActivity.class.getName(), popIntent.getComponent().getClassName());
        // A start from a service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((popIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());

        PopActivity pop = Robolectric.buildActivity(PopActivity.class, popIntent).setup().get();
        Intent ad = shadowOf(app()).getNextStartedActivity();
        // Creating PopActivity starts the page named "pop"; a click on its content view finishes
        // it.
        assertEquals("pop", ad.getStringExtra(AppConnect.EXTRA_PAGE));
        ((FrameLayout) pop.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(pop.isFinishing());
    }

    @Test
    public void popRules() throws Exception {
        // Off, or shown today: MainActivity starts no service, and a service stops at its first tick.
        for (String[] c : new String[][] {{"false", ""}, {"true", TestSupport.today()}}) {
            Prefs.putBoolean(app(), "a3", Boolean.parseBoolean(c[0]));
            Prefs.putString(app(), "c2", c[1]);
            TestSupport.launch();
            // In both cases the launch starts no service, yet a service built directly still stops
            // itself within 20 s.
            assertNull(nextService());
            DawdlerService service = Robolectric.buildService(DawdlerService.class).create().get();
            idle(20);
            assertTrue(shadowOf(service).isStoppedBySelf());
        }

        // No network at the second tick: the service stops and shows nothing.
        Prefs.putBoolean(app(), "a3", true);
        Prefs.putString(app(), "c2", "");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original network is kept so that it can be restored after this case.
        shadowOf(cm).setActiveNetworkInfo(null);
        DawdlerService service = Robolectric.buildService(DawdlerService.class).create().get();
        // 40 s reaches the second tick, where the missing network stops the service.
        idle(40);
        assertTrue(shadowOf(service).isStoppedBySelf());
        shadowOf(cm).setActiveNetworkInfo(network);

        // Another app in front: the pop waits for MainActivity's next resume.
        shadowOf(app()).clearNextStartedActivities();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        // The task list now shows another app on top, so the due pop waits.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(other));
        Robolectric.buildService(DawdlerService.class).create();
        idle(60);
        assertNull(nextActivity());
        // c2 stays empty while the pop waits, so the pop is still due.
        assertEquals("", Prefs.getString(app(), "c2", null));
        // Resuming MainActivity releases the waiting pop within 2 s, and only then is c2 set.
        main.pause().resume();
        idle(2);
        assertEquals(".activity.PopActivity", nextActivity());
        assertEquals(TestSupport.today(), Prefs.getString(app(), "c2", null));

        // PopActivity closes when the focus comes back after its first 500 ms only.
        PopActivity pop = Robolectric.buildActivity(PopActivity.class).setup().get();
        // Focus right after creation is ignored; only focus that returns after 500 ms closes the
        // pop.
        pop.onWindowFocusChanged(true);
        assertFalse(pop.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        pop.onWindowFocusChanged(true);
        assertTrue(pop.isFinishing());
    }

    @Test
    public void theBroadcastStartsTheUpdateServiceWhichSetsUpTheConfig() throws Exception {
        useDays(2);
        // useDays(2) meets the use-day rule, so the user-present broadcast starts UpdateService.
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

        // Loaders left by earlier steps are finished, so runningLoaders below shows only this
        // service's work.
        TestSupport.finishLoaders();
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create();
        idle(135);
        // After 135 s the service still has loaders running.
        assertFalse(TestSupport.runningLoaders().isEmpty());
        MyApplication.setActivityStarted(true); // the service's exit stands behind this
        idle(90);
        // With the flag set, 90 s more is enough for the service to stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void receiverRules() {
        // Each row changes one column from a row that starts the service. An activity already
        // started, one use day, a notice with a7 off, notice 7 already in c4, or c5 today each
        // prevent the start. The second pid needs four use days, so three do not start it.
        String[][] cases = {
            // pid, use days, activity started, c1 today, a7, a6, c4 seen, c5 today, started
            {"waps", "2", "1", "0", "0", "", "", "0", "0"},
            {"waps", "1", "0", "0", "0", "", "", "0", "0"},
            {"waps", "2", "0", "0", "0", "", "", "0", "1"},
            {"waps", "2", "0", "1", "0", NOTICE, "", "0", "0"},
            {"waps", "2", "0", "1", "1", NOTICE, "", "0", "1"},
            {"waps", "2", "0", "1", "1", NOTICE, "7,", "0", "0"},
            {"waps", "2", "0", "1", "1", NOTICE, "", "1", "0"},
            {"hiapk", "3", "0", "0", "0", "", "", "0", "0"},
            {"hiapk", "4", "0", "0", "0", "", "", "0", "1"},
        };
        for (final String[] c : cases) {
            useDays(Integer.parseInt(c[1]));
            MyApplication.setActivityStarted(c[2].equals("1"));
            Prefs.putString(app(), "c1", c[3].equals("1") ? TestSupport.today() : "");
            Prefs.putBoolean(app(), "a7", c[4].equals("1"));
            Prefs.putString(app(), "a6", c[5]);
            Prefs.putString(app(), "c4", c[6]);
            Prefs.putString(app(), "c5", c[7].equals("1") ? TestSupport.today() : "");
            // The wrapper hands the receiver this row's pid through its Resources while keeping
            // the app's prefs.
            Context context = new ContextWrapper(app()) {
                @Override
                public Resources getResources() {
                    return TestSupport.withPid(super.getResources(), c[0]);
                }
            };
            new DawdlerReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
            // The row itself is the failure message.
            assertEquals(Arrays.toString(c), c[8].equals("1") ? ".sevices.UpdateService" : null, nextService());
        }
    }

    @Test
    public void aNewNoticeIsPostedAndItsTapOpensItsUrl() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Putting the image at the loader's cache path lets the notification icon come from disk.
        File cached = new File(ImageLoader.getCachePath(app(), IMAGE_URL));
        cached.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/photo_tomato_cut.png"), cached.toPath());
        // With c1 today and a7 on, the a6 notice is due.
        Prefs.putString(app(), "c1", TestSupport.today());
        Prefs.putBoolean(app(), "a7", true);
        Prefs.putString(app(), "a6", NOTICE);
        MyApplication.setActivityStarted(true); // the service's exit stands behind this

        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        idle(135);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("今日推荐", n.tickerText.toString());
        assertEquals("今日推荐", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("三道快手菜", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ImageView icon = n.contentView.apply(app(), new FrameLayout(app())).findViewById(android.R.id.icon);
        assertEquals(120, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        // Posting appends the notice id to c4 and writes today's date into c5.
        assertEquals("7,", Prefs.getString(app(), "c4", null));
        assertEquals(TestSupport.today(), Prefs.getString(app(), "c5", null));

        // The tap's PendingIntent starts UpdateService; passing that intent to onStartCommand
        // cancels notification 7 and opens the link.
        n.contentIntent.send();
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        assertNull(shadowOf(nm).getNotification(7));
        assertEquals("http://www.velnelio.example/n/7", nextActivity());

        // Seen: a second run posts nothing and stops at its first tick.
        service = Robolectric.buildService(UpdateService.class).create().get();
        idle(45);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, shadowOf(nm).size());
    }
}
