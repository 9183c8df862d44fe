package com.talrizo.core.util;

import java.util.TimerTask;

/**
 * Repeating countdown: on every tick the remaining time is reduced by the tick step until it reaches 0.
 */
public class CountdownTimer{
    long elapsed;

    long totalDuration;
    long remaining;

    long period = 1000;
    long tickStep = 1000;
    CancelableTimerTask timerTask;
    TickListener listener;

    /**
     * @param totalDuration : 初始时间长度，可以是0；
     * @param tickInterval : 每次触发事件的时候，剩余时间递减多少；
     * @param period 触发事件的周期；
     */
    public CountdownTimer(long totalDuration, long tickInterval, long period){
        this.totalDuration = totalDuration;
        this.remaining = totalDuration;

        this.period = period;
        this.tickStep = tickInterval;
    }

    private void notifyTick(CancelableTimerTask timerTask) {
        onTick(elapsed, totalDuration, remaining);
        if(listener!=null){
            listener.onTick(timerTask, totalDuration, remaining);
        }
    }

    public void start(){
        schedule();
    }

    public interface TickListener{
        void onTick(TimerTask task, long totalDuration, long remaining);
    }

    /**
     * Called on every tick.
     * @param elapsed elapsed time.
     * @param totalDuration total duration to count.
     * @param remaining time left, reduced by the tick step on every tick.
     */
    public void onTick(long elapsed, long totalDuration, long remaining){

    }

    public void schedule(){
        if(this.timerTask != null) {
            this.timerTask.cancel();
        }

        this.timerTask = new CancelableTimerTask() {
            @Override
            public void run() {
                notifyTick(this);
                remaining = remaining - CountdownTimer.this.tickStep;
                if(remaining < 0){
                    remaining = 0L;
                    this.cancel();
                }
            }
        };
        TimerUtil.scheduleRepeated(this.timerTask, 0L, this.period);
    }

    public void cancel(){
        if(this.timerTask != null) {
            this.timerTask.cancel();
        }
    }

    public void stop(){
        cancel();
    }

    /** internal classes*/
    private static abstract class CancelableTimerTask extends TimerTask {
        boolean cancelled =false;
        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }
    }


}
