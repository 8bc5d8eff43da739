/*
 * Robolectric tests of what the slider menu, the about page and the my-apps list start: web pages,
 * a share intent, pages of SpcActivity, other activities and a launcher shortcut broadcast.
 * started() and shortcut() turn the last recorded activity start or broadcast into one comparable
 * string, and tapMenu clicks a menu row, so each assertion checks one action. PidAbout builds the
 * about page as another pid through TestSupport.withPid. The my-apps tests feed list data through
 * pref a5, an installed package and a local HTTP server.
 */
package com.velnelio.dawdlermenu;

import static com.velnelio.dawdlermenu.TestSupport.app;
import static com.velnelio.dawdlermenu.TestSupport.describe;
import static com.velnelio.dawdlermenu.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jbx.AppConnect;
import com.sun.management.UnixOperatingSystemMXBean;
import com.velnelio.dawdlermenu.activity.AboutActivity;
import com.velnelio.dawdlermenu.activity.MainActivity;
import com.velnelio.dawdlermenu.activity.MyAppsActivity;
import com.velnelio.dawdlermenu.activity.SpcActivity;
import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.net.ImageLoader;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuAboutAppsTest extends TestSupport {
    /**
     * The official-site URL that the first menu row opens; the about page shows only its scheme
     * and host.
     */
    private static final String SITE = "http://www.velnelio.example/dawdlermenu/";

    /** The about page as it is built for another market pid. */
    public static class PidAbout extends AboutActivity {
        static String pid;
        private Resources res;

        @Override
        public Resources getResources() {
            if (res == null) {
                // Wrapped once per activity, reading the static pid at the first call.
                res = TestSupport.withPid(super.getResources(), pid);
            }
            return res;
        }
    }

    /** What the app started last: a page of the ad SDK, an activity, or an intent's action and data. */
    private static String started() {
        // Each call consumes one recorded start, so the calls must follow the starts in order.
        Intent i = shadowOf(app()).getNextStartedActivity();
        if (i.getComponent() == null) {
            // An implicit intent gives its action and its data, or, for a share intent with no
            // data, its EXTRA_TEXT.
            return i.getAction() + " " + (i.getData() != null ? i.getData() : i.getStringExtra(Intent.EXTRA_TEXT));
        }
        String cls = i.getComponent().getClassName();
        // SpcActivity is named by its EXTRA_PAGE extra, as in "sdk offers"; any other activity
        // gives its simple class name, such as "AboutActivity".
        return cls.equals(SpcActivity.class.getName()) ? "sdk " + i.getStringExtra(AppConnect.EXTRA_PAGE)
                : cls.substring(cls.lastIndexOf('.') + 1);
    }

    private static void tapMenu(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.slider_list_view);
        // A fresh row view from the adapter is clicked with the same position and id, which fires
        // the list's item listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String shortcut() {
        // Only the latest broadcast is checked; its EXTRA_SHORTCUT_INTENT must name the activity
        // to launch.
        Intent b = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        Intent launch = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        return b.getAction() + " " + b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " "
                + launch.getComponent().getClassName();
    }

    @Test
    public void menuEntriesDoTheirActions() throws Exception {
        MainActivity main = TestSupport.launch();
        main.findViewById(R.id.main_btn_switch).performClick();
        // Rows 0 to 4 in menu order: site, share, feedback page, update page, about.
        String[] expected = {"android.intent.action.VIEW " + SITE,
                "android.intent.action.SEND 我在用懒人菜谱学做家常菜，推荐给你！", "sdk feedback", "sdk update", "AboutActivity"};
        for (int i = 0; i < expected.length; i++) {
            tapMenu(main, i);
            assertEquals(expected[i], started());
        }
        // Pref c6 replaces the host of the home button's URL and keeps the /dawdlermenu/ path.
        Prefs.putString(app(), "c6", "m.velnelio.example");
        main.findViewById(R.id.main_btn_home).performClick();
        assertEquals("android.intent.action.VIEW http://m.velnelio.example/dawdlermenu/", started());

        main.findViewById(R.id.slider_grid_apps).performClick();
        assertEquals("sdk offers", started());
        main.findViewById(R.id.slider_grid_games).performClick();
        assertEquals("sdk games", started());
        main.findViewById(R.id.slider_grid_myapps).performClick();
        assertEquals("MyAppsActivity", started());
        main.findViewById(R.id.slider_grid_shortcut).performClick();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT 懒人菜谱 " + MainActivity.class.getName(), shortcut());

        // Row 5, the last, finishes the main activity.
        tapMenu(main, 5);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutPageShowsTheAppAndItsButtonsWork() throws Exception {
        tapMenu(TestSupport.launch(), 4);
        // Row 4 opens the about page.
        AboutActivity about = next(AboutActivity.class);

        assertEquals(Arrays.asList("T:名称：懒人菜谱", "T:版本：1.0", "T:官网：http://www.velnelio.example"),
                describe((View) about.findViewById(R.id.about_app_name).getParent()).subList(2, 5));
        about.findViewById(R.id.about_btn_apps).performClick();
        assertEquals("sdk offers", started());
        about.findViewById(R.id.about_btn_games).performClick();
        assertEquals("sdk games", started());
        about.findViewById(R.id.about_btn_myapps).performClick();
        assertEquals("MyAppsActivity", started());
        about.findViewById(R.id.about_btn_shortcut).performClick();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT 懒人菜谱 " + MainActivity.class.getName(), shortcut());
        about.findViewById(R.id.about_btn_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void aboutButtonsHideByMarket() {
        int[] buttons = {R.id.about_btn_apps, R.id.about_btn_games, R.id.about_btn_myapps, R.id.about_btn_shortcut};
        // One visibility digit per button: 8 is View.GONE and 0 is View.VISIBLE, so "8800" hides
        // apps and games but keeps my-apps and shortcut.
        String[][] cases = {{"samsung", "8888"}, {"hiapk", "8800"}, {"waps", "0000"}};
        for (String[] c : cases) {
            PidAbout.pid = c[0];
            AboutActivity about = Robolectric.buildActivity(PidAbout.class).setup().get();
            StringBuilder seen = new StringBuilder();
            for (int id : buttons) {
                seen.append(about.findViewById(id).getVisibility());
            }
            // The pid is the failure message, naming the case that broke.
            assertEquals(c[0], c[1], seen.toString());
        }
    }

    @Test
    public void myAppsListShowsTheBundledAppsAndOpensThem() throws Exception {
        MainActivity main = TestSupport.launch();
        main.findViewById(R.id.slider_grid_myapps).performClick();
        MyAppsActivity apps = next(MyAppsActivity.class);
        ListView list = apps.findViewById(R.id.myapps_list_view);

        assertEquals(Arrays.asList("I:slider_icon_myapp", "T:下载", "T:菜谱大全", "T:家常菜一网打尽", "T:收录上千道家常菜的做法",
                "I:slider_icon_myapp", "T:打开", "T:烘焙小站", "T:在家做面包蛋糕", "T:图文教你烘焙入门"),
                describe(list));
        // Row 0's download button opens that app's APK URL.
        list.getChildAt(0).findViewById(R.id.myapps_list_item_download).performClick();
        assertEquals("android.intent.action.VIEW http://www.velnelio.example/apk/caipu.apk", started());
        apps.findViewById(R.id.myapps_btn_back).performClick();
        assertTrue(apps.isFinishing());
    }

    @Test
    public void myAppsOpensTheSdkPageOnlyWithA1OffAndANetwork() throws Exception {
        MainActivity main = TestSupport.launch();
        // With a1 false and a network, the my-apps button opens the "more" page.
        Prefs.putBoolean(app(), "a1", false);
        main.findViewById(R.id.slider_grid_myapps).performClick();
        assertEquals("sdk more", started());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the same button falls back to MyAppsActivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.slider_grid_myapps).performClick();
        assertEquals("MyAppsActivity", started());
    }

    @Test
    public void myAppsListComesFromA5OrTheBundleLessInstalledApps() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.velnelio.caipu";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // The shadow package manager now reports com.velnelio.caipu as installed, and the list
        // leaves out the bundled recipe app.
        shadowOf(app().getPackageManager()).installPackage(installed);

        // An a5 value without record markers leaves the bundled list in use, less the installed
        // app: one row, 烘焙小站.
        Prefs.putString(app(), "a5", "0123456789");
        ListView list = build();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("T:烘焙小站", describe(list.getChildAt(0)).get(2));

        // One record: fields close with #1$ to #7$ and the record with #@$; the name comes first,
        // so the list shows one row titled 汤谱.
        Prefs.putString(app(), "a5", "汤谱#1$煲汤#2$老火靓汤#3$#4$http://soup.example/a.apk#5$com.soup#6$#7$#@$");
        list = build();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("T:汤谱", describe(list.getChildAt(0)).get(2));
    }

    @Test
    public void myAppsIconsAreFetchedOrKeepThePlaceholder() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            // Only /ok.png is served, so the second row's icon request finds nothing.
            server.answers.put("/ok.png", Files.readAllBytes(Paths.get("src/main/res/drawable/photo_tomato_cut.png")));
            Prefs.putString(app(), "a5", "甲#1$a#2$b#3$" + server.url("/ok.png") + "#4$http://x.example/a.apk#5$p.a#6$#7$#@$"
                    + "乙#1$a#2$b#3$" + server.url("/missing.png") + "#4$http://x.example/b.apk#5$p.b#6$#7$#@$");
            ListView list = build();
            // The check is polled until row 0 has left the placeholder while row 1 still shows it.
            assertTrue(TestSupport.await(() -> {
                ImageView fetched = list.getAdapter().getView(0, null, list).findViewById(R.id.myapps_list_item_icon);
                ImageView failed = list.getAdapter().getView(1, null, list).findViewById(R.id.myapps_list_item_icon);
                return !"slider_icon_myapp".equals(TestSupport.drawableName(fetched.getDrawable()))
                        && "slider_icon_myapp".equals(TestSupport.drawableName(failed.getDrawable()));
            }));
            ImageView fetched = list.getAdapter().getView(0, null, list).findViewById(R.id.myapps_list_item_icon);
            // The fetched bitmap is 120 px wide.
            assertEquals(120, ((BitmapDrawable) fetched.getDrawable()).getBitmap().getWidth());
            assertNotEquals("slider_icon_myapp", TestSupport.drawableName(fetched.getDrawable()));
        }
    }

    @Test
    public void aCachedIconIsReadWithoutKeepingTheFileOpen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "http://127.0.0.1:1/cached.png";
        // getCachePath names the file the loader reads for this URL; the file is filled before the
        // loader is built, so loadDrawable finds the image there.
        Path cached = Paths.get(ImageLoader.getCachePath(app(), url));
        Files.createDirectories(cached.getParent());
        Files.copy(Paths.get("src/main/res/drawable/photo_tomato_cut.png"), cached);
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ImageLoader loader = new ImageLoader(app());
        // The first load happens before the baseline is taken, so opens made only once do not
        // count against the loop.
        assertTrue(loader.loadDrawable(url) instanceof BitmapDrawable);
        long before = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 100; i++) {
            loader.loadDrawable(url);
        }
        // A hundred cached loads must add fewer than 20 open descriptors, so a file left open on
        // each load fails the test; UnixOperatingSystemMXBean needs a Unix JVM.
        assertTrue(os.getOpenFileDescriptorCount() - before < 20);
    }

    private static ListView build() {
        // A fresh MyAppsActivity on each call, so it reads a5 and the installed packages as they
        // stand now.
        MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
        return apps.findViewById(R.id.myapps_list_view);
    }
}
