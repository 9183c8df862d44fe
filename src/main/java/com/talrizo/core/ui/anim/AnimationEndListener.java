/*
 * Abstract adapter whose start and repeat callbacks are empty, so a subclass has to supply only
 * onAnimationEnd.
 */
package com.talrizo.core.ui.anim;

import android.view.animation.Animation;

/**
 * Animation listener for callers that only react to the end; start and repeat do nothing.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
