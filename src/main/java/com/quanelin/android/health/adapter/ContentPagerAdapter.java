/*
 * Supplies a two-page pager of collected content: page 0 is a CollectRecipeFragment titled 菜谱 and
 * page 1 a CollectedArticleFragment titled 文章. The page count and page titles both come from the
 * titles array, so they stay in step.
 */
package com.quanelin.android.health.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.fragment.CollectRecipeFragment;
import com.quanelin.android.health.fragment.CollectedArticleFragment;

public class ContentPagerAdapter extends FragmentPagerAdapter {
    private String[] titles = new String[]{"菜谱", "文章"};
    private KYunHealthApplication app;

    public ContentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        app = KYunHealthApplication.getInstance();
        switch (position) {
            case 0:
                fragment = new CollectRecipeFragment();
                break;
            case 1:
                fragment = new CollectedArticleFragment();
                break;
            // Any position other than 0 or 1 falls back to the recipe page.
            default:
                fragment = new CollectRecipeFragment();
        }
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
