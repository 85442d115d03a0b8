/*
 * Provides two recipe pages whose fragment types depend on the application-wide share-is-search
 * flag. With "yes", page 0 is RecipeSearchListFragment and page 1
 * SearchRecipeTypeListCollectFragment; with "no" they are RecipeTypeListSynthesizeFragment and
 * RecipeTypeListCollectFragment. The flag is read when each page is built, so a fragment the pager
 * already holds keeps the type chosen then. Page titles are the strings "0" and "1".
 */
package com.quanelin.android.health.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.fragment.RecipeTypeListSynthesizeFragment;
import com.quanelin.android.health.fragment.RecipeTypeListCollectFragment;
import com.quanelin.android.health.fragment.RecipeSearchListFragment;
import com.quanelin.android.health.fragment.SearchRecipeTypeListCollectFragment;
import com.quanelin.android.health.utils.DebugLog;

public class ReportPagerAdapter extends FragmentPagerAdapter {
    /**
     * Refetched on each getItem call; the field only holds it between calls.
     */
    private KYunHealthApplication application;

    public ReportPagerAdapter(FragmentManager fm) {
        super(fm);
    }

	// fragment for the given page; an unknown flag falls through to the next case
	@Override
	public Fragment getItem(int position) {
        application = KYunHealthApplication.getInstance();
        Fragment f = null;
		switch (position) {
		case 0:
            if ("yes".equals(application.getShareIsSearch())) {
                f = new RecipeSearchListFragment();
                break;
            }
            if ("no".equals(application.getShareIsSearch())) {
                f = new RecipeTypeListSynthesizeFragment();
                break;
            }
		// Case 0 reaches here only when the flag is neither "yes" nor "no"; the checks below fail
		// for the same reason, so execution carries on into default.
		case 1:
            DebugLog.logLongError("zcy",application.getShareIsSearch());
            if ("yes".equals(application.getShareIsSearch())) {
                f = new SearchRecipeTypeListCollectFragment();
                break;
            }
            if ("no".equals(application.getShareIsSearch())) {
                f = new RecipeTypeListCollectFragment();
                break;
            }
        // Reached by position 0 or 1 with any other flag, including null, or by any other
        // position; such a flag gets a bare Fragment, so a null flag at position 1 yields an empty
        // page.
        default:
            if ("yes".equals(application.getShareIsSearch())) {
                f = new RecipeSearchListFragment();
            } else if ("no".equals(application.getShareIsSearch())) {
                f = new RecipeTypeListSynthesizeFragment();
            } else {
                f = new Fragment();
            }
            break;
		}
		return f;
	}

	// number of pages
	@Override
	public int getCount() {
		// Fixed at two regardless of the flag.
		return 2;
	}
	
	// title of the given page
	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return "0";
		} else if (position == 1) {
			return "1";
		}
		return null;
	}


}
