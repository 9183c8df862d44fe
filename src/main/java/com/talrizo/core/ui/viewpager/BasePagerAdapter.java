/*
 * Makes every held page report POSITION_NONE after notifyDataSetChanged, so the pager recreates
 * them, then POSITION_UNCHANGED once finishUpdate runs; exceptions from either step are swallowed.
 */
package com.talrizo.core.ui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class BasePagerAdapter extends PagerAdapter {
	protected int itemPosition = POSITION_UNCHANGED;
	
	@Override
	public void finishUpdate(ViewGroup container) {
		try{
			itemPosition = POSITION_UNCHANGED;
			super.finishUpdate(container);
		}catch(Exception e){
			
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return itemPosition;
	}

	@Override
	public void notifyDataSetChanged() {
		try{
			itemPosition = POSITION_NONE;
			super.notifyDataSetChanged();
		}catch(Throwable e){
			
		}
	}
	
	
}
