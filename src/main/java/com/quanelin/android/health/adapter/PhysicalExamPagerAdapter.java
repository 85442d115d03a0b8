/*
 * Supplies the fragments for a physical-exam pager whose page count and titles come from the
 * titles array. Page 0 is a reserve page and page 1 a notice page, both loading a web path joined
 * to the server base from the health.server system property or a built-in fallback. Page 2 is the
 * report page, and any position beyond 2 gets the same reserve page as position 0.
 */
package com.quanelin.android.health.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.quanelin.android.health.fragment.MyPhysicalExamReportFragment;
import com.quanelin.android.health.fragment.MyPhysicalExamReserveFragment;
import com.quanelin.android.health.fragment.MyPhysicalExamReserveTipsFragment;

public class PhysicalExamPagerAdapter extends FragmentPagerAdapter {
	/**
	 * One entry per page; its length sets the number of pages and each entry is that page's tab
	 * title.
	 */
	private String[] titles;

	public PhysicalExamPagerAdapter(FragmentManager fm,
                                    String[] titles) {
		super(fm);
		this.titles = titles;
	}

	// intentionally does nothing
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
	}

	// fragment for the given page
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
			case 0:
				// The property is read on each call, so a page uses whatever value is set when its
				// fragment is first built.
				fragment = MyPhysicalExamReserveFragment.newInstance(System.getProperty("health.server", "https://www.clinic-portal.example") + "/survey/self-test/itemList.html?userId=");
				break;
			case 1://注意事项
				fragment = MyPhysicalExamReserveTipsFragment.newInstance(System.getProperty("health.server", "https://www.clinic-portal.example") + "/survey/self-test/phyNotice.html?");
				break;
			case 2://检查报告
				fragment = MyPhysicalExamReportFragment.newInstance();
				break;
			default:
				// Reached for position 3 or higher, which only happens when titles has more than
				// three entries.
				fragment = MyPhysicalExamReserveFragment.newInstance(System.getProperty("health.server", "https://www.clinic-portal.example") + "/survey/self-test/itemList.html?userId=");
				break;
		}
		return fragment;
	}

	// number of pages
	@Override
	public int getCount() {
		return titles.length;
	}

	// title of the given page
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
