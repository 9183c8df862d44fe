/*
 * Wraps one page of query results: the page number, the item list and whether more pages follow.
 * The constructor and setItems copy the caller's list into the object's own list, so later changes
 * to the caller's list do not show here. A null list leaves the result with an empty list.
 */
package com.talrizo.core.training.model;

import com.talrizo.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询返回结果的包装类
 *
 * @param <T> 查询结果数据的类型
 */
public class PageResult<T> extends BaseModel {

    /**
     * 是否有更多，T/F
     */
    private boolean hasMore;
    /**
     * 页码
     */
    private int pageIndex;

    /**
     * 结果列表
     */
    private List<T> items = new ArrayList<T>();

    /**
     * 空的构造方法
     */
    public PageResult(){
    }

    /**
     * @param pageIndex 页码
     * @param items     结果列表
     * @param hasMore   是否有更多结果
     */
    public PageResult(final int pageIndex, final List<T> items, final boolean hasMore) {
        super();
        this.pageIndex = pageIndex;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.hasMore = hasMore;
    }

    /**
     * Static factory that lets the item type be inferred from the list argument.
     */
    public static final <A> PageResult<A> build(final int pageIndex, final List<A> items, final boolean hasMore) {
        return new PageResult<A>(pageIndex, items, hasMore);
    }

    public List<T> getItems() {
        // Returns the internal list itself, so changes made through it change this result.
        return this.items;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public void setHasMore(final boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(final List<T> items) {
        // Clears and refills the same list object instead of replacing it, so a reference taken
        // from getItems sees the new contents.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
