/*
 * Abstract BaseAdapter with package-private loading and refreshing flags, both false at start,
 * that also implements PullToRefreshImpl.OnDragSortListener.
 */
package com.talrizo.core.ui.adapter;

import android.widget.BaseAdapter;

import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;

public abstract class ViewHolderAdapter<T> extends BaseAdapter implements PullToRefreshImpl.OnDragSortListener {

	boolean loading = false;
	boolean refreshing = false;

	public ViewHolderAdapter() {
		super();
	}
}
