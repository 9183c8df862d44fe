/*
 * Resizes a panel's height between a collapsed height and its measured full height as the user
 * drags vertically, and fades a second view in step with that height. onInterceptMove changes the
 * layout height directly during a scroll and records recent MOVE events. dispatchCancel then reads
 * those events to detect a fling, or else compares the distance travelled with dragThreshold, and
 * calls animateTo to settle at one end. Sliding stays disabled until measureHeight stores a
 * nonzero expanded height. While an animation runs, moves are consumed and canIntercept returns
 * false.
 */
package com.talrizo.osyg.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.talrizo.core.ui.anim.AnimationEndListener;
import com.talrizo.core.ui.layout.FakeLayout;
import com.talrizo.core.ui.recyclerview.RecyclerViewImpl;
import com.talrizo.core.ui.webview.WebView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class SlidingPanelController implements FakeLayout.OnLayoutListener, RecyclerViewImpl.PreHandleEventListener, WebView.PreHandleEventListener {

	/**
	 * Weak references, so every access checks for a cleared reference.
	 */
	WeakReference<View> panelRef;
	WeakReference<View> fadeRef;
	WeakReference<View> contentRef;

	/**
	 * End aimed at by the last animateTo; dispatchCancel uses it to choose its distance rule.
	 */
	private boolean expandTarget;
	/**
	 * Copies of recent MOVE events, newest added first, capped at 10.
	 */
	LinkedList<MotionEvent> touchHistory = new LinkedList();
	Animation animation;

	private int collapsedHeight;

	private int dragThreshold;

	/**
	 * Set by measureHeight; zero until the panel has been laid out.
	 */
	private int expandedHeight;

	/**
	 * Animates the layout height from the current height to expandedHeight (expand) or
	 * collapsedHeight over 200 ms. Example: start 300, expanded 600, interpolatedTime 0.5 gives
	 * 450.
	 */
	private void animateTo(final boolean expand) {
		if(animation != null){
			animation.cancel();
		}

		if(!canSlide()){
			return;
		}
		View panel = null;
		if(panelRef != null) {
			panel = panelRef.get();
		}
		final View fade = this.fadeRef == null ? null : this.fadeRef.get();

		if(panel != null) {
			panel.clearAnimation();

			this.expandTarget = expand;
			final int startHeight = panel.getHeight();
			final View panelCopy = panel;
			final View fadeCopy = fade;
			animation = new Animation(){
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					int newHeight = (int) (expand ? (startHeight + (expandedHeight - startHeight) * interpolatedTime) : (startHeight - (startHeight - collapsedHeight) * interpolatedTime));

					panelCopy.getLayoutParams().height = newHeight;
					panelCopy.requestLayout();

					if(fadeCopy != null){
						if(fadeCopy.getVisibility() != View.VISIBLE){
							fadeCopy.setVisibility(View.VISIBLE);
						}
						float oldAlpha = fadeCopy.getAlpha();
						// Alpha only moves one way within an animation: collapsing raises it
						// toward interpolatedTime, and expanding lowers it toward 1 -
						// interpolatedTime.
						float newAlpha = !expand ? Math.max(oldAlpha, interpolatedTime) : Math.min(1 - interpolatedTime, oldAlpha);
						fadeCopy.setAlpha(Math.min(1.0f, Math.max(0.0f, newAlpha)));

					}

				}
			};
			animation.setAnimationListener(new AnimationEndListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the field makes canIntercept and onInterceptMove act on input
					// again.
					SlidingPanelController.this.animation = null;
					try{
						View v = contentRef.get();
						if(v != null){
							v.requestLayout();
						}
					}catch(Exception ex){}

					// Once fully expanded, the fade view is hidden.
					if(fadeCopy != null && expand){
						fadeCopy.setVisibility(View.GONE);
					}

				}
			});
			animation.setDuration(200);
			animation.setInterpolator(new DecelerateInterpolator());
			panel.startAnimation(animation);
		}
	}

	/**
	 * True only after measureHeight has stored a positive height.
	 */
	private boolean canSlide() {
		return expandedHeight > 0 && expandedHeight > 0 && expandedHeight > 0;
	}

	/**
	 * Takes the laid-out height as expandedHeight and pins the layout params to that pixel value,
	 * so onInterceptMove adds dy2 to a real height rather than to a match_parent or wrap_content
	 * constant.
	 */
	private void measureHeight(){
		View panel = this.panelRef != null ? this.panelRef.get() : null;
		if(panel != null) {
			if (panel.getHeight() != 0) {
				expandedHeight = panel.getHeight();
				if(panel.getHeight() != panel.getLayoutParams().height){
					panel.getLayoutParams().height = panel.getHeight();
					panel.requestLayout();
				}
			} else {
				// not laid out yet, try again later
				panel.postDelayed(new Runnable(){
					@Override
					public void run() {
						measureHeight();
					}
				}, 250);
			}
		}
	}


	/**
	 * Sorts the history newest first. With three or more events it needs an upward step, two steps
	 * in the same direction, and under 100 ms across them. Example: rawY 500, 470, 440 at 0, 30,
	 * 60 ms gives -30, a positive product and 60 ms, so true. With exactly two events it needs an
	 * upward step within 80 ms.
	 */
	private boolean isFlingUp(){
		Collections.sort(touchHistory, new Comparator(){

			public int compareByTime(MotionEvent lhs, MotionEvent rhs) {
				return (rhs.getEventTime() < lhs.getEventTime() ? -1 : (rhs.getEventTime() == lhs.getEventTime() ? 0 : 1));
			}

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByTime((MotionEvent)lhs, (MotionEvent)rhs);
			}
		});
		if(touchHistory.size() >= 3){
			MotionEvent last = touchHistory.get(0);
			MotionEvent pre = touchHistory.get(1);
			MotionEvent pre2 = touchHistory.get(2);
			boolean upFlag = last.getRawY() - pre.getRawY() < 0;
			boolean flingFlag = (last.getRawY() - pre.getRawY()) * (pre.getRawY() - pre2.getRawY()) > 0;
			boolean fastFlag = last.getEventTime() - pre2.getEventTime() < 100;

			return upFlag && flingFlag && fastFlag;
		}else if(touchHistory.size() == 2){
			MotionEvent last = touchHistory.get(0);
			MotionEvent pre = touchHistory.get(1);
			return last.getRawY() - pre.getRawY() < 0 && last.getEventTime() - pre.getEventTime() < 80;
		}else{
			return false;
		}

	}

	/**
	 * Mirror of isFlingUp for rawY increasing.
	 */
	private boolean isFlingDown(){
		Collections.sort(touchHistory, new Comparator(){

			public int compareByTime(MotionEvent lhs, MotionEvent rhs) {
				return (rhs.getEventTime() < lhs.getEventTime() ? -1 : (rhs.getEventTime() == lhs.getEventTime() ? 0 : 1));
			}

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByTime((MotionEvent)lhs, (MotionEvent)rhs);
			}
		});
		if(touchHistory.size() >= 3){
			MotionEvent last = touchHistory.get(0);
			MotionEvent pre = touchHistory.get(1);
			MotionEvent pre2 = touchHistory.get(2);
			boolean upFlag = last.getRawY() - pre.getRawY() > 0;
			boolean flingFlag = (last.getRawY() - pre.getRawY()) * (pre.getRawY() - pre2.getRawY()) > 0;
			boolean fastFlag = last.getEventTime() - pre2.getEventTime() < 100;

			return upFlag && flingFlag && fastFlag;
		}else if(touchHistory.size() == 2){
			MotionEvent last = touchHistory.get(0);
			MotionEvent pre = touchHistory.get(1);
			return last.getRawY() - pre.getRawY() > 0 && last.getEventTime() - pre.getEventTime() < 80;
		}else{
			return false;
		}

	}

	/**
	 * Ends a drag. A fling up collapses and a fling down expands. Otherwise it uses distance: with
	 * collapsed 100, threshold 50 and expandTarget false, height 130 collapses (30 <= 50) and
	 * height 200 expands.
	 */
	@Override
	public void dispatchCancel(MotionEvent event){
		if(animation != null){
			return;
		}

		if(!canSlide()){
			return;
		}
		View panel = null;
		if(this.panelRef != null) {
			panel = this.panelRef.get();
		}

		if(panel != null) {
			boolean flingUp = isFlingUp();
			if(!flingUp) {
				boolean flingDown = isFlingDown();
				if(!flingDown){
					int currentHeight = panel.getHeight();
					boolean ret = expandTarget ? expandedHeight - currentHeight >= dragThreshold : currentHeight - collapsedHeight <= dragThreshold;
					if(ret){
						animateTo(false);
					}else{
						animateTo(true);
					}
				}else{
					// fling down
					animateTo(true);
				}
			}else{
				// fling up
				animateTo(false);
			}
		}


		// Only reached past the early returns.
		touchHistory.clear();
	}

	/**
	 * Must run before sliding works; measurement may finish later through the retry.
	 */
	public void setup(View panel, View fadeView, int collapsedHeight, int dragThreshold) {
		this.panelRef = new WeakReference(panel);
		this.fadeRef = new WeakReference(fadeView);
		this.collapsedHeight = collapsedHeight;
		this.dragThreshold = dragThreshold;
		measureHeight();
	}

	public void attachToWebView(WebView wv) {
		wv.setPreHandleEventListener(this);
	}

	@Override
	public boolean allowLayout() {
		return this.canIntercept();
	}


	/**
	 * Positive dy2 grows the panel, clamped to the range between the two heights. Example: layout
	 * 300, dy2 40, collapsed 100, expanded 600 gives 340 and alpha 1 - 240/500 = 0.52. Returning
	 * true consumes the move.
	 */
	@Override
	public boolean onInterceptMove(MotionEvent me, float dy, float dy2, float totalDy, float totalDy2, boolean isScrolling, boolean navBarVisible) {
		if(animation != null){
			return true;
		}

		if(!canSlide()){
			return false;
		}
		View panel = null;
		if(panelRef != null) {
			panel = panelRef.get();
		}
		final View fade = this.fadeRef == null ? null : this.fadeRef.get();

		if(panel != null) {
			// Already at full height and still dragging in the growing direction, so the move is
			// not consumed.
			if(isScrolling && panel.getHeight() == expandedHeight && dy2 > 0){
				// panel is fully expanded and cannot grow further
				return false;
			}
			if (isScrolling && (panel.getHeight() > collapsedHeight || panel.getHeight() == collapsedHeight && dy2 > 0)) {
				int height = panel.getLayoutParams().height;
				int newHeight = (int) (height + dy2);
				newHeight = Math.min(expandedHeight, Math.max(newHeight, collapsedHeight));

				if(newHeight != height) {
					if(panel.getAnimation() != null){
						panel.clearAnimation();
					}
					panel.getLayoutParams().height = newHeight;
					panel.requestLayout();

					if(fade != null){
						// update alpha
						fade.setAlpha(Math.min(1.0f, Math.max(0.0f, 1 - ((float)newHeight-collapsedHeight) / (expandedHeight - collapsedHeight))));
					}

					if(me.getActionMasked() == MotionEvent.ACTION_MOVE) {
						touchHistory.addFirst(MotionEvent.obtain(me));
						if (touchHistory.size() > 10) {
							touchHistory.removeLast();
						}
					}
				}
				// Consumed even when clamping left the height unchanged.
				return true;
			}else if(!isScrolling && (panel.getHeight() == expandedHeight && totalDy2 > dragThreshold && dy2 < 0)){
				// slide up => collapse
				animateTo(false);
			}
		}
		return false;
	}

	/**
	 * Allowed only when sliding is off or the layout height rests at or beyond either end; false
	 * while the height is strictly between them or an animation runs.
	 */
	@Override
	public boolean canIntercept() {
		if(animation != null){
			return false;
		}
		View panel = null;
		if(panelRef != null) {
			panel = panelRef.get();
		}
		int height = (panel != null) ? panel.getLayoutParams().height : 0;
		return !canSlide() || (height <= this.collapsedHeight || height >= this.expandedHeight);
	}

	/**
	 * Clearing the field immediately lets canIntercept return true again.
	 */
	public void cancelAnimation(){
		try {
			if (animation != null) {
				animation.cancel();
				animation = null;
			}
		}catch(Exception ex){}
	}
}
