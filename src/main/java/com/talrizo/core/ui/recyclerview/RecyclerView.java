/*
 * Extends RecyclerViewPinnerHeader with a pull-to-refresh loading indicator, spacer views sized
 * from XML attributes, and optional centering of the focused child. initAttributes reads the
 * orientation, spacer heights and extra layouts at construction. onAdapterSet rebuilds the
 * spacers, and both it and onAttachedToWindow install the loading indicator once through
 * animateBack. FooterController turns pull progress into indicator state on the UI thread and
 * forwards onRefresh to the RefreshListener. computeScroll drives a Scroller toward the focused
 * view's center when focusInCenter is set, and PositionScroller repeats smoothScrollToPosition
 * until its target is fully on screen, its retries run out or a touch cancels it.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrizo.core.AppResources;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class RecyclerView extends RecyclerViewPinnerHeader {

    /**
     * Created at the end of initAttributes only outside edit mode; computeScroll returns in edit
     * mode before using it. Its LinearInterpolator gives constant speed, and its positions count
     * from 0 at each start, which is why scrollOffset is kept.
     */
    Scroller scroller;

    /**
     * FooterController.onRefresh forwards to the instance set by setPullToRefreshSimpleListener.
     */
    public interface RefreshListener  {
        void onRefresh();
    }

    /**
     * setScrollListener adapts this to the support OnScrollListener, passing this view rather than
     * the base-class reference.
     */
    public  interface   ScrollListener{
        public  void onScrollStateChanged2(RecyclerView recyclerView, int newState);
        public  void onScrolled2(RecyclerView recyclerView, int dx, int dy);
    }

    /**
     * Null until animateBack first runs outside edit mode; the null check there keeps the footer
     * from being installed twice.
     */
    private RecyclerViewImpl.PullToRefreshListener footerController;

    /**
     * Rounds dp to pixels by adding 0.5 before truncating: at density 1.5, dp(16) is 24.5, which
     * becomes 24.
     */
    private int  dp(int i){
        return  (int) (getContext().getResources().getDisplayMetrics().density * i + 0.5f);
    }

    /**
     * Centered horizontal row of a progress spinner and a text label; FooterController toggles the
     * spinner and rewrites the label.
     */
    class LoadingFooter extends LinearLayout {
        ProgressBar progressBar;
        TextView label;

        public LoadingFooter(Context context) {
            super(context);
            setOrientation(HORIZONTAL);

            setGravity(Gravity.CENTER);
            // The spinner is 16dp square and the gap is one eighth of that; at density 2 this
            // gives 32 px and 4 px. The gap serves both as the spinner's right margin and as the
            // label padding.
            int size = dp(16);
            int gap = size >> 3;
            progressBar = new ProgressBar(context);
            progressBar.setMinimumWidth(size);
            progressBar.setMinimumHeight(size);
            // Hidden until FooterController sees a refresh in progress.
            progressBar.setVisibility(GONE);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);
            llp.rightMargin = gap;
            addView(progressBar, llp);

            label = new TextView(context);
            // Alpha 255 * 0.6 = 153.0, which truncates to 153, so the text is about 60% opaque.
            label.setTextColor(Color.argb((int) (255 * 0.6), 58, 60, 72));
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            label.setGravity(Gravity.CENTER);

            label.setPadding(gap, gap, gap, gap);
            addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Bridges the pull-to-refresh callbacks to the LoadingFooter and to simpleListener; the
     * threshold it reports is 50dp.
     */
    class FooterController implements RecyclerViewImpl.PullToRefreshListener {

        private LoadingFooter footerView;
        private int threshold;


        FooterController(LoadingFooter footerView) {
            this.footerView = footerView;
            threshold = dp(50);
        }

        @Override
        public int getRefreshHeight() {
            return threshold;
        }



        @Override
        public void onHeaderScroll(FooterLayout view, final int scrollY, final boolean isRefreshing, final boolean isReleasing) {
            // The changes are posted to this view's message queue, so they run on the UI thread
            // after the callback returns, in the order they were queued.
            post(new Runnable() {
                @Override
                public void run() {
                    // Horizontal lists never show the indicator.
                    if (horizontal) {
                        footerView.setVisibility(GONE);
                        return;
                    }
                    // While springing back without a refresh, the footer keeps its space but is
                    // not drawn.
                    if (isReleasing && !isRefreshing) {
                        footerView.setVisibility(INVISIBLE);
                        return;
                    }
                    footerView.setVisibility(VISIBLE);
                    if (isRefreshing) {
                        footerView.progressBar.setVisibility(VISIBLE);
                        footerView.label.setText("正在加载...");
                        footerView.label.requestLayout();
                    } else {
                        footerView.progressBar.setVisibility(GONE);
                        // Picks the release prompt once the pull reaches the threshold: with a 100
                        // px threshold (50dp at density 2), scrollY 120 gives the release text and
                        // 80 gives the pull text.
                        footerView.label.setText(scrollY >= getRefreshHeight() ? "松手刷新" : "下拉刷新");
                    }
                }
            });

        }

        @Override
        public void onRefresh() {
            // With no listener set, the refresh callback is dropped.
            if (simpleListener != null) {
                simpleListener.onRefresh();
            }

        }
    }

    private RefreshListener simpleListener;

    /**
     * Detaches every recorded placeholder from its parent, then builds fresh spacers from the
     * three height lists. Each rebuild appends the new views to placeholderViews.
     */
    private void isFooterShown() {
        for (View view : placeholderViews) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(view);
            }
        }
        for (Integer v : staticTopHeights) {
            addAboveHeaderPlaceholder(v);
        }
        for (Integer integer : followUpTopHeights) {
            addBelowHeaderPlaceholder(integer);
        }
        for (Integer integer : followUpBottomHeights) {
            addAboveFooterPlaceholder(integer);
        }
    }

    /**
     * Puts a LoadingFooter into the inherited header, 24dp tall and anchored to the bottom, and
     * registers its controller as the pull-to-refresh listener. This is skipped in edit mode and
     * after the first install.
     */
    private void animateBack() {
        if(isInEditMode()) {
            return;
        }

        if (footerController == null) {
            LoadingFooter v = new LoadingFooter(getContext());
            header.setContent(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(24), Gravity.BOTTOM));
            footerController = new FooterController(v);
            setPullToRefreshListener(footerController);
        }
    }

    public RecyclerView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }


    // Replaces the edge glow drawables with transparent ones via reflection; failures are ignored.
    public  void    isHeaderShown(){
        // The fields are looked up on AbsListView and read from this instance. The first exception
        // stops the method and leaves any earlier replacements in place. The edge-effect class is
        // taken from the top object, and its fields are set on both top and bottom.
        if(isInEditMode()) {
            return;
        }
        try {
            Class<?> absListViewClass = Class.forName(AbsListView.class.getName());
            Field edgeGlowTop = absListViewClass.getDeclaredField("mEdgeGlowTop");
            Field edgeGlowBottom = absListViewClass.getDeclaredField("mEdgeGlowBottom");
            edgeGlowTop.setAccessible(true);
            edgeGlowBottom.setAccessible(true);
            Object top = edgeGlowTop.get(this);
            Object bottom = edgeGlowBottom.get(this);
            Class<?> edgeEffectClass = Class.forName(top.getClass().getName());
            Field glowField = edgeEffectClass.getDeclaredField("mGlow");
            glowField.setAccessible(true);
            glowField.set(top, new ColorDrawable(0x00000000));
            glowField.set(bottom, new ColorDrawable(0x00000000));
            Field edgeField = edgeEffectClass.getDeclaredField("mEdge");
            edgeField.setAccessible(true);
            edgeField.set(top, new ColorDrawable(0x00000000));
            edgeField.set(bottom, new ColorDrawable(0x00000000));
        } catch (Exception e) {
        }
    }

    /**
     * Runs from every constructor after the superclass is built. It turns pull-to-refresh off and
     * bounds on, clears the edge glow, then applies XML attributes. Height attributes only fill
     * the lists, and their spacers are built when an adapter is set; layout attributes are added
     * at once.
     */
    private void initAttributes(Context context, AttributeSet attrs) {


        setPullToRefreshEnable(false);
        setBoundsEnable(true);

        isHeaderShown();

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app);

            // A value of 1 means horizontal; any other value, including a missing attribute, sets
            // vertical.
            horizontal = ta.getInt(AppResources.Styleable.app_orientation, 0) == 1;

            // Each attribute read sits in its own try, so one failing read does not stop the rest;
            // zero or negative heights are skipped.
            try {
                int v = (int) ta.getDimension(AppResources.Styleable.app_staticTopHeight, 0);
                if (v > 0) {
                    staticTopHeights.add(v);
                }
            } catch (Exception e) {
            }
            try {
                int v = (int) ta.getDimension(AppResources.Styleable.app_followUpTopHeight, 0);
                if (v > 0) {
                    followUpTopHeights.add(v);
                }
            } catch (Exception e) {
            }
            {
                // A resource id of 0 means the attribute is absent, so nothing is added.
                int resId = ta.getResourceId(AppResources.Styleable.app_headerViewAboveRefreshHeader, 0);
                if (resId != 0) {
                    try {
                        addAboveHeaderLayout(resId);
                    } catch (Exception e) {
                    }
                }
            }
            {
                int resId = ta.getResourceId(AppResources.Styleable.app_headerView, 0);
                if (resId != 0) {
                    try {
                        addBelowHeaderLayout(resId);
                    } catch (Exception e) {
                    }
                }
            }
            {
                int resId = ta.getResourceId(AppResources.Styleable.app_footerView, 0);
                if (resId != 0) {
                    try {
                        addAboveFooterLayout(resId);
                    } catch (Exception e) {
                    }
                }
            }
            try {
                int v = (int) ta.getDimension(AppResources.Styleable.app_followUpBottomHeight, 0);
                if (v > 0) {
                    followUpBottomHeights.add(v);
                }
            } catch (Exception e) {
            }

            // Recycled only after the last read, because reading from a recycled TypedArray
            // throws.
            ta.recycle();
        }

        // In edit mode an empty adapter is set, and the method returns before the scroller is
        // created.
        if(isInEditMode()) {
            setAdapter(new UselessPlaceHolderViewAdapter());
        }

        if(isInEditMode()) {
            return;
        }

        scroller = new Scroller(getContext(), new LinearInterpolator());
    }

    /**
     * Pixel heights for spacers above the header views; isFooterShown turns each one into a spacer
     * whenever an adapter is set.
     */
    List<Integer> staticTopHeights = new LinkedList<Integer>();

    /**
     * Pixel heights for spacers placed below the header views.
     */
    List<Integer> followUpTopHeights = new LinkedList<Integer>();

    /**
     * Pixel heights for spacers placed above the footer views.
     */
    List<Integer> followUpBottomHeights = new LinkedList<Integer>();



    /**
     * Replaces any earlier listener; null turns forwarding off.
     */
    public void setPullToRefreshSimpleListener(RefreshListener l) {
        this.simpleListener = l;
    }


    /**
     * Reports zero items, returns null from createItemViewHolder and binds nothing; initAttributes
     * installs it in edit mode.
     */
    public static final class UselessPlaceHolderViewAdapter extends ViewHolderAdapter {
        public com.talrizo.core.ui.recyclerview.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        public void bindItemViewHolder(com.talrizo.core.ui.recyclerview.ViewHolder holder, int position) {
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            // Bridges the support-library callbacks to the package's create and bind pair, casting
            // to this package's ViewHolder.
            bindItemViewHolder((com.talrizo.core.ui.recyclerview.ViewHolder) holder, position);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }

    /**
     * Every spacer made by the three add...Placeholder methods, kept so that isFooterShown can
     * detach them.
     */
    List<View> placeholderViews = new LinkedList<View>();

    /**
     * The spacer is a FrameLayout holding an empty View h pixels long along the scroll axis and 0
     * across: h = 40 gives 40x0 when horizontal and 0x40 when vertical.
     */
    public View addAboveHeaderPlaceholder(int h) {
        FrameLayout view = new FrameLayout(getContext());
        view.addView(new View(getContext()), horizontal ? new FrameLayout.LayoutParams(h, 0) : new FrameLayout.LayoutParams(0, h));
        addAboveHeaderView(view);
        placeholderViews.add(view);
        return view;
    }

    /**
     * Builds the same spacer, placed below the header views.
     */
    public View addBelowHeaderPlaceholder(int h) {
        FrameLayout view = new FrameLayout(getContext());
        view.addView(new View(getContext()), horizontal ? new FrameLayout.LayoutParams(h, 0) : new FrameLayout.LayoutParams(0, h));
        addBelowHeaderView(view);
        placeholderViews.add(view);
        return view;
    }

    /**
     * Builds the same spacer, placed above the footer views.
     */
    public View addAboveFooterPlaceholder(int h) {
        FrameLayout view = new FrameLayout(getContext());
        view.addView(new View(getContext()), horizontal ? new FrameLayout.LayoutParams(h, 0) : new FrameLayout.LayoutParams(0, h));
        addAboveFooterView(view);
        placeholderViews.add(view);
        return view;
    }

    /**
     * Scroller position already applied through scrollBy. Each frame scrolls by the difference
     * from the current position, and the value resets to 0 when a new scroll starts.
     */
    int         scrollOffset;
    /**
     * Sums getLeft up the parent chain down to the direct child of parent: a view at left 10
     * inside an item at left 200 gives 210. If the chain reaches a non-View parent first, that
     * level adds 0.
     */
    private static   int horizontalOffset(View parent, View child) {
        if (child.getParent() == parent) {
            return child.getLeft();
        }
        else if (child.getParent() instanceof View) {
            return child.getLeft() + horizontalOffset(parent, (View)child.getParent());
        }
        else {
            return 0;
        }
    }
    /**
     * Vertical counterpart of horizontalOffset, summing getTop instead.
     */
    private static   int verticalOffset(View parent, View child) {
        if (child.getParent() == parent) {
            return child.getTop();
        }
        else if (child.getParent() instanceof View) {
            return child.getTop() + verticalOffset(parent, (View)child.getParent());
        }
        else {
            return 0;
        }
    }

    /**
     * When focusInCenter is on and a view has focus, each frame applies one step of any running
     * scroll. It then restarts the scroller from 0 with the distance between the focused view's
     * center and this view's center.
     */
    @Override
    public void computeScroll() {
        if(isInEditMode()) {
            return;
        }

        super.computeScroll();
        if(!focusInCenter) {
            return;
        }
        if (horizontal) {
            int scrollX;
            View view = findFocus();

            if (view != null) {

                int o = horizontalOffset(this, view);
                // Example: o = 100, view width 200, list width 1080. Then (100 + 300) >> 1 = 200,
                // minus 540 gives delta -340, and scrolling by -340 moves the item 340 px right
                // onto the center.
                int delta = ((o + (o + view.getWidth())) >> 1) - (getWidth() >> 1);
                scrollX = 0;
                // A zero delta means the view is already centered, so no new scroll starts.
                if (delta != scrollX) {
                    if (scroller.computeScrollOffset()) {
                        int pos = scroller.getCurrX();
                        scrollBy(pos - scrollOffset, 0);
                        scrollOffset = pos;
                    }
                    scrollOffset = 0;
                    scroller.startScroll(scrollX, 0, delta, 0);
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                super.computeScroll();
                return;
            }
            // With no focused view, only a scroll already in flight is finished, stopping once the
            // scroller reports it is done.
            if (!scroller.computeScrollOffset()) {
                return;
            }

            int pos = scroller.getCurrX();
            scrollBy(pos - scrollOffset, 0);
            scrollOffset = pos;
        }
        else {
            int scrollX;
            View view = findFocus();

            if (view != null) {

                int o = verticalOffset(this, view);
                // Same centering on the vertical axis, using top and height.
                int delta = ((o + (o + view.getHeight())) >> 1) - (getHeight() >> 1);
                scrollX = 0;
                if (delta != scrollX) {
                    if (scroller.computeScrollOffset()) {
                        int pos = scroller.getCurrY();
                        scrollBy(0, pos - scrollOffset);
                        scrollOffset = pos;
                    }
                    scrollOffset = 0;
                    // The vertical delta goes into dy, and the x arguments stay 0.
                    scroller.startScroll(scrollX, 0, 0, delta);
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                super.computeScroll();
                return;
            }
            if (!scroller.computeScrollOffset()) {
                return;
            }

            int pos = scroller.getCurrY();
            scrollBy(0, pos - scrollOffset);
            scrollOffset = pos;
        }

        // Keeps frames coming while the scroller is still running.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * The pending PositionScroller, cleared on any touch.
     */
    PositionScroller positionScroller;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch event marks a pending PositionScroller cancelled, so it stops reposting and
        // the user's scrolling is not fought.
        if (positionScroller != null) {
            positionScroller.cancelled = true;
            positionScroller = null;
        }
        return super.dispatchTouchEvent(event);
    }

    class PositionScroller implements Runnable {
        int position;
        boolean cancelled;
        int retries = 2;

        @Override
        public void run() {
            Adapter adapter = getAdapter();
            // Stops when cancelled, when out of retries, when there is no adapter, or when
            // position exceeds the item count.
            if (!cancelled && retries > 0 && adapter != null && position <= adapter.getItemCount()) {
                int first = getFirstVisiblePosition();
                int last = getLastVisiblePosition();
                // When the target is on screen, its child index is position - first; for example,
                // position 12 with first 10 is child 2. If that child lies fully inside 0..height,
                // the run ends.
                if (position >= first && position <= last) {
                    View v = getChildAt(position - first);
                    if (v.getTop() >= 0 && v.getBottom() <= getHeight()) {
                        return;
                    }
                    // retries drops only when the target is visible but clipped, so there are at
                    // most two such rounds. While the target is off screen, the loop keeps
                    // scrolling every 250 ms until it appears or is cancelled.
                    retries--;
                }
                smoothScrollToPosition(position);
                postDelayed(this, 250L);
            }
        }
    }

    /**
     * Cancels any pending scroller and posts a new one for i, which runs on the next pass of the
     * message loop.
     */
    public void updateItemVisibility(int i) {
        if (positionScroller != null) {
            positionScroller.cancelled = true;
        }
        positionScroller = new PositionScroller();
        positionScroller.position = i;
        postDelayed(positionScroller, 0L);
    }

    @Override
    public View findFocus() {
        // Schedules another animation frame on every call. Because computeScroll calls findFocus,
        // computeScroll keeps running every frame while focusInCenter is on.
        ViewCompat.postInvalidateOnAnimation(this);
        return super.findFocus();
    }

    @Override
    protected void onAdapterSet(Adapter adapter) {
        isFooterShown();
        animateBack();
    }

    @Override
    protected void onAttachedToWindow() {
        // Also installs the footer here; the null check in animateBack turns a second call into a
        // no-op.
        super.onAttachedToWindow();
        animateBack();
    }

    /**
     * Off by default; when on, computeScroll centers the focused view.
     */
    boolean focusInCenter = false;

    public void setFocusInCenter(boolean focusInCenter) {
        this.focusInCenter = focusInCenter;
    }


    /**
     * Each call adds another listener, and none are removed; passing null adds a listener that
     * does nothing.
     */
    public void setScrollListener(final ScrollListener l) {
        super.addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                if(l!=null){
                    l.onScrollStateChanged2(RecyclerView.this, newState);
                }
            }

            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy){
                if(l!=null){
                    l.onScrolled2(RecyclerView.this, dx, dy);
                }
            }
        });
    }

}
