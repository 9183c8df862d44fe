package com.talrizo.core.ui.viewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * @see android.support.v4.app.FragmentPagerAdapter
 *
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The fragment manager that the pages are added to.
	 */
	protected BaseFragmentPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
}
