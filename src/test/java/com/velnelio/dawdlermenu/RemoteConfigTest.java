/*
 * Checks the remote config loaded at start. The answer reaches the app through the SDK's
 * getConfig_Sync, which returns the Java system property Dawdler_AdSets. The loader that
 * AdManager.init starts stores the answer's "|"-separated fields, by position, in prefs a1–a4, c3,
 * a7 and c6, and records the day in c1. With a host in c3, it then asks a loopback Server for the
 * apps and notice lists, stores them in a5 and a6, and caches the notice image through
 * ImageLoader. Each test gets its own Server, and finishLoaders ends the loader threads before
 * prefs are read.
 */
package com.velnelio.dawdlermenu;

import static com.velnelio.dawdlermenu.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velnelio.dawdlermenu.activity.MainActivity;
import com.velnelio.dawdlermenu.ads.AdManager;
import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.net.ImageLoader;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends TestSupport {
    /**
     * The answers the loader fetches from the host in c3; the apps body ends up verbatim in a5.
     */
    private static final String APPS = "汤谱#1$煲汤#2$老火靓汤#3$#4$http://soup.example/a.apk#5$com.soup#6$#7$#@$";
    private static final String APPS_PATH = "/a/apps/pro/apps.php";
    private static final String NOTI_PATH = "/a/apps/pro/noti.php";

    private TestSupport.Server server;

    @Before
    public void startServer() throws Exception {
        server = new TestSupport.Server();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * The notice points its image at this test's server, so /n.png is fetched from it and cached;
     * the whole body ends up verbatim in a6.
     */
    private String notice() {
        return "7#1$web#2$" + server.url("/n.png") + "#3$今日推荐#4$三道快手菜#5$http://www.velnelio.example/n/7#6$p#7$d#8$#@$";
    }

    /** The config loader that the app starts, run with this answer from the SDK. */
    private static void loadConfig(String answer) throws Exception {
        // Sets the answer getConfig_Sync returns, starts the loader through AdManager.init, then
        // interrupts and joins it so its pauses are skipped and prefs are final before asserting.
        System.setProperty("Dawdler_AdSets", answer);
        AdManager.init(app());
        TestSupport.finishLoaders();
    }

    @Test
    public void startFetchesTheConfigAppsAndNotices() throws Exception {
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/message.png"));
        server.answers.put(APPS_PATH, APPS.getBytes("UTF-8"));
        server.answers.put(NOTI_PATH, notice().getBytes("UTF-8"));
        server.answers.put("/n.png", image);
        // Mounted external storage lets the image cache be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("Dawdler_AdSets", "0|2|1|1|" + server.host() + "|1|m.velnelio.example|");

        TestSupport.launch();
        TestSupport.finishLoaders();
        String cached = ImageLoader.getCachePath(app(), server.url("/n.png"));
        // await idles the main looper, for up to 10 s, until the cached file exists.
        assertTrue(TestSupport.await(() -> Files.exists(Paths.get(cached))));

        // Field by field: "0" leaves a1 false, 2 goes to a2, "1" sets a3, a4 and the sixth field
        // a7, field five is c3, field seven c6; c1 records today's date.
        assertFalse(Prefs.getBoolean(app(), "a1", true));
        assertEquals(2, Prefs.getInt(app(), "a2", 0));
        assertTrue(Prefs.getBoolean(app(), "a3", false));
        assertTrue(Prefs.getBoolean(app(), "a4", false));
        assertEquals(server.host(), Prefs.getString(app(), "c3", null));
        assertTrue(Prefs.getBoolean(app(), "a7", false));
        assertEquals("m.velnelio.example", Prefs.getString(app(), "c6", null));
        assertEquals(TestSupport.today(), Prefs.getString(app(), "c1", null));
        assertEquals(APPS, Prefs.getString(app(), "a5", null));
        assertEquals(notice(), Prefs.getString(app(), "a6", null));
        assertArrayEquals(image, Files.readAllBytes(Paths.get(cached)));
    }

    @Test
    public void configFieldsGoByPositionOnlyOneEnablesAndEmptyKeeps() throws Exception {
        Prefs.putBoolean(app(), "a3", true);
        Prefs.putString(app(), "c6", "keep.example");
        String host = Prefs.getString(app(), "c3", null);
        // The host is the closed port from resetApp, so no list arrives; "true" and "x" do not
        // enable, only "1" does, "0" clears a4, and empty fields keep a3 and c6 as set above.
        loadConfig("true|7||0|" + host + "|x||");

        assertFalse(Prefs.getBoolean(app(), "a1", true));
        assertEquals(7, Prefs.getInt(app(), "a2", 0));
        assertTrue(Prefs.getBoolean(app(), "a3", false));
        assertFalse(Prefs.getBoolean(app(), "a4", true));
        assertFalse(Prefs.getBoolean(app(), "a7", true));
        assertEquals("keep.example", Prefs.getString(app(), "c6", null));
    }

    @Test
    public void configIsFetchedOnceADayAndOnlyAnAnswerCounts() throws Exception {
        // An empty answer stores nothing, not even the date, so the next start asks again.
        loadConfig("");
        assertNull(Prefs.getString(app(), "c1", null));

        // With today's date already in c1, a1 is not written despite the "0", and after a short
        // wait the server has had no request.
        Prefs.putString(app(), "c1", TestSupport.today());
        loadConfig("0|4|||" + server.host() + "|||");
        assertTrue(Prefs.getBoolean(app(), "a1", true));
        Thread.sleep(300);
        assertTrue(server.queries.isEmpty());
    }

    @Test
    public void withNoServerNothingIsStoredAndTheAppGoesOn() throws Exception {
        // No host field, so c3 keeps the closed port; the fetches fail, only the date is stored,
        // and the activity stays open.
        System.setProperty("Dawdler_AdSets", "1|||||1||");
        MainActivity main = TestSupport.launch();
        TestSupport.finishLoaders();
        Thread.sleep(500);
        // Idles the main looper so anything posted to it runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(Prefs.getString(app(), "a5", null));
        assertNull(Prefs.getString(app(), "a6", null));
        assertEquals(TestSupport.today(), Prefs.getString(app(), "c1", null));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aShortAnswerIsNotStoredAndTheServerGetsTheDeviceQuery() throws Exception {
        server.answers.put(APPS_PATH, "short".getBytes("UTF-8"));
        server.answers.put(NOTI_PATH, notice().getBytes("UTF-8"));
        // The five-byte apps body is not stored while the notice is; await waits for a6 because
        // the fetches run off the main thread.
        loadConfig("||||" + server.host() + "|1||");
        assertTrue(TestSupport.await(() -> Prefs.getString(app(), "a6", null) != null));
        assertNull(Prefs.getString(app(), "a5", null));

        DisplayMetrics m = new DisplayMetrics();
        ((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(m);
        String brand = Build.BRAND.replace(' ', '_').replace('+', '_');
        // cr is the MD5 of "dawdlermenu--" plus the brand, as 32 lowercase hex digits padded with
        // zeros; in brand and model, spaces and '+' become '_'.
        String cr = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(("dawdlermenu--" + brand).getBytes("UTF-8"))));
        String query = "ap=dawdlermenu&ve=1.0&im=&md=" + brand + "&rh=" + Build.MODEL.replace(' ', '_').replace('+', '_')
                + "&cr=" + cr + "&pf=AND_" + Build.VERSION.SDK_INT + "&sh=&sw=" + m.widthPixels + "&sh="
                + m.heightPixels + "&op=";
        // Both paths receive the same device query.
        assertEquals(query, server.queries.get(APPS_PATH));
        assertEquals(query, server.queries.get(NOTI_PATH));
    }
}
