/*
 * Wraps another holder's item view in a DecorView, which becomes this holder's itemView, while the
 * inner holder stays in item and the orientation in horizontal.
 */
package com.talrizo.core.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class DecorViewHolder <T extends ViewHolder> extends ViewHolder{
    /**
     * Horizontal lists keep the item's own width, or WRAP_CONTENT when it has no layout params,
     * and fill the height; vertical lists fill the width and keep the item's height.
     */
    private static DecorView wrapView(View v, boolean horizontal) {
        DecorView wrapper = new DecorView(v.getContext());
        wrapper.addView(v, horizontal ? new RelativeLayout.LayoutParams(v.getLayoutParams() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : v.getLayoutParams().width, ViewGroup.LayoutParams.MATCH_PARENT):new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, v.getLayoutParams() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : v.getLayoutParams().height));
        return wrapper;
    }

    T item;
    DecorView view;
    boolean horizontal = false;


    public DecorViewHolder(T t, boolean horizontal) {
        super(wrapView(t.itemView, horizontal));
        this.item = t;
        this.view = (DecorView)this.itemView;

        this.horizontal = horizontal;
    }
}
