package com.talrizo.core.ui.listview.pinnedheader;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.widget.BaseAdapter;

/**
 * Convenience {@link BaseAdapter} that offers a simpler API to work with
 * headers.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter {
	
	/**
	 * Mapping from a section to the corresponding position in the list.
	 */
	private SparseArray<Integer> sectionToPosition = new SparseArray<Integer>();

	/**
	 * Mapping from a list position to the corresponding section.
	 */
	private SparseArray<Integer> positionToSection = new SparseArray<Integer>();

	/**
	 * Cache from section to its item count.
	 */
	private SparseArray<Integer> sectionToCount = new SparseArray<Integer>();
	
	/** Count number of items. */
	private static int sItemCount;
	
	/** Count number of sections. */
	private static int sSectionCount;

	/**
	 * Last looked-up section and position; -1 means nothing cached.
	 */
	private int cachedSection = -1;
	private int cachedPosition = -1;

	@SuppressLint("UseSparseArrays")
	public SectionedBaseAdapter() {
	}

}
