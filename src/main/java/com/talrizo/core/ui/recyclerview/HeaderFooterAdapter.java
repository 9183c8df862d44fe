/*
 * Wraps an inner RecyclerView adapter so that position 0 always shows a header ViewGroup and the
 * last position always shows a footer ViewGroup, with inner items shifted by one in between. Each
 * created holder, header and footer included, is wrapped in a DecorViewHolder together with the
 * stretch flag. Binding unwraps that holder before delegating to the inner adapter. When the inner
 * adapter is a ViewHolderAdapter, its item click and long-click listeners are attached to each
 * bound row and report inner positions.
 */
package com.talrizo.core.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * HeaderFooterAdapter
 * 给原生的 recyclerview 添加 header 和 footer 的功能。
 */

class HeaderFooterAdapter extends RecyclerView.Adapter {
    /** Header viewType */
    final int headerViewType = 0x3fffff9a;

    /** Footer viewType */
    final int footerViewType = 0x3fffff99;

    RecyclerView.Adapter<ViewHolder> innerAdapter;

    ViewGroup headerView;
    ViewGroup footerView;

    /**
     * Cached holders. The header and the footer each get one holder, which is reused on every
     * create call for their view type.
     */
    ViewHolder headerHolder;
    ViewHolder footerHolder;

    /**
     * Passed to every DecorViewHolder created here.
     */
    boolean stretch;

    /**
     * 构造方法
     *
     * @param innerAdapter 原生的 Adapter
     * @param header       Header View
     * @param footer       Footer View
     * @param stretch      stretch
     */
    public HeaderFooterAdapter(RecyclerView.Adapter<ViewHolder> innerAdapter,
                               ViewGroup header, ViewGroup footer, boolean stretch) {
        this.innerAdapter = innerAdapter;
        this.headerView = header;
        this.footerView = footer;
        this.stretch = stretch;
    }

    private ViewHolder obtainHeaderHolder(ViewGroup root) {
        ViewHolder result = this.headerHolder;
        if (result == null) {
            result = new ViewHolder(this.headerView) {};
            this.headerHolder = result;
        }
        // The header view may already sit in a parent from an earlier create. Detaching it lets
        // RecyclerView add it again, since ViewGroup.addView rejects a child that already has a
        // parent.
        if (this.headerView.getParent() != null) {
            ((ViewGroup) this.headerView.getParent()).removeView(this.headerView);
        }
        return result;
    }

    private ViewHolder obtainFooterHolder(ViewGroup root) {
        ViewHolder result = this.footerHolder;
        if (result == null) {
            result = new ViewHolder(this.footerView) {};
            this.footerHolder = result;
        }
        if (this.footerView.getParent() != null) {
            ((ViewGroup) this.footerView.getParent()).removeView(this.footerView);
        }
        return result;
    }

    public ViewHolder createWrappedViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        if (viewType == this.headerViewType) {
            vh = obtainHeaderHolder(parent);
        } else if (viewType == this.footerViewType) {
            vh = obtainFooterHolder(parent);
        } else if(parent.isInEditMode()){
            vh = new ViewHolder(new View(parent.getContext()));
        }else {
            vh = innerAdapter.onCreateViewHolder(parent, viewType);
        }

        return new DecorViewHolder<>(vh, this.stretch);
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (innerAdapter != null) {
            itemCount = innerAdapter.getItemCount();
        }

        // Two slots are always added, one for the header and one for the footer, even when the
        // inner adapter is null or empty. For example, 5 inner items give 7 positions, with the
        // header at 0 and the footer at 6.
        itemCount += 2;

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return this.headerViewType;
        }
        if (position == getItemCount() - 1) {
            return this.footerViewType;
        }
        // Inner positions are offset by one to make room for the header.
        return innerAdapter.getItemViewType(position - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header and footer have nothing to bind.
        if (position == 0 || position == getItemCount() - 1) {
            return;
        }
        final int innerPosition = position - 1;
        // Holders from createWrappedViewHolder are DecorViewHolder wrappers. The inner adapter
        // expects the holder it created, so the wrapped item is taken out.
        final ViewHolder vh
                = (holder instanceof DecorViewHolder ? ((DecorViewHolder) holder).item : (ViewHolder) holder);

        if (innerAdapter instanceof ViewHolderAdapter) {
            final ViewHolderAdapter adapter = (ViewHolderAdapter) innerAdapter;
            if (adapter.clickListener != null) {
                // The listeners capture innerPosition as it is at bind time. They report a new
                // position only after the row is bound again.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.clickListener.onItemClick(innerPosition, adapter.getItem(innerPosition), holder.itemView);
                    }
                });
            }
            if (adapter.longClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return adapter.longClickListener.onItemLongClick(innerPosition, adapter.getItem(innerPosition), holder.itemView);
                    }
                });
            }
        }
        // Delegates with the unwrapped holder and the shifted position.
        innerAdapter.onBindViewHolder(vh, innerPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWrappedViewHolder(parent, viewType);
    }
}
