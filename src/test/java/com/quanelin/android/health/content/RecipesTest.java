package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.RegimenGoodActivity;
import com.quanelin.android.health.activity.WebTestItem_activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Jobs;
import host.Screens;

/** Recipes (first tab's recipe tile, then the recipe list): all recipes, a search by keyword, a recipe's page. */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    /**
     * The screens load their data from the server started here, so it must be running before any
     * activity opens.
     */
    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    /** The recipe list of the page the pager shows. */
    private static ListView shownList(Activity recipes) {
        // Waits for the list to load. The shown page is taken as the first of the shown fragments.
        Screens.settle(1.5);
        Fragment page = Screens.shownFragments(recipes).get(0);
        return (ListView) page.getView().findViewById(R.id.lv_data);
    }

    private static String name(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row for the position; the name is
        // read from that row.
        return Jobs.text(list.getAdapter().getView(position, null, list), R.id.recipes_name);
    }

    @Test
    public void recipesAreListedSearchedAndOpened() throws Exception {
        // The home tab's recipe tile opens a screen whose action-bar button opens the recipe list.
        Activity cookbook = Jobs.open(R.id.btn_main_home, R.id.rl_test_two);
        Activity recipes = Jobs.tap(cookbook, R.id.actionbar_plus);
        assertTrue(recipes instanceof RegimenGoodActivity);
        ListView all = shownList(recipes);
        assertEquals("芹菜炒香干", name(all, 0));

        Jobs.type(recipes, R.id.et_regimen_good_keyword, "苦瓜");
        recipes.findViewById(R.id.btn_regimen_good_search).performClick();
        // The search result replaces the page's list, so the list is looked up again instead of
        // reusing the earlier one.
        ListView found = shownList(recipes);
        assertEquals("苦瓜炒蛋", name(found, 0));
        // Tapping the first found recipe starts its page with the recipe name as the title extra.
        found.performItemClick(null, 0, 0);
        Intent page = Screens.await(2);
        assertEquals(WebTestItem_activity.class.getName(), page.getComponent().getClassName());
        assertEquals("苦瓜炒蛋", page.getStringExtra("title"));
    }

    @Test
    public void aRecipeTypeOrASuggestedRecipeNarrowsTheList() throws Exception {
        Activity recipes = Jobs.tap(Jobs.open(R.id.btn_main_home, R.id.rl_test_two), R.id.actionbar_plus);
        Screens.settle(1.5);
        GridView types = recipes.findViewById(R.id.gv_regimen_good_types);
        assertEquals("控糖", Jobs.text(types.getAdapter().getView(1, null, types), R.id.kyun_recipe_type_name));
        // Grid position 1 is the type checked just above, and choosing it reloads the list.
        types.performItemClick(null, 1, 1);
        assertEquals("苦瓜炒蛋", name(shownList(recipes), 0));

        AutoCompleteTextView keyword = recipes.findViewById(R.id.et_regimen_good_keyword);
        keyword.requestFocus();
        keyword.setText("鱼");
        Screens.settle(1.5);
        // The suggestion row shows a number before the name, while the list shows the bare name.
        assertEquals("1: 清蒸鲈鱼", Jobs.text(keyword.getAdapter().getView(0, null, null), R.id.ky_recipe_search_item_name));
        // Parent and view are passed as null, so the listener has to go by position alone.
        keyword.getOnItemClickListener().onItemClick(null, null, 0, 0); // the user taps the suggestion
        assertEquals("清蒸鲈鱼", name(shownList(recipes), 0));
    }
}
