package com.talrizo.core.ui.anim;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks all do nothing; callers override only onAnimationEnd, or use
 * it as is to replace a listener set earlier on the same ViewPropertyAnimator.
 */
public class AnimatorEndListener extends AnimatorListenerAdapter {
}
