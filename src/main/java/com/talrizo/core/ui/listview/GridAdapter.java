/*
 * Abstract BaseAdapter base that adds no members; subclasses supply every adapter method.
 */
package com.talrizo.core.ui.listview;

import android.widget.BaseAdapter;

public abstract class GridAdapter extends BaseAdapter {
}
