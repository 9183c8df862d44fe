/*
 * Abstract PagerAdapter base that gives subclasses a selectedPosition, starting at -1.
 */
package com.talrizo.core.ui.adapter;

import android.support.v4.view.PagerAdapter;

public abstract class BasePagerAdapter extends PagerAdapter {
	
	protected int selectedPosition = -1;
}
