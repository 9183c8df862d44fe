/*
 * Supplies chart items by position, caching what createItem builds, and derives value ranges for a
 * registered chart view. refresh can clear the cache, scans every item for the min and max of
 * value and auxValue, stores them as ranges 0 and 1, resets a drawing flag on the known chart view
 * types and requests a redraw. refresh needs setObserver to have been called first.
 */
package com.talrizo.core.ui.chart;

import android.support.v4.view.ViewCompat;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChartAdapter {
	
    public abstract ChartItem createItem(int pp);

    public abstract int getCount();

    /**
     * 按位置缓存已创建的条目
     */
    Map<Integer, ChartItem> itemCache = new HashMap<Integer, ChartItem>() ;

    /**
     * A null from createItem is not cached, so the same position calls createItem again on the
     * next request.
     */
    public final ChartItem getItem(int pp) {
        ChartItem item = itemCache.get(pp) ;
        if(item == null) {
            item = createItem(pp) ;
            if(item!=null)
                itemCache.put(pp, item) ;
        }
        return item ;
    }
    
    WeakReference<View> observer ;

    List<ValueRange> ranges = new ArrayList<ValueRange>() ;

    boolean autoScale = true ;

    /**
     * With resetRange true the cache is dropped, so the scan rebuilds every item through
     * createItem. With no items the ranges keep their start values (min Float.MAX_VALUE, max
     * -Float.MAX_VALUE), so hasValidRanges then reports false.
     */
    public void refresh(boolean resetRange) {
        View view = null ;
        if(observer != null) {
            view = observer.get() ;
        }
        if(resetRange)
            itemCache.clear();

        if(view!=null && autoScale) {
            ValueRange range = new ValueRange() ;
            ValueRange rangeAux = new ValueRange() ;
            // An exception from any item ends the scan; the ranges gathered from the earlier items
            // are still stored below.
            try {
                for(int i=0 ; i<this.getCount() ; i++) {
                    ChartItem item = this.getItem(i) ;
                    if(range.max< item.value)
                        range.max = item.value;
                    if(range.min>item.value)
                        range.min = item.value;

                    if(rangeAux.max<item.auxValue)
                        rangeAux.max=item.auxValue ;
                    if(rangeAux.min>item.auxValue)
                        rangeAux.min=item.auxValue ;
                }
            } catch (Exception e) {
            }
            if(view instanceof ChartView) {
                ((ChartView)view).notified = false ;
            } else if(view instanceof ChartViewFromEnd) {
                ((ChartViewFromEnd)view).drawn = false ;
            } else if(view instanceof ChartViewFromEnd1) {
                ((ChartViewFromEnd1)view).drawn = false ;
            } else if(view instanceof ChartViewFromEnd2) {
                ((ChartViewFromEnd2)view).initialized = false ;
            }
            this.setRanges(range, rangeAux) ;
            view.postInvalidate();
            ViewCompat.postInvalidateOnAnimation(view);
        }

    }

    /**
     * A null or empty argument leaves the stored ranges unchanged; otherwise they are replaced in
     * argument order, so the first becomes index 0.
     */
    public void setRanges(ValueRange... ranges) {
    	if(ranges!=null && ranges.length>0) {
        	this.ranges.clear();
        	for(ValueRange r : ranges) {
        		this.ranges.add(r) ;
        	}
    	}
    }
    
    public boolean hasValidRanges() {
    	if(ranges.size() == 0)
    		return false ;
    	for(ValueRange range : this.ranges) {
    		if(range.max-range.min<0)
    			return false ;
    	}
    	return true ;
    }
    
    /**
     * An index past the end gets a fresh inverted range, whose max lies below its min.
     */
    public ValueRange getRange(int ix) {
    	if(ix<this.ranges.size()) {
    		return ranges.get(ix) ;
    	} else {
    		return new ValueRange() ;
    	}
    }

    public void setObserver(View view) {
        this.observer = new WeakReference<View>(view);
    }
}
