/*
 * Pages a ViewPager between two goal screens: a GoalRunHandFragment at position 0 and a
 * GoalSleepHandFragment at position 1, each created new when FragmentPagerAdapter asks for it.
 */
package com.quanelin.android.health.adapter;

import android.support.v4.app.Fragment;

import com.quanelin.android.health.fragment.GoalRunHandFragment;
import com.quanelin.android.health.fragment.GoalSleepHandFragment;

public class ExerciseSleepPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	/**
	 * The page count and the tab titles both come from this array, so its order must match the
	 * cases in getItem.
	 */
	private String[] titles = { "运动目标", "睡眠目标" };

	public ExerciseSleepPagerAdapter(android.support.v4.app.FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new GoalRunHandFragment();
			break;
		case 1:
			fragment =  new GoalSleepHandFragment();
			break;
		default:
			fragment =  new GoalRunHandFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

}
