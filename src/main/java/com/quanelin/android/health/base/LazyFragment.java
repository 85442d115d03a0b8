/*
 * Fragment base that turns visibility hints into onVisible and onInvisible calls, loads content
 * through lazyLoad whenever it becomes visible, and hands itself to the application's account
 * manager in onDestroy.
 */
package com.quanelin.android.health.base;

import android.support.v4.app.Fragment;

import com.quanelin.android.health.KYunHealthApplication;

public abstract class LazyFragment extends Fragment {

	protected boolean visible;//可见

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Nothing guards against repeat loads: unless a subclass overrides onVisible, every true
		// hint calls lazyLoad again.
		if (isVisibleToUser) {
			visible = true;
			onVisible();
		} else {
			visible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	protected abstract void lazyLoad();

	protected abstract void onInvisible();

	@Override
	public void onDestroy() {
		super.onDestroy();
		KYunHealthApplication.getAccountManager().watch(this);
	}
}
