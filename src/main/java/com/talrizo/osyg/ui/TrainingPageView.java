/*
 * A ViewPager that also reports taps. On ACTION_DOWN it records the time and position. On
 * ACTION_UP it calls the TapListener if the press was short and barely moved. Every event still
 * goes to the ViewPager, so swiping keeps working.
 */
package com.talrizo.osyg.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Date;

public class TrainingPageView extends ViewPager {

  public interface TapListener {
    void onTap();
  }

  private boolean tapPending = false;
  private long downTime = 0;
  float downX = 0;
  float downY = 0;

  private TapListener tapListener;

  public TrainingPageView(@NonNull Context context) {
    super(context);
  }

  public TrainingPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downTime = new Date().getTime();
        downX = event.getX();
        downY = event.getY();
        break;
      case MotionEvent.ACTION_UP:   //鼠标，手指放开

        float x1 = event.getX();
        float y1 = event.getY();

        float x2 = Math.abs(x1 - downX);
        float y2 = Math.abs(y1 - downY);
        int moveDistance = (int) Math.sqrt((Math.pow(x2, 2) + Math.pow(y2, 2)));

        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();    //最小识别为移动的距离
        int tapTimeout = ViewConfiguration.getTapTimeout();    //轻点事件最大时长

        // A tap must meet both limits. The time from down to up must be at most the system tap
        // timeout in ms, and the straight-line move must be within the touch slop. Example: down
        // at (100,100) and up at (103,104) gives sqrt(9+16) = 5 px, which counts if the slop is 5
        // or more.
        if ((new Date().getTime() - downTime) <= tapTimeout && moveDistance <= touchSlop) {
          if (tapListener != null) {
            tapPending = false;
            tapListener.onTap();
          }
          cancelPendingInputEvents();
        }
        break;
    }
    return super.onTouchEvent(event);
  }

  public void setListener(TapListener tapListener) {
    this.tapListener = tapListener;
  }
}
