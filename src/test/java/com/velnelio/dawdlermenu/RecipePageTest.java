/*
 * Checks the recipe page that is built when a grid item on the launcher activity is tapped. open()
 * launches MainActivity, clicks a position and builds the StepActivity that the click started.
 * Pages are compared through describe(), which flattens the step layout into "T:" texts and "I:"
 * drawable names. The ad test uses no activity: for each pairing of the "a2" pref and network
 * type, it fills a fresh container with StepPanel.populate.
 */
package com.velnelio.dawdlermenu;

import static com.velnelio.dawdlermenu.TestSupport.app;
import static com.velnelio.dawdlermenu.TestSupport.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.velnelio.dawdlermenu.activity.MainActivity;
import com.velnelio.dawdlermenu.activity.StepActivity;
import com.velnelio.dawdlermenu.ads.AdSlot;
import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.ads.StepPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RecipePageTest extends TestSupport {
    /**
     * The first recipe's expected describe() output, split in three so the ad test can put "T:AD"
     * after the materials, after step 5 and after the steps.
     */
    private static final List<String> HEAD = Arrays.asList("T:番茄炒蛋", "I:photo_tomato_egg",
            "T:材料", "T:番茄2个，鸡蛋3个，葱1根，盐、白糖少许。");
    private static final List<String> STEPS = Arrays.asList("T:做法",
            "I:step_01", "T:番茄洗净切成小块。", "I:photo_tomato_cut",
            "I:step_02", "T:鸡蛋打散，加少许盐搅匀。",
            "I:step_03", "T:热锅下油，倒入蛋液炒至凝固盛出。",
            "I:step_04", "T:锅中再放少许油，下番茄翻炒出汁。",
            "I:step_05", "T:倒入炒好的鸡蛋，加白糖和盐翻匀。",
            "I:step_06", "T:撒上葱花即可出锅。");
    private static final List<String> TAIL = Arrays.asList("T:注意事项", "T:番茄炒出汁后再放鸡蛋，汤汁更浓。",
            "T:声明：菜谱仅供参考，火候与口味请按自家习惯调整。");

    /**
     * Each call launches a fresh MainActivity, clicks the grid item at position, passing the
     * position as its id too, and builds the StepActivity that this click started.
     */
    private StepActivity open(int position) throws Exception {
        MainActivity main = TestSupport.launch();
        GridView grid = main.findViewById(R.id.main_gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return TestSupport.next(StepActivity.class);
    }

    @Test
    public void tappingARecipeShowsItsWholePage() throws Exception {
        StepActivity page = open(0);

        List<String> expected = new ArrayList<>(HEAD);
        expected.addAll(STEPS);
        expected.addAll(TAIL);
        assertEquals(expected, describe(page.findViewById(R.id.step_linear_layout)));

        // The back button must finish the page.
        page.findViewById(R.id.step_btn_back).performClick();
        assertTrue(page.isFinishing());

        // Each later page, its ad slot too, is built in its own activity.
        Prefs.putInt(app(), "a2", 1);
        // Opening position 1 first means the checked page is not the first StepActivity built in
        // this test; with a2=1 it gets the slot after the materials.
        open(1);
        StepActivity later = open(2);
        LinearLayout content = later.findViewById(R.id.step_linear_layout);
        assertTrue(describe(content).contains("T:AD"));
        // Every child, the ad label included, must carry the later activity as its context, not an
        // earlier page's or the application's.
        for (int i = 0; i < content.getChildCount(); i++) {
            assertSame(later, content.getChildAt(i).getContext());
        }
    }

    @Test
    public void aRecipeWithoutImageOrAttentionLeavesThemOut() throws Exception {
        StepActivity page = open(2);

        // Position 2 has no photo after the title and no attention section, so the disclaimer
        // follows the last step directly.
        assertEquals(Arrays.asList("T:拍黄瓜", "T:材料", "T:黄瓜2根，蒜3瓣，香醋、生抽、香油、盐适量。", "T:做法",
                "I:step_01", "T:黄瓜洗净，用刀拍裂后切段。", "I:step_02", "T:蒜切末，和香醋、生抽、香油、盐调成汁。",
                "I:step_03", "T:把调味汁浇在黄瓜上拌匀即可。", "T:声明：菜谱仅供参考，火候与口味请按自家习惯调整。"),
                describe(page.findViewById(R.id.step_linear_layout)));
    }

    @Test
    public void adSlotsFollowA2AndWifi() {
        // {a2, Wi-Fi (1) or mobile (0), slot after the materials, after step 5, after the steps}
        int[][] cases = {{0, 1, 0, 0, 0}, {0, 0, 0, 0, 0}, {1, 1, 1, 0, 0}, {1, 0, 1, 0, 0},
                {3, 1, 1, 1, 1}, {3, 0, 1, 0, 0}};
        // The first recipe from R.string.main_steps, loaded once and reused for every case.
        StepPanel recipe = AdSlot.loadDetails(app(),
                (AdSlot) AdSlot.parseItems(app(), app().getString(R.string.main_steps)).get(0));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Traced: a2=0 gives no slot; a2=1 gives only the slot after the materials, Wi-Fi or not;
        // a2=3 gives all three on Wi-Fi but only the first on mobile.
        for (int[] c : cases) {
            Prefs.putInt(app(), "a2", c[0]);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    c[1] == 1 ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                    NetworkInfo.State.CONNECTED));
            // A new container per case keeps earlier cases' slots out of the comparison.
            LinearLayout container = new LinearLayout(app());
            StepPanel.populate(app(), container, recipe);

            List<String> expected = new ArrayList<>(HEAD);
            expected.addAll(c[2] == 1 ? Arrays.asList("T:AD") : Arrays.<String>asList());
            // STEPS[0..12) ends with step 5's text, so the middle slot falls before I:step_06.
            expected.addAll(STEPS.subList(0, 12));
            expected.addAll(c[3] == 1 ? Arrays.asList("T:AD") : Arrays.<String>asList());
            expected.addAll(STEPS.subList(12, STEPS.size()));
            expected.addAll(c[4] == 1 ? Arrays.asList("T:AD") : Arrays.<String>asList());
            expected.addAll(TAIL);
            assertEquals("a2=" + c[0] + " wifi=" + c[1], expected, describe(container));
        }
    }
}
