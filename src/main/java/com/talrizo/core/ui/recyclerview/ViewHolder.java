package com.talrizo.core.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.annotation.AnnotationUtil;

/**
 * 额外提供了一些注解的方法。
 */

public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * 构造方法
     *
     * @param itemView itemView
     */
    public ViewHolder(View itemView) {
        super(itemView);
        // Annotated fields are bound against itemView as soon as the holder is built.
        AnnotationUtil.bindView(ViewHolder.this, itemView);
    }

    /**
     * 构造方法
     *
     * @param parent   parent
     * @param layoutId layoutId
     */
    public ViewHolder(ViewGroup parent, int layoutId) {
        // The view is inflated with its parent's layout params but is not attached, as
        // RecyclerView requires.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    /**
     * 按照 id 寻找到指定的 View。
     * 请参考 {@link android.view.View#findViewById(int)}.
     *
     * @param id 子 View 的 id
     * @return 指定的 view, 如果没有找到的话，返回 null
     */
    public View findView(int id) {
        return this.itemView != null ? this.itemView.findViewById(id) : null;
    }
}
