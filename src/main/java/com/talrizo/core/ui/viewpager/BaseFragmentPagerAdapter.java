package com.talrizo.core.ui.viewpager;

import android.support.v4.app.FragmentPagerAdapter;

/**
 * @see android.support.v4.app.FragmentPagerAdapter
 *
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The fragment manager passed to the superclass is null.
	 */
	protected BaseFragmentPagerAdapter() {
		super(null);
	}
}
