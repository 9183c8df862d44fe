/*
 * Draws the header of the section that holds the topmost visible row over the list, and lets the
 * next section's header row push it upward. onScroll is registered as the list's own scroll
 * listener; it asks the adapter for the section, gets and measures its header view, and computes
 * headerTranslateY. dispatchDraw then paints that view clipped to a band at headerStaticTop.
 * dispatchTouchEvent sends gestures that start in the band to the header, shifted into its
 * coordinates, and keeps them from the list. Header measuring reuses widthMode from the last
 * onMeasure.
 */
package com.talrizo.core.ui.listview.pinnedheader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.UiUtil;

/**
 * A {@link ListView} that maintains a header pinned at the top of the list. The
 * pinned header can be pushed up as needed.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Width mode from the last onMeasure, reused when measuring the pinned header against this
	 * list's width.
	 */
	private int widthMode;
	private int heightMode;

	/**
	 * Listener type accepted by the setOnItemClickListener overload; it adds nothing to the
	 * platform interface.
	 */
	public abstract static class OnItemClickListener implements
			AdapterView.OnItemClickListener {
	}

	/**
	 * Adapter interface. The list adapter must implement this interface.
	 *
	 * <p>
	 * Note that if you're use {@link SectionedBaseAdapter} convenience class, you should not
	 * need to implement this interface as it is already done for you.
	 */
	public static interface PinnedHeaderAdapter {

		/**
		 * Returns the section that contains the given list position.
		 */
		int getSectionForPosition(int position, ListView listView, boolean useHeaderListview);

		int getPositionForSection(int section);

		int getCount();

		/**
		 * Returns the header view for the given section.
		 */
		View getHeaderView(int positionToShow, View view, ViewGroup parent, boolean b);

		/**
		 * onScroll uses this to find the first visible row that starts a section, whose top can
		 * push the pinned header up.
		 */
		boolean isSectionHeader(int i, ListView prl, boolean b);
	}

	/**
	 * Set by setAdapter or setPinAdapter; while null, no header is pinned.
	 */
	private PinnedHeaderAdapter pinAdapter;

	/**
	 * List position where the pinned section starts; compared on each scroll to decide whether
	 * headerView2 may be reused.
	 */
	private int headerSection = 0;
	/**
	 * Section index whose header was last measured and laid out.
	 */
	private int headerPosition = 0;

	/**
	 * Header currently pinned; null means nothing is drawn and touches go straight to the list.
	 */
	private View headerView2;
	/**
	 * Vertical offset used both when drawing the header and when mapping touches into it; equals
	 * headerStaticTop unless the header is being pushed up.
	 */
	private float headerTranslateY;

	/**
	 * Pixel y where the pinned header rests; drawing is clipped to a band one header tall starting
	 * here.
	 */
	private float headerStaticTop;

	private boolean pinHeaders = true;
	private ViewConfiguration viewConfiguration;
	long lastDownTime;
	float lastTouchY;
	/**
	 * Decided on each down event and kept for the whole gesture: true sends the gesture to the
	 * header instead of the list.
	 */
	boolean touchInHeader;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout editor preview skips setup, and the draw, touch, measure and scroll overrides
		// also return early there.
		if(isInEditMode()){
			return;
		}
		initialize(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if(isInEditMode()){
			return;
		}
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs) {
		setPullToRefreshEnable(false);

		// Registers itself so every scroll recomputes the pinned header; onScroll forwards to the
		// base class handler first.
		super.setOnScrollListener(this);
		viewConfiguration = ViewConfiguration.get(getContext());
	}

	private void layoutHeaderView(View headerView) {

		// Skips measuring when the view has not asked for layout, so reusing an unchanged header
		// on each scroll stays cheap.
		if (!headerView.isLayoutRequested() ) {
			return;
		}

		final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredWidth(), widthMode);
		final int hh;

		ViewGroup.LayoutParams params = headerView.getLayoutParams();

		// A positive fixed height is applied exactly; otherwise the header is measured to its
		// content with no limit.
		if ((params != null) && (params.height > 0)) {
			hh = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else {
			hh = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		headerView.measure(widthMeasureSpec, hh);
		headerView.layout(0, 0, headerView.getMeasuredWidth(),
				headerView.getMeasuredHeight());
	}

	@SuppressLint("NewApi")
	private View getSectionHeaderView(int section, View oldHeaderView) {
		// A new measure and layout is forced when the section changed or no view was offered for
		// reuse.
		boolean shouldLayout = (section != headerPosition)
				|| (oldHeaderView == null);

		final View headerView = pinAdapter.getHeaderView(section,
				oldHeaderView, this, true);

		if (shouldLayout) {
			layoutHeaderView(headerView);
			headerPosition = section;
		}

		return headerView;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if(isInEditMode()){
			return;
		}

		// Drawn after the children so the header sits on top of the rows.
		if (pinAdapter != null && pinHeaders
				&& headerView2 != null) {
			final int saveCount = canvas.save();
			final int translateX = 0;
			// The clip hides any part of a pushed header above the band; for example, staticTop 0,
			// height 40 and translate -15 leave only its bottom 25 pixels visible.
			canvas.clipRect(translateX, headerStaticTop, getWidth(), headerStaticTop+ headerView2.getMeasuredHeight());
			canvas.translate(translateX/*ClipRect.left*/, headerTranslateY);
			headerView2.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(isInEditMode())
			return false;
		if(headerView2!=null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				lastDownTime = System.currentTimeMillis();
				// The header spans from headerStaticTop down to its height plus the current
				// offset.
				touchInHeader = ev.getY() >= headerStaticTop && ev.getY() <= headerView2.getHeight() + headerTranslateY;

				MotionEvent evx = MotionEvent.obtain(ev);
				// Shifts a copy of the event into the header's coordinates, because the header is
				// drawn offset by headerTranslateY.
				evx.setLocation(evx.getX(), evx.getY() - headerTranslateY);
				headerView2.dispatchTouchEvent(evx);

			} else if (touchInHeader) {
				MotionEvent evx = MotionEvent.obtain(ev);
				evx.setLocation(evx.getX(), evx.getY() - headerTranslateY);
				headerView2.dispatchTouchEvent(evx);
			}
			if (touchInHeader) {
				// The header is drawn by hand rather than as a child view, so any change in it
				// only shows on the list's next draw.
				postInvalidate();
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchInHeader = false;
		}

		lastTouchY = ev.getY();

		// Gestures that began in the header are consumed here and never reach the list rows.
		boolean result = touchInHeader;

		if(!result)
			result = super.dispatchTouchEvent(ev);

		return result;
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if(isInEditMode()){
			return;
		}
		widthMode = MeasureSpec.getMode(widthMeasureSpec);
		heightMode = MeasureSpec.getMode(heightMeasureSpec);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if(isInEditMode()){
			return;
		}

		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		// With no adapter, no rows, or pinning turned off, nothing is pinned.
		if (pinAdapter == null || pinAdapter.getCount() == 0 || !pinHeaders) {
			headerView2 = null;
			headerTranslateY = headerStaticTop;
			return;
		}

		if (firstVisibleItem < getHeaderViewsCount()) {
			// a list header view still reaching the static top hides the pinned header
			boolean listHeaderVisible = true;
			if (headerStaticTop > 0) {
				listHeaderVisible = false;
				for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount && i < getHeaderViewsCount(); i++) {
					View c = getChildAt(i-firstVisibleItem);
					if (c.getBottom() >= headerStaticTop) {
						listHeaderVisible = true;
						break;
					}
				}
			}
			if (listHeaderVisible) {
				headerView2 = null;
				headerTranslateY = headerStaticTop;
				return;
			}
		}

		// Rows hidden behind the static top are skipped, so the section comes from the first row
		// whose bottom lies below it.
		int realFirstVisibleItem = firstVisibleItem;

		if (headerStaticTop > 0) {
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				View c = getChildAt(i-firstVisibleItem);
				if (c.getBottom() > headerStaticTop) {
					realFirstVisibleItem = i;
					break;
				}
			}
		}

		final int section = pinAdapter.getSectionForPosition(realFirstVisibleItem, this, true);

		final int posSection = pinAdapter.getPositionForSection(section);
		// The previous header view is offered for reuse only when the section start is unchanged.
		final View oldHeader = headerSection == posSection ? headerView2 : null;

		headerView2 = getSectionHeaderView(section, oldHeader);
		// Measures again if the adapter's view asked for layout after being reused.
		layoutHeaderView(headerView2);
		headerSection = posSection;
		headerTranslateY = headerStaticTop;

		// Only the first visible section-header row is checked. If its top lies within one header
		// height below the static top, the pinned header is pushed up so its bottom meets that
		// row; for example, staticTop 0, header 40 and row top 25 give translate -15.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if (pinAdapter.isSectionHeader(i, this, true)) {
				final View c = getChildAt(i-firstVisibleItem);
				final float cTop = c.getTop();
				final float headerHeight = headerView2.getMeasuredHeight();


				if (cTop <= headerStaticTop + headerHeight && cTop >= headerStaticTop) {
					headerTranslateY = cTop - headerHeight;
				}

				break;
			}
		}
		invalidate();
	}

	@Override
	@Deprecated
	public void setAdapter(ListAdapter adapter) {

		// Drops the previous adapter's header so a stale view is never drawn.
		headerView2 = null;
		if (adapter instanceof PinnedHeaderAdapter) {
			pinAdapter = (PinnedHeaderAdapter) adapter;
			// Any PinnedHeaderAdapter implementation is accepted and set directly.
			super.setAdapter(adapter);
		} else {
			try {
				super.setAdapter(adapter);
			} catch (Exception e) {
				;
			}
		}
	}

	public void setHeaderStaticTop(float staticTopInDp) {
		// Converts dp to pixels; the new position applies from the next scroll.
		this.headerStaticTop = UiUtil.dp2px(getContext(), staticTopInDp);
	}

	public void setHeaderStaticTopPx(float staticTop) {
		this.headerStaticTop = staticTop;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	/**
	 * Set adapter backing data for this view.
	 *
	 * @param pinAdapter
	 *            adapter backing data for this view.
	 */
	public void setPinAdapter(SectionedBaseAdapter pinAdapter) {
		headerView2 = null;

		this.pinAdapter = pinAdapter;
		super.setAdapter(pinAdapter);
	}

	/**
	 * Set whether or not to pin headers to the top of the view.
	 *
	 * @param pinHeaders
	 *            true to pin headers to the top, or false to not pin headers.
	 */
	public void setPinHeaders(boolean pinHeaders) {
		// dispatchDraw checks this flag at once, and onScroll clears the header on the next scroll
		// when it is false.
		this.pinHeaders = pinHeaders;
	}

}
