/*
 * Callback for a long click on an item, given its position, item object and view, returning a
 * boolean.
 */
package com.talrizo.core.ui;

import android.view.View;

public interface ItemLongClickListener {
	boolean onItemLongClick(int index, Object item, View view);
}
