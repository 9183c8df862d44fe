/*
 * A list view built on PullToRefreshImpl that hides list chrome and the native overscroll glow,
 * and attaches a pull-to-refresh header. On first attach or adapter change, a header view with a
 * spinner and hint text is built once. A listener keeps the header in step with each overscroll
 * update and forwards the end of an overscroll to an optional SimpleRefreshListener. Any touch
 * cancels a pending auto-scroll task.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ListView extends PullToRefreshImpl {


	private com.talrizo.core.ui.listview.overscroll.OverscrollListener headerListener;

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs) {

		// The overridden setPullToRefreshEnable sets the touch scale to 4.0 here; the explicit
		// call below then sets it to 2.0.
		setPullToRefreshEnable(false);

		isOverscrolled();
		setOverscrollHeaderTouchScale(2.0f);
		setCacheColorHint(0x00000000);
		setDrawSelectorOnTop(false);
		setSelector(new ColorDrawable(0x00000000));
		setDivider(new ColorDrawable(0x00000000));
		setDividerHeight(0);
	}



	private void clearPressedViews() {
		// Skipped in the layout editor.
		if (isInEditMode()) return;

		// 初始化control
		if (headerListener == null) {
			// The null check builds the header only once, although both onAttachedToWindow and
			// setAdapter call this method.
			RefreshHeaderView refreshHeaderView = new RefreshHeaderView(getContext());

			// The header is 50 dp high, e.g. 100 px at density 2.0, and its content is pinned to
			// the bottom of the frame.
			int height = animateBack(50);
			headerView.setContent(refreshHeaderView, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM),
					new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
			headerListener = new PullStateListener(refreshHeaderView);
			setPullToRefreshListener(headerListener);
		}
	}

	// Converts a dp value to pixels.
	private int animateBack(int refreshHeight) {
		return (int) (getContext().getResources().getDisplayMetrics().density * refreshHeight + 0.5f);
	}



	/**
	 * Replaces the native edge glow drawables of AbsListView with transparent ones.
	 */
	public void isOverscrolled() {
		// Skipped in the layout editor.
		if (isInEditMode()) {
			return;
		}
		try {
			// The edge effect fields are looked up on AbsListView by name; if any field is missing
			// or access fails, the catch returns and the default glow stays in place.
			Class androidListView = Class.forName(AbsListView.class.getName());
			Field edgeGlowTopField = androidListView.getDeclaredField("mEdgeGlowTop");
			Field edgeGlowBottomField = androidListView.getDeclaredField("mEdgeGlowBottom");
			edgeGlowTopField.setAccessible(true);
			edgeGlowBottomField.setAccessible(true);
			Object edgeGlowTop = edgeGlowTopField.get(this);
			Object edgeGlowBottom = edgeGlowBottomField.get(this);
			// The inner fields are looked up on the runtime class of the top edge object, and that
			// class is used for both edges.
			Class edgeGlow = Class.forName(edgeGlowTop.getClass().getName());
			Field mGlow = edgeGlow.getDeclaredField("mGlow");
			mGlow.setAccessible(true);
			mGlow.set(edgeGlowTop, new ColorDrawable(0x00000000));
			mGlow.set(edgeGlowBottom, new ColorDrawable(0x00000000));
			Field mEdge = edgeGlow.getDeclaredField("mEdge");
			mEdge.setAccessible(true);
			mEdge.set(edgeGlowTop, new ColorDrawable(0x00000000));
			mEdge.set(edgeGlowBottom, new ColorDrawable(0x00000000));
		}
		catch (Exception e) {
			return;
		}
	}

	AutoScrollTask scrollTask;
	class AutoScrollTask implements Runnable {
		ListView listView;
		boolean cancelled;
		int remaining;
		int position;

		/**
		 * The task reposts itself every 250 ms until it is cancelled, remaining reaches 0, or the
		 * target row fits fully inside the list. remaining counts down only on passes where the
		 * row is on screen but clipped. With remaining = 2, it stops after two clipped passes.
		 */
		public void run() {
			ListAdapter adapter = listView.getAdapter();
			if (!cancelled && remaining > 0 && adapter != null && position <= adapter.getCount()) {
				int firstVisible = listView.getFirstVisiblePosition();
				int lastVisible = listView.getLastVisiblePosition();
				if (position >= firstVisible && position <= lastVisible) {
					View child = listView.getChildAt(position - firstVisible);
					// A fully visible target row ends the task without reposting.
					if (child.getTop() >= 0 && child.getBottom() <= listView.getHeight()) return;
					remaining--;
				}

				listView.smoothScrollToPositionFromTop(position, 0, 250);
				listView.postDelayed(this, 250);
			}
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Marking the task as cancelled makes any run already posted exit on its next pass.
		if (scrollTask != null) {
			scrollTask.cancelled = true;
			scrollTask = null;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		clearPressedViews();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		clearPressedViews();
		super.setAdapter(adapter);
	}

	@Override
	public void setPullToRefreshEnable(boolean enable) {
		super.setPullToRefreshEnable(enable);
		// The overscroll touch scale is 2.0 with refresh enabled and 4.0 without it.
		setOverscrollHeaderTouchScale(enable ? 2.0f : 4.0f);
	}

	class PullStateListener implements com.talrizo.core.ui.listview.overscroll.OverscrollListener {

		private int threshold;
		private RefreshHeaderView header;

		PullStateListener(RefreshHeaderView rhv) {
			header = rhv;
			// The release threshold equals the header height, 50 dp in pixels.
			threshold = animateBack(50);
		}

		@Override
		public int getOverscrollHeight() {
			return threshold;
		}

		@Override
		public void onOverscroll(final com.talrizo.core.ui.listview.overscroll.OverscrollHeaderLayout control, final int height, final boolean refreshing, final boolean refreshed) {
			// Header changes are posted so that they run on the view's UI thread.
			post(new Runnable() {
				@Override
				public void run() {
					// After a refresh has finished, the header is hidden. During a refresh, the
					// spinner and the loading text show. Otherwise, the hint switches to the
					// release text once the pull reaches the threshold, e.g. 120 px against 100
					// px.
					if (refreshed && !refreshing) {
						header.setVisibility(INVISIBLE);
					}else{
						header.setVisibility(VISIBLE);
						if (refreshing) {
							header.progressBar.setVisibility(VISIBLE);
							header.hintText.setText("正在加载...");
							header.hintText.requestLayout();
						}
						else {
							header.progressBar.setVisibility(GONE);
							if (height >= getOverscrollHeight()) {
								header.hintText.setText("松手刷新");
							}
							else {
								header.hintText.setText("下拉刷新");
							}
						}
					}
				}
			});
		}



		@Override
		public void onOverscrollEnd() {
			// With no listener set, the end of an overscroll does nothing.
			if (simpleListener != null) {
				simpleListener.onRefresh();
			}
		}
	}

	class RefreshHeaderView extends LinearLayout {
		ProgressBar progressBar;
		TextView hintText;

		public RefreshHeaderView(Context context) {
			super(context);

			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);

			// At density 2.0, the spinner is 32 px square and the padding is 32 >> 3 = 4 px.
			int progressHeight = animateBack(16);
			int padding = progressHeight >> 3;

			progressBar = new ProgressBar(context);
			progressBar.setMinimumWidth(progressHeight);
			progressBar.setMinimumHeight(progressHeight);
			progressBar.setVisibility(GONE);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(progressHeight, progressHeight);
			params1.rightMargin = padding;
			addView(progressBar, params1);

			hintText = new TextView(context);
			// The alpha is 255 * 60 / 100 = 153, about 60% opacity.
			hintText.setTextColor(Color.argb(0xff * 60 / 100, 0x3a, 0x3c, 0x48));
			hintText.setTextSize(14);
			hintText.setGravity(Gravity.CENTER);
			hintText.setPadding(padding, padding, padding, padding);

			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(hintText, params2);
		}
	}

	/**
	 * Called from PullStateListener.onOverscrollEnd. May be null.
	 */
	private SimpleRefreshListener simpleListener;

	public void setPullToRefreshSimpleListener(SimpleRefreshListener listener) {
		this.simpleListener = listener;
	}

	public interface SimpleRefreshListener {
		void onRefresh();
	}

}
