/*
 * Draws a horizontally scrollable line chart in which item 0 sits at an anchor and higher indexes
 * run leftwards, one itemWidth apart. onDraw maps the scroll position to item indexes, builds line
 * and fill paths from the adapter's items, shrinks dots and fades label colors with distance from
 * the anchor, and records the item under the anchor as currentIndex. Gestures move the scroll
 * within [-(count-1)*itemWidth, 0], and computeScroll snaps the selected item onto the anchor.
 * Selection and settling reach the drag listener through posted runnables.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrizo.core.AppResources;
import com.talrizo.core.util.UiUtil;

import java.util.LinkedList;
import java.util.List;

// 从右向左
public class ChartViewFromEnd3 extends View implements GestureDetector.OnGestureListener {
	/**
	 * Refreshed from getWidth and getHeight at the start of each onDraw, so methods reading them
	 * before the first draw see 0.
	 */
	int viewWidth ;
	int viewHeight ;
	
	/**
	 * Spacing between items in pixels; it is used as a divisor and modulus while drawing, so it
	 * must not be 0.
	 */
	int itemWidth ; 
    int itemMinHeight ;
    /**
     * Taken from the dot bitmap's width divided by screen density, else 3dp; it also trims the top
     * of the value scale and raises the indicator.
     */
    int dotRadius ;
    
    Drawable dotDrawable ;
    Drawable fadeDrawable ;
    
    // 编辑模式下使用的示例数据
    ChartAdapter adapter = new ChartAdapter() {
        @Override
        public int getCount() {
            // Outside the layout editor the count is 0, so until setAdapter is called onDraw
            // returns before drawing anything.
            return ChartViewFromEnd3.this.isInEditMode() ? 100 : 0;
        }

        @Override
        public ChartItem createItem(int pp) {
            ChartItem item = new ChartItem();
            item.mainValue = (float) (Math.random() * 5.0 + 120.0);
            item.value = (float) (Math.random() * 1.0 + 30.0);
            item.label = "" + pp;
            return item;
        }
    };
    
    Path fillPath = new Path() ;
    Path linePath = new Path() ;

	Paint linePaint = new Paint();
	Paint textPaint = new Paint() ;
    
    int toColor = Color.WHITE ;
    int fromColor = Color.WHITE ;

    AnchorCalculator anchorCalculator = new AnchorCalculator() ;
    
    int textHeight = 40 ;
    int textGapExtra = 0 ;
    
    /**
     * Content x of item 0 at scroll 0, and the screen x where the selected item comes to rest;
     * computed by anchorCalculator on the first draw where it comes out positive.
     */
    int anchorOffset ;
    
    int itemCount ;

    GestureDetector gestureDetector ;
    
    Scroller scroller ;

    /**
     * Index of the column that was within half an itemWidth of the anchor on the last draw;
     * selectedX holds its content x.
     */
    int currentIndex ;
    float selectedX ;
    View indicatorView ;

    public ChartViewFromEnd3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChartViewFromEnd3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Scrolls so the selected item lands on the anchor, then posts settleRunnable. Example:
     * selectedX 540, scrollX -60 and anchorOffset 540 give targetX 480 and offset 60, a one-second
     * scroll back to 0. Nothing happens until a draw has set selectedX.
     */
    private void snapToSelected() {
    	if(this.hasDrawn) {
    		int targetX = getScrollX() + anchorOffset ;
    		int offset = (int)(selectedX - (targetX)) ;
    		if(offset!=0) {
    			int startX = getScrollX() ;
    			int duration = 1000 ;
                scroller.startScroll(startX, 0, offset, 0, duration);
                ViewCompat.postInvalidateOnAnimation(this);

                // Drops a settle callback still pending from an earlier call before the new one is
                // posted.
                removeCallbacks(settleRunnable);
    		}
    		post(settleRunnable);
    	}
    }

	/**
	 * For the current index with a listener set, the listener fills the indicator's text and unit
	 * views, a true return re-lays the indicator out, and it is drawn with its bottom 2*dotRadius
	 * above the point. Otherwise item.text is split on newlines and stacked above y, spaced as in
	 * drawTextLines.
	 */
	private void drawItemLabel(Canvas canvas, ChartItem item, int position, float x, float y) {
    	if(position==currentIndex && textIndicatorListener!=null) {
    		if(this.textIndicatorListener.onIndicatorSelected(this, (TextView)indicatorView.findViewById(AppResources.IdRes.text), (TextView)indicatorView.findViewById(AppResources.IdRes.unit), item, position)) {
    			measureView(this.indicatorView);
    		}
			if(indicatorView!=null) {
	    		canvas.save(); 
	            canvas.translate(x-anchorOffset, y-indicatorView.getHeight() - this.dotRadius*2) ;
	            indicatorView.draw(canvas);
	            canvas.restore();
			}
    	} else {
    		String[] ll = item.text!=null?item.text.split("\n"):null;
            if(ll!=null && ll.length>0) {
    	    	float thh = this.textPaint.getFontMetrics().descent - this.textPaint.getFontMetrics().ascent ;
    	    	float gap = (this.textHeight - this.textGapExtra - thh * ll.length) / (ll.length + 1) ;
    			for(int i=0 ; i<ll.length ; i++) {
    				canvas.drawText(ll[i], x, y - (ll.length - i) * gap - (ll.length - 1 - i) * thh - this.textPaint.getFontMetrics().descent, this.textPaint);
    			}
            }
    		
    	}
	}

    /**
     * Stacks the lines of t in the textHeight band at the view bottom, with equal gaps. Example:
     * textHeight 90, textGapExtra 0, line height 30 and two lines give gap (90 - 60) / 3 = 10, so
     * the second line's descent ends 10px above the bottom and the first line's ends 50px above
     * it.
     */
    private void drawTextLines(Canvas canvas, String t, float x) {
        String[] ll = t!=null?t.split("\n"):null;
        if(ll!=null && ll.length>0) {
	    	float thh = this.textPaint.getFontMetrics().descent - this.textPaint.getFontMetrics().ascent ;
	    	float gap = (this.textHeight - this.textGapExtra - thh * ll.length) / (ll.length + 1) ;
			for(int i=0 ; i<ll.length ; i++) {
				canvas.drawText(ll[i], x, this.viewHeight - (ll.length - i) * gap - (ll.length - 1 - i) * thh - this.textPaint.getFontMetrics().descent, this.textPaint);
			}
        }
	}
    
	/**
	 * Measuring unconstrained gives the view its wrap size, and laying it out at the origin lets
	 * draw be called on it directly.
	 */
	private void measureView(View v){
		v.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
		v.layout(0,0, v.getMeasuredWidth(), v.getMeasuredHeight()); 
	}

    private boolean isValidIndex(int index) {
    	return index>=0 && index < this.itemCount ;
    }

    /**
     * Maps item.value through adapter range 0 onto the item area: min lands on getItemMaxY and max
     * lands itemMinHeight + dotRadius below the area's top. A flat range puts points at
     * mid-height, an inverted one itemMinHeight above the bottom. Example: height 300,
     * itemMinHeight 20, dotRadius 10, range 30 to 31, value 30.5 give 270 * 0.5 = 135px above
     * getItemMaxY.
     */
    public float getValueY(ChartItem item) {
    	float value = item.value ;
    	float itemMaxY = getItemMaxY() ;
    	ValueRange range = adapter.getRange(0) ;
    	if(range.max == range.min) {
    		return itemMaxY - ((int)getItemHeight() >> 1) ;
    	} else if(range.max<=range.min) {
    		return itemMaxY - this.itemMinHeight ;
    	} else { 
        	return itemMaxY - (getItemHeight() - this.itemMinHeight - dotRadius) * (value - range.min) / (range.max - range.min) ;
    	}
    }
    
    public void init(Context context, AttributeSet attrs) {
        try {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch(Throwable t) {
			this.setLayerType(View.LAYER_TYPE_NONE, null);
		}
        
		TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app);

        itemMinHeight = UiUtil.dp2px(context, 7) ;
        textHeight = UiUtil.dp2px(context, 30);
        linePaint.setAntiAlias(true);
        linePaint.setDither(false);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(UiUtil.dp2px(context, 1)) ;
        
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(UiUtil.dp2px(context, 10));
        textPaint.setAntiAlias(true);
        
        itemWidth = UiUtil.dp2px(getContext(), 80);

        // The app_drawable and app_dotBitmap attributes choose the fill fade and the dot, with
        // built-in defaults when they are unset.
        fadeDrawable = getResources().getDrawable(a.getResourceId(AppResources.Styleable.app_drawable, AppResources.DrawableRes.chart_fade_red));
        dotDrawable = getResources().getDrawable(a.getResourceId(AppResources.Styleable.app_dotBitmap, AppResources.DrawableRes.chart_circle_2)) ;
        if(dotDrawable instanceof BitmapDrawable && ((BitmapDrawable)dotDrawable).getBitmap()!=null && getResources().getDisplayMetrics().density > 0) {
        	// The bitmap width in density-independent pixels serves as a pixel radius: a 30px
        	// bitmap at density 3 gives 10.
        	dotRadius = (int) (((BitmapDrawable)dotDrawable).getBitmap().getWidth() / getResources().getDisplayMetrics().density);
        } else {
        	dotRadius  = UiUtil.dp2px(context, 3);
        }
        
        scroller = new Scroller(context) ;

        // 在XML编辑模式下的特殊初始化步骤
        if (isInEditMode()) {
            setAdapter(adapter);
        }
        
        this.indicatorView = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.chart_text_indicator, null) ;
        a.recycle();

    }

    @Override
    public void computeScroll() {
    	// While a fling or snap runs, each frame applies the scroller position; once it stops and
    	// no touch is active, snapToSelected aligns the current item and posts the settle
    	// callback.
    	if(scroller.computeScrollOffset()) {
    		int x = scroller.getCurrX() ;
    		scrollTo(x, 0) ;
    		ViewCompat.postInvalidateOnAnimation(this) ;
    	} else {
    		if(!isDragging) {
    			snapToSelected() ;
    		}
    	}
    }

    public ChartAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentIndex() {
    	return currentIndex ; 
    }
    
    public float getItemHeight() {
    	return this.viewHeight - this.textHeight - getPaddingTop() - getPaddingBottom() ;
    }

    public float getItemMaxY() {
        return getPaddingTop() + getItemHeight() ;
    }

    public float getItemMinY() {
        return getPaddingTop() ;
    }
    
	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops any fling or snap and cancels a pending settle report; the parent may
		// still intercept until onScroll claims the drag.
		isDragging = true ;
		scroller.abortAnimation() ;
		removeCallbacks(settleRunnable);
		getParent().requestDisallowInterceptTouchEvent(false) ;
		return true ;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null)
        	return ; 

    	// Rebuilt on every draw for the hit test in onSingleTapUp; an item can be added twice,
    	// once as a segment end and once as its own column.
    	this.visibleItems.clear() ;
    	
    	this.viewWidth = getWidth() ;
		this.viewHeight = getHeight() ;
		this.itemCount = adapter.getCount() ;

    	if(!adapter.hasValidRanges() || this.itemCount == 0) 
    		return ; 
    	
    	this.fillPath.reset();
    	this.linePath.reset();
    	
    	int scrollX = getScrollX() ;

    	if(this.anchorOffset<=0) {
        	this.anchorOffset = anchorCalculator.getAnchor(this.viewWidth) ;
    	}
    	
    	// First column, between itemWidth and 1 pixel left of the screen edge, aligned so every
    	// column's content x is anchorOffset minus a multiple of itemWidth. Example: itemWidth
    	// 200, anchorOffset 540 and scrollX 0 give 540 % 200 = 140 and startX -60; the columns at
    	// -60, 140, 340 and 540 map to indexes 3, 2, 1 and 0.
    	int startX = -(this.itemWidth - (this.anchorOffset - scrollX) % this.itemWidth) ;

    	Float lastStartedX = null ;
    	Float firstX = null ;
    	
    	// ix is a column's screen x and cx its content x; the canvas is already offset by the
    	// scroll, so drawing at cx lands at ix.
    	for (int ix=startX ; ix<=this.viewWidth ; ix += this.itemWidth) {
    		int cx = ix + scrollX ;
    		int absIndex = -(cx - this.anchorOffset) / this.itemWidth ;

    		if(this.isValidIndex(absIndex)) {
    			float drawX = cx ;
    			// The column within half an item of the anchor becomes current; a change posts
    			// selectRunnable, so the listener is called outside the draw pass.
    			if(ix > this.anchorOffset - (this.itemWidth >> 1) && ix < this.anchorOffset + (this.itemWidth >> 1)) {
        			if(this.currentIndex!=absIndex) {
        				post(selectRunnable);
        			}
    				this.selectedX = drawX ;
    				this.currentIndex = absIndex ;
    			}
        		ChartItem curItem = adapter.getItem(absIndex) ;
        		// 首端y点
        		if(curItem!=null) {
        			this.visibleItems.add(curItem) ;
        			
            		float itemY = getValueY(curItem) ;
            		curItem.screenX = drawX ;
            		curItem.screenY = itemY ;
            		
        			if(!curItem.hidden) {
	                    if(firstX==null) {
		                    fillPath.moveTo(drawX, itemY);
		                    linePath.moveTo(drawX, itemY);
		                    firstX = drawX ;
	                    }
	                    
	                    // Each shown item draws the segment to index - 1, its right-hand
	                    // neighbour; reaching index 0, or a null neighbour, ends the whole pass.
	                    int nextIndex = absIndex - 1 ;
	                    ChartItem nextItem = this.isValidIndex(nextIndex) ? adapter.getItem(nextIndex) : null ;
	                    if (nextItem == null)
	                        break; 

	                    if(!nextItem.hidden) {
		                    lastStartedX = drawX + itemWidth;
		                    float nextX = cx + itemWidth;
		                    float nextY = getValueY(nextItem) ;
		                    linePath.lineTo(nextX, nextY) ;
		                    fillPath.lineTo(nextX, nextY);
		                    
		            		this.visibleItems.add(nextItem) ;

		                    nextItem.screenX = nextX ;
		                    nextItem.screenY = nextY ;
	                    }
        			}
        		}
    		}
    	}

    	// fill
    	if (firstX != null && lastStartedX != null) {
            fillPath.lineTo(lastStartedX, getHeight());
            fillPath.lineTo(firstX, getHeight());
            fillPath.close();
            canvas.save();
            canvas.clipPath(fillPath);
            // Undoing the scroll offset lets the fade drawable, bounded to the view size, cover
            // the visible screen at any scroll, while the clip keeps it to the area under the
            // line.
            canvas.translate(scrollX, 0);

            fadeDrawable.setBounds(0, 0, getWidth(), getHeight());
            fadeDrawable.draw(canvas);
            canvas.restore();
        }

        // draw
        if (firstX != null && lastStartedX != null)
            canvas.drawPath(linePath, linePaint);

        // draw dots and labels
        for (int ix=startX ; ix<=this.viewWidth ; ix += this.itemWidth) {
    		int cx = ix + scrollX ;
    		int absIndex = -(cx - this.anchorOffset) / this.itemWidth ;

        	if(this.isValidIndex(absIndex)) {
        		ChartItem curItem = this.adapter.getItem(absIndex) ;
        		float drawX = cx ;
        		float itemY = getValueY(curItem) ;
        		
        		if(!curItem.hidden) {
            		// ratio is 0 at the anchor and 1 at one itemWidth or more away; the dot
            		// half-size and the color weight use 1 - ratio. Example: offset 50 with
            		// itemWidth 200 gives ratio 0.25 and a half-size of 0.75 * dotRadius.
            		float offsetX = ix - this.anchorOffset ;
            		float ratio = Math.abs(offsetX) > this.itemWidth ? 1 : ((Math.abs(offsetX) / (float)this.itemWidth)) ;
            		
                    this.dotDrawable.setBounds((int)(drawX - dotRadius * (1-ratio)), (int)(itemY - dotRadius * (1-ratio)), (int)(drawX + dotRadius * (1-ratio)), (int)(itemY + dotRadius * (1-ratio)));
                    this.dotDrawable.draw(canvas);

            		int color = UiUtil.blendColor(this.fromColor, this.toColor, 1-ratio) ;
    	    		textPaint.setColor(color) ;
            		drawTextLines (canvas, curItem.label, drawX) ;
            		
            		
            		drawItemLabel (canvas, curItem, absIndex, drawX, itemY) ;
        		}
        	}
        }

        hasDrawn  = true ;
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Scroll bounds: 0 puts item 0 on the anchor and minX puts the last item there. Example:
		// 10 items at width 200 give minX -1800.
		int minX = -this.itemWidth * (adapter.getCount() - 1) ;
		isDragging = false ;
		scroller.forceFinished(true);
        // The velocity is negated because a finger moving left gives a negative velocityX but must
        // raise scrollX.
        scroller.fling(getScrollX(), 0, -(int)velocityX, 0, minX, 0, 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec) ;
    	this.measureView(this.indicatorView);
    }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// Claims the drag from the parent, then keeps the scroll within [minX, 0].
		getParent().requestDisallowInterceptTouchEvent(true) ;
	    int minX = -this.itemWidth * (adapter.getCount() - 1) ;
        if(getScrollX()+distanceX < minX) {
        	scrollTo(minX, 0) ;
        	
        } else if(getScrollX()+distanceX >0) {
        	// 已经在最右侧 再滑就无法更新了
        	scrollTo(0, 0);
        	
        } else {
        	scrollBy((int)distanceX, 0);
        }
        return true ;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		isDragging = false ;
		
		for(ChartItem ci : this.visibleItems) {
			// Items whose screenX or screenY is exactly 0 are passed over.
			if(ci.screenX == 0 || ci.screenY == 0)
				continue;
			
			// screenX holds a content x; subtracting the scroll gives the screen x that is
			// compared with the tap.
			float x = ci.screenX - getScrollX() ;
			
			if(e.getX() > x - (this.itemWidth >> 1) && e.getX() < x + (this.itemWidth >> 1)) {
				// A tap within half an item width of a point scrolls that point onto the anchor.
				scroller.startScroll(getScrollX(), 0, (int)(ci.screenX - (getScrollX() + this.anchorOffset)), 0);
		        ViewCompat.postInvalidateOnAnimation(this);
			}
			
		}

		return true ;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(gestureDetector == null) {
			gestureDetector = new GestureDetector(getContext(), this) ;
		}
		if(gestureDetector.onTouchEvent(event)) {
			return true ;
		}
		
		switch(event.getActionMasked()) {
		// Reached for a touch end the detector did not handle, such as a drag released without a
		// fling; it clears isDragging and snaps at once.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			isDragging = false ;
	        snapToSelected();
		}
		return super.onTouchEvent(event) ;
	}

    /**
     * 更改内容绑定器时 会对加载逻辑进行重置启动。
     *
     * @param adapter
     */
    public void setAdapter(ChartAdapter adapter) {
        // The observer must be set before refresh, because refresh only computes ranges while its
        // observer view is alive; refresh(true) also discards the adapter's cached items.
        this.adapter = adapter;
        if(adapter!=null) {
        	adapter.setObserver(this);
            adapter.refresh(true);
        }
        postInvalidate();
    }

    public void setAnchorCalculator(AnchorCalculator anchorCalculator) {
    	if(anchorCalculator!=null)
    		this.anchorCalculator = anchorCalculator;
    }
    
    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

	boolean hasDrawn;

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }
    
    public void setTextGapExtra(int textGapExtra) {
		this.textGapExtra = textGapExtra;
	}

    List<ChartItem> visibleItems = new LinkedList<ChartItem>() ;
    
    /**
     * Reads currentIndex when it runs, so the listener gets the latest selection; listener
     * exceptions are swallowed.
     */
    final Runnable selectRunnable = new Runnable() {
    	@Override
    	public void run() {
    		try {
    			int index = getCurrentIndex() ;
    			if(index>=0 && index<itemCount && dragListener!=null)
    				dragListener.onItemSelected(index);
			} catch (Exception e) {
			}

    	}
    };

    /**
     * Reports the settled index only if no touch has started since it was posted; onDown also
     * removes it.
     */
    final Runnable settleRunnable = new Runnable() {
    	@Override
    	public void run() {
    		if(!isDragging) {
	    		int index = getCurrentIndex() ;
				if(index>=0 && index<itemCount && dragListener!=null) {
					try {
						dragListener.onItemSettled(index);
					} catch(Exception e) { }
				}
    		}
    	}
    };

    TextIndicatorListener textIndicatorListener ;
    
    /**
     * The listener receives the indicator's text and unit views once here; onIndicatorSelected
     * updates them each time the current item is drawn.
     */
    public void setTextIndicatorListener(TextIndicatorListener textIndicatorListener) {
		this.textIndicatorListener = textIndicatorListener;
		if(textIndicatorListener!=null) {
			textIndicatorListener.bindIndicator(this, (TextView)indicatorView.findViewById(AppResources.IdRes.text), (TextView)indicatorView.findViewById(AppResources.IdRes.unit));
		}
	}

    public interface TextIndicatorListener {
    	
    	public void bindIndicator(ChartViewFromEnd3 view, TextView text, TextView unit) ;
    	
		public boolean onIndicatorSelected(ChartViewFromEnd3 view, TextView text, TextView unit, ChartItem item, int itemIndex) ;
    }
    
    boolean isDragging = false ; 
    
    ChartDragListener dragListener ;
    
    public static interface ChartDragListener {
    	
    	public void onItemSelected(int index) ;
    	
    	public void onItemSettled(int index) ;
    }
    
    public void setOnChartDragChangeListener(ChartDragListener chartDragListener) {
		this.dragListener = chartDragListener ;
	}
    
    /**
     * The default anchor is the horizontal center; it is only asked while anchorOffset is not
     * positive, so later width changes keep the first result.
     */
    public static class AnchorCalculator {
    	protected int getAnchor(int viewWidth) {
    		return viewWidth >> 1 ;
    	}
    }
}
