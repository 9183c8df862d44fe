/*
 * ImageView that shows the loading drawable and runs it as a frame animation only while attached
 * to a window. Start and stop act only when the current drawable is an AnimationDrawable; after
 * another image is set they do nothing.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrizo.core.AppResources;

public class LoadingAnimationView extends ImageView {
    public LoadingAnimationView(Context context) {
        super(context);
        initView();
    }

    public LoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        this.setAdjustViewBounds(true);
        setImageResource(AppResources.DrawableRes.loading);
    }

    public void startAnimation(){
        Drawable d = getDrawable();
        if(d instanceof AnimationDrawable){
            ((AnimationDrawable)d).start();
        }
    }

    public void stopAnimation(){
        Drawable d = getDrawable();
        if(d instanceof AnimationDrawable){
            ((AnimationDrawable)d).stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Started on attach and stopped on detach, so a view outside the window does not keep
        // animating.
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }
}
