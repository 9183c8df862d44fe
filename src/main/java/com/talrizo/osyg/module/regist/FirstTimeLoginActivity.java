/*
 * Plays the intro shown after registration. The title and five description views start
 * transparent; the title fades in, then each description line fades in after a growing delay, and
 * finally the home page opens as a fresh start. initPage starts the sequence, and back presses are
 * ignored while it runs. The getters and setters expose the bound views, and fadeInViews reads
 * those fields at the moment it is called.
 */
package com.talrizo.osyg.module.regist;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.anim.AnimatorEndListener;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseActivityPh;

@BindLayout(R.layout.first_time_login)
public final class FirstTimeLoginActivity extends BaseActivityPh {

    @Override
    protected void onControllerReady(ModelObservable model) {

    }

    @Override
    protected void initPage(Bundle args) {
        fadeInViews();
    }

    /**
     * Left empty, so back does nothing while the intro plays.
     */
    @Override
    public void onBackPressed() {

    }

    @BindView(R.id.title)
    private View titleView;


    public final View getTitleView() {
        return titleView;
    }


    @BindView(R.id.desc0)
    private View desc0View;


    public final View getDesc0View() {
        return desc0View;
    }

    /**
     * These setters replace the bound views; a new view only takes part in the animation if it is
     * set before fadeInViews runs.
     */
    public final void setDesc0(View desc0View) {
        this.desc0View = desc0View;
    }

    public final void setDesc1(View desc1View) {
        this.desc1View = desc1View;
    }

    public final void setDesc2(View desc2View) {
        this.desc2View = desc2View;
    }

    public final void setDesc3(View desc3View) {
        this.desc3View = desc3View;
    }

    public final void setDesc4(View desc4View) {
        this.desc4View = desc4View;
    }

    public final void setTitle(View titleView) {
        this.titleView = titleView;
    }

    @BindView(R.id.desc1)
    private View desc1View;


    public final View getDesc1View() {
        return desc1View;
    }

    @BindView(R.id.desc2)
    private View desc2View;


    public final View getDesc2View() {
        return desc2View;
    }

    @BindView(R.id.desc3)
    private View desc3View;


    public final View getDesc3View() {
        return desc3View;
    }

    @BindView(R.id.desc4)
    private View desc4View;


    public final View getDesc4View() {
        return desc4View;
    }

    /**
     * Hides every non-null view first, so no view shows before its fade starts.
     */
    public final void fadeInViews() {
        if (this.titleView != null) {
            this.titleView.setAlpha(0.0f);
        }

        if (this.desc0View != null) {
            this.desc0View.setAlpha(0.0f);
        }

        if (this.desc1View != null) {
            this.desc1View.setAlpha(0.0f);
        }

        if (this.desc2View != null) {
            this.desc2View.setAlpha(0.0f);
        }

        if (this.desc3View != null) {
            this.desc3View.setAlpha(0.0f);
        }

        if (this.desc4View != null) {
            this.desc4View.setAlpha(0.0f);
        }

        // Copies the fields at this moment; the end listener uses this array even if a setter
        // changes a field later.
        final View[] views = new View[]{this.desc0View, this.desc1View, this.desc2View, this.desc3View, this.desc4View};
        View title = this.titleView;

        // Fade in the title first, then each description line in turn, then open the home page.
        title.animate().alpha(1.0f).setStartDelay(800L).setInterpolator(new DecelerateInterpolator()).setDuration(1000L).setListener(new AnimatorEndListener() {
            // The title waits 800 ms and then fades for 1000 ms, so this runs about 1.8 s after
            // the sequence starts.
            public void onAnimationEnd(Animator animation) {
                int offset = 0;
                for (int index = 0; index < views.length; ++index) {
                    // The delay grows by 1500 ms per line, starting at 500, giving 500, 2000,
                    // 3500, 5000 and 6500 ms for the five lines; each fade uses the default
                    // duration.
                    offset = index * 1500 + 500;
                    View view = views[index];

                    view.animate().alpha(1.0f).setStartDelay((long) offset).setInterpolator(new AccelerateInterpolator()).start();
                }

                Runnable runnable = new Runnable() {
                    public final void run() {
                        AppNavigator.openHomeFresh(asActivityCallback());
                    }
                };
                // Uses the last offset, 6500, plus 2000, so the home page opens 8500 ms after the
                // title finishes fading in.
                MainThread.runOnUiThreadDelayed(runnable, (long) (offset + 2000));
            }
        }).start();
    }
}
