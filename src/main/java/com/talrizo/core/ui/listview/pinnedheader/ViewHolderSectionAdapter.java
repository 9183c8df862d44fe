/*
 * Abstract sectioned adapter, typed by header and item, that holds its rows in one untyped list.
 */
package com.talrizo.core.ui.listview.pinnedheader;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewHolderSectionAdapter<Header, Item> extends SectionedBaseAdapter {

    protected List<Object> items = new ArrayList<Object>();

}
