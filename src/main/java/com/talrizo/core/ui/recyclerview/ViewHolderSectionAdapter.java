package com.talrizo.core.ui.recyclerview;

import android.graphics.Color;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 可以拥有标题的 Adapter
 */

public abstract class ViewHolderSectionAdapter<T, Header extends ViewHolder, Item extends ViewHolder>
       extends ViewHolderAdapter {

    List<Object> items = new ArrayList<>();

    private int itemCount = 0;

    private Map<Integer, SectionInfo> sectionByPosition = new HashMap<>();

    private Set<Integer> headerPositions = new HashSet<>();

    final int backgroundColor = Color.BLACK;

    /**
     * 由子类生成分组头
     * @param parent parent
     * @param viewType 分组头的类型
     * @return 由子类生成的分组头
     */
    public abstract Header createHeaderViewHolder(ViewGroup parent, int viewType);

    /**
     * 由子类绑定分组头
     * @param holder holder
     * @param section 该分组头代表的分组
     * @param pinned 是否为 "头钉住"，即最顶部处于一直显示状态
     */
    public abstract void bindHeader(Header holder, int section, boolean pinned);

    /**
     * 获取指定分组的分组头类型，默认返回 1
     *
     * @param section 该分组头对应的分组
     * @return int
     */
    public int getHeaderSpan(int section) {
        // The value is used as the header view type; headers of the same type reuse one pinned
        // holder.
        return 1;
    }

    /**
     * 获取指定的位置的分组
     * @param position 去掉列表头部数量后的位置
     * @return 该项目所在的分组
     */
    public int getSectionOf(final int position) {
        // Positions must exclude list header rows; a position missing from the map throws a
        // NullPointerException.
        return sectionByPosition.get(position).section;
    }

    static class SectionInfo {
        /**
         * The section this position is in.
         */
        int section;
    }

}
