package com.talrizo.core.ui.recyclerview;

import android.support.v7.widget.RecyclerView;

import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.ItemClickListener;
import com.talrizo.core.ui.ItemLongClickListener;

public abstract class ViewHolderAdapter<T extends ViewHolder> extends RecyclerView.Adapter<T>
        implements RecyclerViewImpl.DropSortListener {
    protected ItemClickListener clickListener;
    protected ItemLongClickListener longClickListener;

    boolean dirty = false;

    /**
     * @return adapter 总项目数
     */
    public abstract int getCount();

    /**
     * @param position position
     * @return 指定位置的项目。
     */
    public abstract Object getItem(int position);

    /**
     * 在主 UI 线程中通知该 adapter 数据发生了变化。
     */
    public void notifyDataChangedOnUi() {
        // notifyDataSetChanged has to run on the UI thread; this method lets background code call
        // it.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewHolderAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void onItemMoved(int from, int to) {
        // 空操作，由子类增加逻辑
    }

    /** {@inheritDoc} */
    @Override
    public void onDropFinished() {
        // 空操作，由子类增加逻辑
    }


    protected void onDetach() {
        // 空操作，由子类增加逻辑
    }

    /**
     * {@inheritDoc}
     * <p>
     * 返回 {@link #getCount()} 提供的数值
     *
     * @return item count int.
     */
    @Override
    public final int getItemCount() {
        // This is final so subclasses give their count through getCount only.
        return getCount();
    }
}
