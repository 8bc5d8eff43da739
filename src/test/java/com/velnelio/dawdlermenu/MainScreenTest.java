/*
 * Robolectric tests of the main screen: the use-day count the application keeps in prefs b1 and
 * b2, the recipe grid and its new tag, the slider menu opened by the switch button and by the menu
 * and back keys, and which parts each market pid hides. PidMain lets a test build the activity as
 * another pid by swapping its Resources through TestSupport.withPid. Its static pid must be set
 * before each build.
 */
package com.velnelio.dawdlermenu;

import static com.velnelio.dawdlermenu.TestSupport.app;
import static com.velnelio.dawdlermenu.TestSupport.describe;
import static com.velnelio.dawdlermenu.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.velnelio.dawdlermenu.activity.MainActivity;
import com.velnelio.dawdlermenu.adapter.GridAdapter;
import com.velnelio.dawdlermenu.ads.AdSlot;
import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.component.SliderLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {

    /** The main screen as it is built for another market pid. */
    public static class PidMain extends MainActivity {
        static String pid;
        private Resources res;

        @Override
        public Resources getResources() {
            if (res == null) {
                // Built once per activity and cached, so every lookup in that activity sees the
                // pid that was static at its first call.
                res = TestSupport.withPid(super.getResources(), pid);
            }
            return res;
        }
    }

    @Test
    public void startCountsTheDayAndShowsTheRecipeGrid() throws Exception {
        MainActivity main = launch();

        // A first launch counts one use day: b1 holds the count and b2 the date it was last
        // counted.
        assertEquals(1, MyApplication.getUseDays());
        assertEquals(1, Prefs.getInt(app(), "b1", -1));
        assertEquals(TestSupport.today(), Prefs.getString(app(), "b2", ""));
        GridView grid = main.findViewById(R.id.main_gridview);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.addAll(describe(grid.getAdapter().getView(i, null, grid)));
        }
        // Each cell gives three entries in order: its image, its name and the new tag text.
        assertEquals(Arrays.asList("I:dish_tomato_egg", "T:番茄炒蛋", "T:新", "I:dish_braised_pork", "T:红烧肉",
                "T:新", "I:dish_cucumber", "T:拍黄瓜", "T:新"), cells);
    }

    @Test
    public void useDaysGrowOnlyOnANewDay() {
        Prefs.putInt(app(), "b1", 3);
        Prefs.putString(app(), "b2", TestSupport.today());
        // Rerunning onCreate repeats the start-up count; with b2 already today, b1 stays at 3.
        app().onCreate();
        assertEquals(3, MyApplication.getUseDays());

        // An older b2 counts one more day, from 3 to 4, and moves b2 to today.
        Prefs.putString(app(), "b2", "2000-01-01");
        app().onCreate();
        assertEquals(4, MyApplication.getUseDays());
        assertEquals(TestSupport.today(), Prefs.getString(app(), "b2", ""));
    }

    @Test
    public void onlyTheFirstTwelveCellsAreNew() {
        List<AdSlot> slots = new ArrayList<>();
        // Thirteen identical slots fill positions 0 to 12; the tag shows at 11 and is gone at 12.
        for (int i = 0; i < 13; i++) {
            slots.add(new AdSlot(app(), "菜" + i, "dish_cucumber", "cucumber_salad"));
        }
        GridAdapter adapter = new GridAdapter(app(), slots);
        assertEquals(View.VISIBLE, adapter.getView(11, null, null).findViewById(R.id.grid_item_tag_new).getVisibility());
        assertEquals(View.GONE, adapter.getView(12, null, null).findViewById(R.id.grid_item_tag_new).getVisibility());
    }

    @Test
    public void switchMenuAndBackKeysOpenAndCloseTheMenu() throws Exception {
        MainActivity main = launch();
        SliderLayout slider = main.findViewById(R.id.main_slider_layout);
        View grid = main.findViewById(R.id.main_gridview);
        ListView list = main.findViewById(R.id.slider_list_view);
        assertEquals(Arrays.asList("T:官方网站", "T:分享给好友", "T:意见反馈", "T:检查更新", "T:关于", "T:退出"),
                describe(list));

        main.findViewById(R.id.main_btn_switch).performClick();
        assertTrue(slider.isOpenState());
        // The grid is disabled while the menu is open and enabled again once it closes.
        assertFalse(grid.isEnabled());
        // Opened, the menu stays in view through a new layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        slider.computeScroll();
        slider.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // Open means scrolled left by the full width of child 0, the menu; a 300 px menu gives
        // scrollX -300.
        assertEquals(-slider.getChildAt(0).getLayoutParams().width, slider.getScrollX());
        // Each of the menu's four buttons lies inside the menu.
        View menu = slider.getChildAt(0);
        for (int id : new int[] {R.id.slider_grid_apps, R.id.slider_grid_games, R.id.slider_grid_myapps,
                R.id.slider_grid_shortcut}) {
            View button = main.findViewById(id);
            // The button's left within the menu adds its parent's left, which holds when each
            // button sits one level below child 0.
            int left = button.getLeft() + ((View) button.getParent()).getLeft();
            assertTrue(left >= 0 && button.getWidth() > 0 && left + button.getWidth() <= menu.getWidth());
        }
        main.findViewById(R.id.main_btn_switch).performClick();
        assertFalse(slider.isOpenState());
        assertTrue(grid.isEnabled());

        press(main, KeyEvent.KEYCODE_MENU);
        assertTrue(slider.isOpenState());
        press(main, KeyEvent.KEYCODE_MENU);
        assertFalse(slider.isOpenState());

        // The first back press opens the menu and shows the exit hint instead of finishing; only
        // the second press finishes.
        press(main, KeyEvent.KEYCODE_BACK);
        assertTrue(slider.isOpenState());
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        press(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void marketPidsHideTheirParts() {
        PidMain.pid = "samsung";
        // setup() runs create, start and resume, so the views reflect the pid chosen just above.
        MainActivity main = Robolectric.buildActivity(PidMain.class).setup().get();
        assertEquals(Arrays.asList("T:官方网站", "T:意见反馈", "T:检查更新", "T:关于", "T:退出"),
                describe(main.findViewById(R.id.slider_list_view)));
        // The first pid also drops the share entry from the menu list.
        assertEquals(View.GONE, main.findViewById(R.id.slider_grid_myapps).getVisibility());

        PidMain.pid = "meizu";
        main = Robolectric.buildActivity(PidMain.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.main_btn_home).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.slider_grid_ads).getVisibility());

        PidMain.pid = "HiApk";
        main = Robolectric.buildActivity(PidMain.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.slider_grid_ads).getVisibility());
        // For the third pid, pref a4 set to true brings the ads grid back on a fresh build.
        Prefs.putBoolean(app(), "a4", true);
        main = Robolectric.buildActivity(PidMain.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.slider_grid_ads).getVisibility());
    }

    private static void press(MainActivity main, int key) {
        // Both down and up are sent, so a handler on either edge sees a full press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
