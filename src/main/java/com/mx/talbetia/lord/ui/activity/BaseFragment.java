/*
 * Calls lazyLoad every time the fragment is marked visible through setUserVisibleHint and keeps
 * the latest hint in isVisible. lazyLoad can therefore run many times and may run before the view
 * exists.
 */
package com.mx.talbetia.lord.ui.activity;

import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment：页面对用户可见时才加载数据
 */
public abstract class BaseFragment extends Fragment {

	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
