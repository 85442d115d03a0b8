/*
 * Pager adapter that creates one ConsultFragment per news type and titles each page with the
 * type's name. It keeps the fragments in a map keyed by position, which callers reach through
 * getFragmentAt.
 */
package com.quanelin.android.health.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.quanelin.android.health.entity.NewsTypeEntity;
import com.quanelin.android.health.fragment.ConsultFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsTypePagerAdapter extends FragmentPagerAdapter {
	private List<NewsTypeEntity> newsTypes = new ArrayList<NewsTypeEntity>();
	/**
	 * Filled both by getItem and by instantiateItem. getFragmentAt returns null for any position
	 * not yet instantiated.
	 */
	private Map<Integer, ConsultFragment> fragments = new HashMap<Integer, ConsultFragment>();
	public NewsTypePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public void setNewsTypes(List<NewsTypeEntity> newsTypes) {
		// Keeps the caller's list by reference. A null list makes getCount return 0.
		this.newsTypes = newsTypes;
		notifyDataSetChanged();
	}
	
	public void setNewsType(NewsTypeEntity newsType) {
		// Clears the current list in place, which is the caller's list if one was set through
		// setNewsTypes.
		newsTypes.clear();
		newsTypes.add(newsType);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
		// this position yet.
		ConsultFragment fragment = ConsultFragment.newInstance(newsTypes.get(position).getType());
		fragments.put(position, fragment);
		return fragment;
	}
	
	public ConsultFragment getFragmentAt(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return newsTypes == null ? 0 : newsTypes.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return newsTypes.get(position).getName();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass may return a fragment restored by the FragmentManager without calling
		// getItem, so the map is updated here as well.
		Object object = super.instantiateItem(container, position);
		if (object instanceof ConsultFragment) {
			fragments.put(position, (ConsultFragment) object);
		}
		return object;
	};
	
	/**
	 * 什么也不做，不销毁已创建的页面。
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
