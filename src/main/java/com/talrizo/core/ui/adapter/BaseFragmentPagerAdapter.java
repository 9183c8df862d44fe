/*
 * Abstract base for fragment pager adapters; its protected constructor only passes the
 * FragmentManager to FragmentPagerAdapter.
 */
package com.talrizo.core.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
	
	protected BaseFragmentPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
}
