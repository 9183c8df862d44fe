/*
 * Adds a footer with a loading indicator under a RecyclerView and asks a LoadTrigger for the next
 * page when the user scrolls to the end or taps the footer. LoadMoreFooter sets the list's scroll
 * listener and runs loadMore, which shows the footer, sets loading and hands a LoadCallback to the
 * trigger; the callback's result is applied on the UI thread. Four flags carry state between
 * calls: loading blocks overlapping loads, loadFailed stops automatic retries, loadMoreEnabled
 * ends paging, and lastItemCount remembers the adapter size after the last load.
 */
package com.talrizo.core.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talrizo.core.AppResources;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.recyclerview.RecyclerView;

import java.lang.ref.WeakReference;

public class LoadMoreHelper {

    public static interface LoadCallback {
        void onResult(boolean hasData, boolean hasMore);
    }

    public static interface LoadTrigger {
        void load(RecyclerView rv, LoadCallback callback);
    }

    public static LoadMoreFooter attachLoadMore(RecyclerView rv, int maxItemNumber, LoadTrigger loadTrigger) {
        return new LoadMoreFooter(rv, maxItemNumber, loadTrigger);
    }

    public static class LoadMoreFooter {
        /**
         * Weak references, so the helper does not keep the list or footer alive; once either is
         * collected, loadMore does nothing.
         */
        private WeakReference<RecyclerView> recyclerView;
        private WeakReference<View> footerView;
        private LoadTrigger loader;
        private long lastItemCount;
        private boolean loading;
        private boolean loadFailed;
        private boolean loadMoreEnabled = true;

        public LoadMoreFooter(final RecyclerView rv, final int maxItemNumber, LoadTrigger l) {
            recyclerView = new WeakReference<RecyclerView>(rv);
            loader = l;
            FrameLayout footer = new FrameLayout(rv.getContext());
            final View footerView = LayoutInflater.from(rv.getContext()).inflate(AppResources.LayoutRes2.common_loading_item, rv.getBelowFooter(), false);
            this.footerView = new WeakReference<View>(footerView);
            footer.addView(footerView);
            rv.addBelowFooterView(footer);
            footerView.setVisibility(View.GONE);
            rv.setScrollListener(new RecyclerView.ScrollListener() {
                @Override
                public void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled2(RecyclerView rv, int dx, int dy) {
                    if (LoadMoreFooter.this.loadFailed) {
                        // 不自动重试
                        return;
                    }
                    int lastVisibleItemPosition = rv.getLastVisiblePosition();
                    int totalItemCount = rv.getAdapter().getItemCount();
                    // Waits until the last visible position reaches the last content row, e.g.
                    // with 23 items of which 1 is a footer, position 21 or beyond.
                    if (lastVisibleItemPosition < totalItemCount - rv.getFooterViewsCount() - 1) {
                        return;
                    }

                    if(!LoadMoreFooter.this.loadMoreEnabled){
                        return;
                    }

                    // A list with fewer rows than maxItemNumber plus headers and footers may be a
                    // short page: if it has not shrunk since the last load, it needs content and a
                    // last child crossing the bottom edge, so a list that fits on screen loads
                    // nothing. A full-sized or shrunken list loads right away.
                    if (totalItemCount < maxItemNumber + rv.getHeaderViewsCount() + rv.getFooterViewsCount()) {
                        if (rv.getAdapter() == null) {
                            return;
                        }
                        if (totalItemCount >= LoadMoreFooter.this.lastItemCount) {
                            boolean hasData = totalItemCount - rv.getHeaderViewsCount() - rv.getFooterViewsCount() > 0;
                            if(!hasData){
                                return;
                            }
                            View lastChild = rv.getChildAt(rv.getChildCount() - 1);
                            if (lastChild == null || lastChild.getTop() <= 0 || lastChild.getTop() > rv.getHeight() || lastChild.getBottom() < rv.getHeight()) {
                                return;
                            }
                        }
                    }

                    loadMore();
                }
            });
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
        }

        private void loadMore(){
            if(loading) {
                return;
            }
            final RecyclerView rv = recyclerView.get();
            final View footerView = LoadMoreFooter.this.footerView.get();
            if (rv == null || footerView == null) {
                return;
            }
            if(!loadMoreEnabled){
                return;
            }
            if (rv.getAdapter().getItemCount() != 1) {
                footerView.setVisibility(View.VISIBLE);
                footerView.findViewById(AppResources.IdRes.more_progress).setVisibility(View.VISIBLE);
            }

            // Set before calling the trigger, so scrolls during the request return at the top of
            // loadMore.
            loading = true;

            loader.load(rv, new LoadCallback() {
                public void onResult(final boolean hasData, final boolean hasMore) {
                    MainThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rv.getAdapter() != null) {
                                // The adapter size after the load becomes the baseline for the
                                // shrink check in the scroll listener.
                                lastItemCount = rv.getAdapter().getItemCount();
                            }
                            loading = false;
                            loadFailed = false;
                            // With data, hasMore decides whether paging continues, and the footer
                            // is hidden once it stops. Without data only the progress bar is
                            // hidden and loadFailed is set: the footer itself stays as it was,
                            // scrolling no longer loads, and a tap on the footer retries because
                            // loadMore does not check loadFailed.
                            if (hasData) {
                                loadMoreEnabled = hasMore;
                                if (!loadMoreEnabled && footerView.getVisibility() != View.GONE) {
                                    footerView.setVisibility(View.GONE);
                                }
                            } else {
                                footerView.findViewById(AppResources.IdRes.more_progress).setVisibility(View.GONE);
                                loadFailed = true;
                            }
                        }
                    });
                }
            });

        }

        public void setLoadMoreEnabled(boolean loadMoreEnabled) {
            this.loadMoreEnabled = loadMoreEnabled;
            // Disabling also clears loading and loadFailed and hides the footer on the main
            // thread; enabling again only sets the flag and leaves the footer as it is.
            if (!loadMoreEnabled) {
                loading = false;
                loadFailed = false;
                final View v = footerView.get();
                if(v != null){
                    MainThread.post2(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }


}
