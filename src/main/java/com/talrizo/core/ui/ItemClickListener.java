/*
 * Callback for a click on an item, given its position, the item object and its view.
 */
package com.talrizo.core.ui;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(int index, Object item, View view);
}
