/*
 * Turns a ViewPager into an endless carousel: with more than one page, a ViewAdapter reports
 * sixteen cycles of its pages, and each raw position maps to a real page by modulo. AdapterWrapper
 * sits between the pager and the ViewAdapter: it forwards calls, records instantiated views by raw
 * position and re-centres the pager after data changes. When a scroll settles in the first or last
 * cycle, the pager jumps whole cycles inward without animation. An optional timer task steps to
 * the next page, paused while touched or while the window is hidden.
 */
package com.talrizo.core.ui.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.talrizo.core.R;
import com.talrizo.core.util.TimerUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.TimerTask;

public class LoopViewPager extends ViewPager {

	/** 封装的视图适配器，需要分页的View直接使用这个适配器 */
	public static abstract class ViewAdapter extends PagerAdapter {

		/*
		 * 计算离指定位置最近的一个position，基于当前position
		 */
		private final int getNearestPosition(int position, int currentPostion) {
			// Negative targets are treated as real page 0.
			if (position < 0) {
				position = 0;
			}
			int realCount = getRealCount();

			// Steps from the current raw position to the raw position in the same cycle that holds
			// the target, moves back one cycle if that lies ahead, and moves forward again if the
			// gap is at least half a cycle. Example with 5 pages, current 22 (real 2), target 4:
			// 22-(2-4)=24, which lies ahead so 19, and |19-22|=3 >= 2 gives 24.
			int currenPos = currentPostion - (getRealPosition(currentPostion) - position);
			if (currenPos > currentPostion) {
				currenPos -= realCount;
			}
			if (Math.abs(currenPos - currentPostion) >= (realCount >> 1)) {
				currenPos += realCount;
			}
			return currenPos;
		}

		private AdapterObserver observer;

		/** 返回该控件管理的页面数 */
		public abstract int getRealCount();

		/** 根据位置求实际页面的位置 */
		public final int getRealPosition(int position) {
			// Example: raw 23 with 5 pages is page 3; with no pages every position maps to 0, so
			// the modulo never divides by zero.
			int count = getRealCount();
			if (count == 0)
				return 0;
			return position % count;
		}

		/** 创建某一位置的页面的视图 */
		public abstract View createPage(ViewGroup container, int realPostion, int position);

		/** 销毁某一位置的页面的视图，在某个位置的页面的视图不再需要保留时，将被调用 */
		public abstract void destroyPage(ViewGroup container, int realPostion, int position, View view);

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With no real pages, the placeholder from instantiateItem is removed directly instead
			// of going to destroyPage.
			int real = getRealCount();
			if (real > 0)
				destroyPage(container, position % real, position, (View) object);
			else {
				container.removeView((View) object);
			}
		}

		@Override
		public int getCount() {
			// With two or more pages the pager sees sixteen cycles, so 5 pages give 80 raw
			// positions; with zero or one page the real count is returned unchanged.
			int real = getRealCount();
			if (real > 1)
				real = real << 4;
			return real;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int real = getRealCount();
			if (real > 0)
				return createPage(container, position % real, position);
			else {
				return new View(container.getContext());
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * In onPageSelected2 and onPageScrolled2 the real page index comes first and the raw pager
	 * position second.
	 */
	public static interface LoopPageChangeListener {

		public void onPageScrollStateChanged2(int state);

		public void onPageSelected2(int position, int position2);

		public void onPageScrolled2(int position, int rawPosition, float positionOffset, int positionOffsetPixels);
	}

	/** adapter包装，用于WeakReference */
	public static class AdapterWrapper extends PagerAdapter {

		/**
		 * The pager is held weakly; each use checks for null and skips the pageViews bookkeeping
		 * once the pager is gone.
		 */
		WeakReference<LoopViewPager> pagerRef;
		ViewAdapter adapter;
		int itemPosition = POSITION_UNCHANGED;

		LoopViewPager getPager() {
			return pagerRef != null ? pagerRef.get() : null;
		}

		AdapterWrapper(LoopViewPager pager, ViewAdapter adapter) {
			this.pagerRef = new WeakReference<LoopViewPager>(pager);
			this.adapter = adapter;

			if (this.adapter != null) {
				this.adapter.observer = new AdapterObserver() {

				};
				// The pager observes this wrapper, not the ViewAdapter, so the ViewAdapter's
				// change notices are relayed through it.
				this.adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						AdapterWrapper.this.notifyDataSetChanged();
					}
				});

			}

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// pageViews follows the pager's live pages: entries are removed here and added in
			// instantiateItem, keyed by raw position.
			adapter.destroyItem(container, position, object);
			final LoopViewPager pager = getPager();
			if (pager != null) {
				pager.pageViews.remove(position);
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			try{
				itemPosition = POSITION_UNCHANGED;
				super.finishUpdate(container);
			}catch(Exception e){
				
			}
		}

		@Override
		public int getCount() {
			return adapter != null ? adapter.getCount() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			return itemPosition;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object ret = adapter.instantiateItem(container, position);
			final LoopViewPager pager = getPager();
			if (pager != null) {
				pager.pageViews.put(position, (View) ret);
			}
			return ret;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return adapter.isViewFromObject(arg0, arg1);
		}

		@Override
		public void notifyDataSetChanged() {
			try{
				itemPosition = POSITION_NONE;
				super.notifyDataSetChanged();
				final LoopViewPager pager = getPager();
				if (pager != null) {
					// After the pager repopulates, it returns to the remembered real page through
					// the nearest raw position. If it ended at raw 0 or below, it restarts four
					// cycles in, e.g. raw 20 for 5 pages.
					pager.setCurrentItemFixed(pager.currentPosition);
					if(pager.getCurrentItem() <= 0){
						pager.setCurrentItem(adapter.getRealCount() << 2, false);
					}
				}
			}catch(Exception e){
				
			}
		}

	}

	/** 适配器的观察者 */
	public static interface AdapterObserver {

	}

	/** 循环滚动任务 */
	static class AutoLoopTask extends TimerTask {

		WeakReference<LoopViewPager> pagerRef;

		AutoLoopTask(LoopViewPager pager) {
			this.pagerRef = new WeakReference<LoopViewPager>(pager);
		}

		@Override
		public void run() {
			// Runs on the timer thread; a collected pager cancels the task, and the step is posted
			// so it runs on the view's UI thread.
			final LoopViewPager pager = pagerRef.get();
			if (pager == null) {
				cancel();
				return;
			}

			pager.post(new Runnable() {

				@Override
				public void run() {
					try {
						pager.scrollToNext(true);
					} catch (Exception e) {
					}
				}
			});

		}

	}

	/**
	 * Both startScroll overloads ignore any passed duration and use the stored one (1500 until
	 * setScrollDuration), so every page change animates for a fixed length.
	 */
	public class FixedSpeedScroller extends Scroller {

		private int duration = 1500;

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setScrollDuration(int dur) {
			duration = dur;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, duration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, this.duration);
		}
	}

	private ViewAdapter loopAdapter;

	/**
	 * Delay and period of the repeated task, kept so resumeAutoLoop can reschedule with the same
	 * timing.
	 */
	private long loopDelay;

	/**
	 * Stays true after stopAutoLoop, which only cancels the task, so touch-up and window-visible
	 * events can restart looping.
	 */
	private boolean autoLooping;

	private AutoLoopTask loopTask;

	private LoopPageChangeListener pageChangeListener;

	/** 当前选中的页 */
	private int currentPosition;

	/**
	 * Views of instantiated pages keyed by raw pager position, filled and emptied by
	 * AdapterWrapper.
	 */
	private SparseArray<View> pageViews = new SparseArray<View>();

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void stopAutoLoop() {
		if (loopTask != null) {
			loopTask.cancel();
		}
	}

	private void init(Context context, AttributeSet attrs) {
		// Page animations take 250, and the scrollToNext throttle gets the same value.
		this.setTransAnimationDuration(250);
		this.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				final ViewAdapter adapter = loopAdapter;
				// The shift is two cycles, a multiple of the real count, so the same page stays
				// shown. With 5 pages (80 raw), raw 3 becomes 13 and raw 77 becomes 67.
				if (state == ViewPager.SCROLL_STATE_IDLE && adapter != null) {
					int real = adapter.getRealCount();
					int item = getCurrentItem();
					if (item < real) {
						setCurrentItem(item + (real << 1), false);
					} else if (item > adapter.getCount() - real) {
						setCurrentItem(item - (real << 1), false);
					}
				}

				if (pageChangeListener != null && adapter != null) {
					pageChangeListener.onPageScrollStateChanged2(state);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (pageChangeListener != null && loopAdapter != null) {
					pageChangeListener.onPageScrolled2(loopAdapter.getRealPosition(position), position, offset,
							offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				final ViewAdapter adapter = loopAdapter;
				if (adapter != null) {
					int pos = adapter.getRealPosition(position);
					if (pageChangeListener != null) {
						pageChangeListener.onPageSelected2(pos, position);
					}
					// currentPosition is updated whether or not a LoopPageChangeListener is set.
					currentPosition = pos;
				}
			}
		});

		if (attrs != null) {
			try {
				// When the autoLoopDuration attribute is positive, it becomes the auto-loop delay
				// and period; any failure while reading attributes is ignored.
				TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app, 0, 0);
				int duration = a.getInt(R.styleable.app_autoLoopDuration, 0);
				if (duration > 0) {
					startAutoLoop(duration);
				}
				a.recycle();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 恢复之前开启的自动滚动
	 */
	private void resumeAutoLoop() {
		// Restarts only if looping was started; startAutoLoop then creates a fresh task with the
		// stored delay.
		if (autoLooping) {
			startAutoLoop(loopDelay);
		}
	}

	/**
	 * 获得View， 主要用来更新修改
	 * 
	 * @param index
	 * @return
	 */
	public View getPageView(int index) {
		// index is a raw pager position; the result is null for a page that is not currently
		// instantiated.
		return this.pageViews.get(index);
	}

	/**
	 * 在当前模式结构逻辑下，进行跳转
	 * 
	 * @param position
	 * @param smoothScroll
	 */
	public void setCurrentItemWrapped(int position, boolean smoothScroll) {
		// position is a real page index. With a loop adapter, the pager moves to the raw position
		// getNearestPosition picks from the current raw item; without one, position is used as-is.
		this.currentPosition = position;
		super.setCurrentItem(loopAdapter != null? loopAdapter.getNearestPosition(position, getCurrentItemReal()): position, smoothScroll);
	}

	/** 开始 */
	public void startAutoLoop(long delay) {
		// Any earlier task is cancelled and replaced, so repeated calls leave one schedule; the
		// first step comes after one delay.
		autoLooping = true;
		this.loopDelay = delay;
		if (loopTask != null) {
			loopTask.cancel();
		}
		this.loopTask = new AutoLoopTask(this);
		TimerUtil.scheduleRepeated(loopTask, delay, delay);
	}

	/** 添加一个步长，就是切换到下一页 */
	public void scrollToNext(boolean smoothScroll) {
		// Steps one raw position forward, so looping runs on past the last real page. Steps closer
		// together than scrollDuration are dropped so a running animation is not overlapped: with
		// 250, a call 200 ms after the last step is ignored.
		long now = System.currentTimeMillis();
		if (now - lastScrollTime > scrollDuration) {
			super.setCurrentItem(super.getCurrentItem() + 1, smoothScroll);
			lastScrollTime = now;
		}
	}

	private long lastScrollTime;

	/**
	 * Minimum gap between scrollToNext steps, kept equal to the page animation length by
	 * setTransAnimationDuration.
	 */
	private int scrollDuration = 500;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Auto-loop pauses while a finger is down and resumes when the gesture ends; every event
		// still goes on to ViewPager.
		switch ((event.getActionMasked())) {
		case MotionEvent.ACTION_DOWN:
			// 触摸的时候，停止自动滚动
			stopAutoLoop();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// 停止触摸的时候，恢复自动滚动
			resumeAutoLoop();
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 获得在adapter空间封闭的当前位置值， 该方法不同于getCurrentItem，其值不会等于adapter.getCount
	 * 
	 * @return
	 */
	public int getCurrentItemFixed() {
		final ViewAdapter adapter = loopAdapter;
		// Real page index of the current raw item, or 0 when no loop adapter is set.
		return adapter != null ? adapter.getRealPosition(getCurrentItemReal()) : 0;
	}

	public int getCurrentItemReal() {
		return super.getCurrentItem();
	}

	public View getCurrentPageView() {
		// getCurrentItem is not overridden, so this looks up the raw position, which is how
		// pageViews is keyed.
		return getPageView(getCurrentItem());
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			// 在窗体可见时，恢复自动滚屏
			resumeAutoLoop();
		} else {
			// 在窗体不可见时，停止自动滚屏
			stopAutoLoop();
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// A ViewAdapter is wrapped for looping; any other adapter is set as-is, with no looping.
		if (adapter instanceof LoopViewPager.ViewAdapter) {
			setLoopAdapter((LoopViewPager.ViewAdapter) adapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	/**
	 * 设置ViewPager的封闭的当前位置，该方法不同于setCurrentItem，其值是adapter可见的值
	 * 
	 * @param position
	 */
	public void setCurrentItemFixed(int position) {
		this.currentPosition = position;
		this.setCurrentItemWrapped(position, false);
	}

	/**
	 * 设置循环滚动的适配器，setAdapter传入ViewAdapter时也会调用该方法。
	 * 
	 * @param adapter
	 */
	public void setLoopAdapter(ViewAdapter adapter) {
		this.loopAdapter = adapter;
		// Views keyed by the previous adapter's raw positions are dropped before switching.
		this.pageViews.clear();
		if (loopAdapter == null) {
			// reset
			super.setAdapter(null);
		} else {
			super.setAdapter(new AdapterWrapper(this, loopAdapter));
			// Starts four cycles in, e.g. raw 20 of 80 for 5 pages, showing real page 0 with room
			// to swipe backwards.
			this.setCurrentItem(adapter.getRealCount() << 2, false);
		}
	}

	public void setLoopOnPageChangeListener(LoopPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setTransAnimationDuration(int time) {

		try {
			// Replaces ViewPager's private mScroller field with a linear FixedSpeedScroller by
			// reflection. If the field cannot be set, nothing changes, including scrollDuration.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(getContext(), new LinearInterpolator());
			mField.set(this, mScroller);
			mScroller.setScrollDuration(time);
			this.scrollDuration = time;
		} catch (Exception e) {
		}
	}

}
