package com.talrizo.core.ui.adapter;

import android.support.v4.app.FragmentPagerAdapter;

public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
	
	protected BaseFragmentPagerAdapter() {
		// The fragment manager passed up is null.
		super(null);
	}
}
