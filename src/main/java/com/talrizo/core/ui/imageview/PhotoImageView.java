/*
 * Lets the user pan an image with one finger and pinch-zoom it with two by editing the image
 * matrix on each touch event, and eases it back to its resting scale and edges when fingers lift.
 * dispatchTouchEvent runs a 500 ms long-press timer and hands every event to handleTouch unless a
 * long click has already fired. handleTouch switches to MATRIX scale type on the first touch and
 * keeps that matrix as baseMatrix. It then translates or scales, and pulls the edges back with
 * getFixedDx and getFixedDy. It also decides when the parent may take over a horizontal swipe.
 * Until then, applyScaleType picks center-crop or fit-center from the image and view aspect
 * ratios.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PhotoImageView extends LazyLoadingImageView {

    /**
     * Pending long-press task; its run compares itself to this field by identity, so setting it to
     * null or replacing it makes an already queued task do nothing.
     */
    Runnable longPressRunnable;
    /**
     * Total path length travelled since the last down; the long press is dropped once it reaches
     * touchSlop.
     */
    float moveDistance;
    float lastTouchX;
    float lastTouchY;

    /**
     * Image matrix captured when handleTouch first switches to MATRIX; animateBack eases towards
     * its scale and translation, and resetMatrix restores it.
     */
    private Matrix baseMatrix;
    /**
     * Working copy reloaded from the displayed image matrix at the start of each handled event.
     */
    private Matrix currentMatrix;

    private float downX;
    private float downY;

    private long downTime;

    /**
     * 0 means no gesture, 1 one-finger pan, 2 pinch, as set in handleTouch.
     */
    private int touchMode = 0;
    /**
     * -1 after a leftward move, 1 after a rightward one, reset to 0 on down; a move with zero dx
     * keeps the previous value.
     */
    private int scrollDirection = 0;
    /**
     * Static, so every instance shares the value last read from ViewConfiguration in init.
     */
    private static int touchSlop = 10;
    private PointF lastPoint = new PointF();
    /**
     * Pinch centre fixed when the second finger lands; used as the pivot for every scale step and
     * for animateBack's pivot case.
     */
    private PointF midPoint = new PointF();
    /**
     * Finger distance at the previous scale step; each move scales by the new distance divided by
     * this.
     */
    private float lastSpacing = 1;
    /**
     * Set once this view has claimed the gesture from its parent; after that a horizontal push
     * against an edge no longer hands the gesture back.
     */
    private boolean dragging;

    @Deprecated
    private boolean fillHeight = false;
    private boolean cropMode = false;

    /**
     * Sum of |dy| during a pan; vertical motion is dropped until it reaches three times touchSlop.
     */
    private float totalVerticalMove;

    /**
     * On-screen bounds of the scaled image in matrix coordinates, refreshed after each matrix
     * change; getFixedDx, getFixedDy and the fallback shifts read it.
     */
    private RectF imageRect = new RectF(); // empty
    /**
     * True when the image is relatively taller than the view; it selects center-crop and decides
     * which axis animateBack returns straight to base.
     */
    private boolean imageLargerThanView;
    /**
     * Blocks the wrapped click listener and short-circuits handleTouch for the rest of the
     * gesture; set by the long-click result, by lifting one pinch finger, and while an animation
     * runs.
     */
    private boolean longClicked = false;
    private View.OnLongClickListener longClickListener;

    public PhotoImageView(Context context) {
        super(context);
        init();
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Scale image for view.
     */
    private void applyScaleType(final int imageWidth, final int imageHeight) {
        // Example: a 1000x2000 image has ratio 2; in a 500x500 view the quotient is 2 > 1, so it
        // is center-cropped unless fillHeight is set. A 2000x1000 image gives 0.5 and fits unless
        // cropMode is on. A zero width falls back to ratio 1, which counts as not larger.
        Runnable action = new Runnable() {
            @Override
            public void run() {
                float widthRatio = imageWidth != 0 ? (float) imageHeight / imageWidth : 1;
                int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                float viewRatio = viewWidth != 0 ? (float) viewHeight / viewWidth : 1;
                float ratio = viewRatio != 0 ? widthRatio / viewRatio : 1;

                imageLargerThanView = ratio > 1;
                if ((imageLargerThanView && (!fillHeight))||cropMode) {
                    setScaleType(ScaleType.CENTER_CROP);
                } else {
                    setScaleType(ScaleType.FIT_CENTER);
                }
            }
        };

        // Before layout the view size is zero, so the choice is posted to run after the view has
        // been measured.
        if (getWidth() != 0 && getHeight() != 0) {
            action.run();
        } else {
            post(action);
        }
    }

    /**
     * Midpoint of the first two pointers; callers only use it once a second pointer is down.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        point.set(
                (event.getX(0) + event.getX(1)) / 2,
                (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Cancels any running animation, then, when the current scale is under 1.1 times the base
     * scale, animates over 200 ms back to base scale. One axis moves straight to the base
     * translation; the other moves by a shift that is either projected from the pinch point or
     * taken from edge clamping. Only MSCALE_X is read, so both axes are taken to share one scale.
     * At 1.1 times or more nothing animates and the clamping done in handleTouch stands.
     */
    private void animateBack(boolean pivotScale) {
        Animation previous = getAnimation();
        if (previous != null) {
            previous.cancel();
        }
        final Matrix srcMatrix = new Matrix(currentMatrix);
        final float[] values = new float[9];
        srcMatrix.getValues(values);
        final float endScale = values[Matrix.MSCALE_X];

        final float[] baseMatrixValues = new float[9];
        baseMatrix.getValues(baseMatrixValues);
        final float baseScale = baseMatrixValues[Matrix.MSCALE_X];

        // A zero base scale would make the ratio below divide by zero.
        if (baseScale == 0) {
            return;
        }

        // Example: base 0.5 and current 0.52 gives 1.04, so it eases back; current 0.6 gives 1.2
        // and the zoom is kept.
        if ((endScale / baseScale) < 1.1) {
            final float dscale = baseMatrixValues[Matrix.MSCALE_X] - endScale;
            final float dx = baseMatrixValues[Matrix.MTRANS_X] - values[Matrix.MTRANS_X];
            final float dy = baseMatrixValues[Matrix.MTRANS_Y] - values[Matrix.MTRANS_Y];

            // For a relatively tall image the horizontal offset returns to base and the vertical
            // one is computed; the else branch swaps the two axes.
            if (imageLargerThanView && !fillHeight) {
                final PointF pivot = new PointF(midPoint.x, midPoint.y);
                Animation animation = new Animation() {
                    float finalDy;

                    @Override
                    public void initialize(int width, int height, int parentWidth, int parentHeight) {
                        super.initialize(width, height, parentWidth, parentHeight);

                        if (pivotScale) {
                            try {
                                // A horizontal move of -tx along the line from the image origin
                                // (tx, ty) to the pivot needs a vertical move of -tx times that
                                // line's slope. This keeps the origin on its line towards the
                                // pinch point.
                                finalDy = -(values[Matrix.MTRANS_X] * (pivot.y - values[Matrix.MTRANS_Y])
                                        / (pivot.x - values[Matrix.MTRANS_X]));

                                float maxDy = -values[Matrix.MTRANS_Y];
                                // The clamp range keeps the image's top at or above the view top
                                // and its bottom at or below the view bottom at base scale.
                                // Example: ty -50, drawable height 1000, base scale 0.5 and view
                                // height 400 give the range -50 to 50.
                                float minDy = -(values[Matrix.MTRANS_Y] + getDrawable().getBounds().height() * baseScale - (getHeight() - getPaddingTop() - getPaddingBottom()));
                                finalDy = Math.min(maxDy, Math.max(finalDy, minDy));
                            } catch (Exception ex) {
                                // Reached if reading the drawable bounds fails; the fallback shift
                                // is never positive.
                                finalDy = Math.min(0, -imageRect.top);
                            }
                        } else {
                            // A one-finger release only corrects the vertical edges.
                            finalDy = getFixedDy();
                        }
                    }

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // interpolatedTime runs from 0 to 1, so the scale goes from the current
                        // value to exactly the base scale.
                        float scale = endScale + interpolatedTime * dscale;
                        float[] data = new float[]{
                                scale, 0, values[Matrix.MTRANS_X] + interpolatedTime * dx,
                                0, scale, values[Matrix.MTRANS_Y] + interpolatedTime * finalDy,
                                0, 0, 1
                        };
                        Matrix matrix = new Matrix();
                        matrix.setValues(data);
                        setImageMatrix(matrix);
                    }
                };
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(200);
                startAnimation(animation);
            } else {
                final PointF pivot = new PointF(midPoint.x, midPoint.y);

                Animation animation = new Animation() {
                    float finalDx;

                    @Override
                    public void initialize(int width, int height, int parentWidth, int parentHeight) {
                        super.initialize(width, height, parentWidth, parentHeight);

                        if (pivotScale) {
                            try {
                                finalDx = -(values[Matrix.MTRANS_Y] * (pivot.x - values[Matrix.MTRANS_X])
                                        / (pivot.y - values[Matrix.MTRANS_Y]));

                                float maxDx = -values[Matrix.MTRANS_X];
                                float minDx = -(values[Matrix.MTRANS_X] + getDrawable().getBounds().width() * baseScale - (getWidth() - getPaddingLeft() - getPaddingRight()));
                                finalDx = Math.min(maxDx, Math.max(finalDx, minDx));
                            } catch (Exception ex) {
                                finalDx = Math.min(0, -imageRect.left);
                            }
                        } else {
                            finalDx = getFixedDx();
                        }
                    }

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        float scale = endScale + interpolatedTime * dscale;
                        float[] data = new float[]{
                                scale, 0, values[Matrix.MTRANS_X] + interpolatedTime * finalDx,
                                0, scale, values[Matrix.MTRANS_Y] + interpolatedTime * dy,
                                0, 0, 1
                        };
                        Matrix matrix = new Matrix();
                        matrix.setValues(data);
                        setImageMatrix(matrix);
                    }
                };
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(200);
                startAnimation(animation);
            }
        }
    }

    /**
     * Euclidean distance between the first two pointers.
     */
    private float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * baseMatrix taken here is a placeholder until handleTouch replaces it on the first touch. The
     * shared static touchSlop is overwritten with the scaled system value.
     */
    private void init() {
        currentMatrix = new Matrix();
        setScaleType(ScaleType.FIT_CENTER);
        baseMatrix = new Matrix(getImageMatrix());

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Long click fires 500 ms after down unless dispatchTouchEvent cancels it. The listener's
     * return value becomes longClicked, so a consumed long click suppresses the click and further
     * handleTouch calls for the gesture.
     */
    private void postLongPress() {
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // skip if the long press was cancelled after posting
                if (longPressRunnable == this) {
                    if (longClickListener != null) {
                        longClicked = longClickListener.onLongClick(PhotoImageView.this);
                    }
                }
            }
        };
        postDelayed(longPressRunnable, 500);
    }

    /**
     * Horizontal shift that pulls the image back into place, or 0 when no edge needs it. Example
     * with view width 400: a 300-wide image at left -20 gives 20, and a 600-wide image at left 50
     * gives -50. A 600-wide image at left -250 has its right edge at 350, so the result is 50.
     */
    private float getFixedDx() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float imageWidth = imageRect.right - imageRect.left;
        if (imageWidth < viewWidth) {
            // image is smaller than view, keep it inside the view
            if (imageRect.left < 0) {
                return -imageRect.left;
            } else if (imageRect.right > viewWidth) {
                return viewWidth - imageRect.right;
            }
        } else {
            // image is bigger, don't leave gaps at the edges
            if (imageRect.left > 0) {
                return -imageRect.left;
            } else if (imageRect.right < viewWidth) {
                return viewWidth - imageRect.right;
            }
        }
        return 0;
    }

    /**
     * Same rules as getFixedDx on the vertical axis, using the content height inside the padding.
     */
    private float getFixedDy() {
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float imageHeight = imageRect.bottom - imageRect.top;
        if (imageHeight < viewHeight) {
            // image is smaller than view, keep it inside the view
            if (imageRect.top < 0) {
                return -imageRect.top;
            } else if (imageRect.bottom > viewHeight) {
                return viewHeight - imageRect.bottom;
            }
        } else {
            // image is bigger, don't leave gaps at the edges
            if (imageRect.top > 0) {
                return -imageRect.top;
            } else if (imageRect.bottom < viewHeight) {
                return viewHeight - imageRect.bottom;
            }
        }
        return 0;
    }

    /**
     * Origin is the matrix translation (MTRANS_X, MTRANS_Y), and both sides are scaled by MSCALE_X
     * alone. An empty rect is returned when there is no drawable or reading it fails.
     */
    private RectF getImageRectF() {
        try {
            Drawable d = getDrawable();
            Rect dBounds = d.getBounds();
            Matrix matrix = getImageMatrix();
            float[] values = new float[9];
            matrix.getValues(values);
            return new RectF(values[2], values[5], values[2] + dBounds.width() * values[0], values[5] + dBounds.height() * values[0]);
        } catch (Exception e) {
            return new RectF(0, 0, 0, 0);
        }
    }

    /**
     * Jumps straight back without animation.
     */
    public void resetMatrix() {
        setImageMatrix(baseMatrix);
    }

    /**
     * Returns false when there is no image, and for a tap (up within touchSlop on both axes and
     * inside the tap timeout); dispatchTouchEvent then passes the event to the base view so it can
     * click. Any other event is consumed.
     */
    public boolean handleTouch(MotionEvent event) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if (bd.getBitmap() == null) {
                return false;
            }
        }
        // While a spring-back runs, events are swallowed and longClicked is set so the lift cannot
        // click.
        if (getAnimation() != null) {
            longClicked = true;
            return true;
        }

        // Only the first touch after a scale type change gets here; the matrix in place at that
        // point becomes the rest position.
        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
            baseMatrix = new Matrix(getImageMatrix());
        }

        float dx = 0, dy = 0;
        float x = event.getX();
        float y = event.getY();
        int pointerCount = event.getPointerCount();
        // Starting from the displayed matrix keeps each edit relative to what is on screen,
        // including a frame left by an animation.
        currentMatrix.set(getImageMatrix());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lastPoint.set(x, y);

                imageRect.set(getImageRectF());
                touchMode = 1;
                scrollDirection = 0;
                downX = x;
                downY = y;
                totalVerticalMove = 0;
                downTime = System.currentTimeMillis();
                break;
            }
            // A pinch starts only with exactly two fingers more than touchSlop apart; otherwise
            // the gesture stays a pan.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (event.getPointerCount() == 2) {
                    lastSpacing = spacing(event);
                    if (lastSpacing > touchSlop) {
                        computeMidPoint(midPoint, event);
                        touchMode = 2;
                    }
                }
                break;
            }
            // Lifting one pinch finger eases back around the pinch point and blocks the click.
            // touchMode stays 2, so one-finger moves after this change nothing.
            case MotionEvent.ACTION_POINTER_UP: {
                animateBack(true);
                longClicked = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                animateBack(false);
                touchMode = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                dx = x - lastPoint.x;
                dy = y - lastPoint.y;
                // Example with touchSlop 10: vertical steps of 12 and 12 total 24 and are dropped,
                // and the next 12 makes 36, so it applies.
                if (touchMode == 1) {
                    totalVerticalMove += Math.abs(dy);
                    if (totalVerticalMove < (touchSlop * 3)) {
                        dy = 0;
                    }

                    currentMatrix.postTranslate(dx, dy);
                } else if (touchMode == 2 && pointerCount > 1) {
                    float newDistance = spacing(event);
                    if (newDistance > touchSlop) {
                        // Incremental: fingers going from 200 to 220 apart scale by 1.1 about the
                        // midpoint, and 220 becomes the new reference.
                        float newScale = newDistance / lastSpacing;
                        currentMatrix.postScale(newScale, newScale, midPoint.x, midPoint.y);
                        lastSpacing = newDistance;
                    }
                }
                lastPoint.set(x, y);

                setImageMatrix(currentMatrix);
                imageRect.set(getImageRectF());
                if (dx < 0) {
                    scrollDirection = -1;
                } else if (dx > 0) {
                    scrollDirection = 1;
                }
            }
        }
        // Edge correction runs after every event, including down and up, so a pan cannot leave a
        // gap or push the image out of the view.
        float fixedDx = getFixedDx();
        float fixedDy = getFixedDy();
        currentMatrix.postTranslate(fixedDx, fixedDy);
        setImageMatrix(currentMatrix);
        imageRect.set(getImageRectF());
        // A pan claims the gesture on down; the parent may take it back only through the
        // horizontal rule below.
        if (touchMode == 1) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (Math.abs(downX - x) < touchSlop && Math.abs(downY - y) < touchSlop && (System.currentTimeMillis() - downTime) < ViewConfiguration.getTapTimeout()) {
                        return false;
                    }
                    break;
                // A large vertical step claims the gesture. A horizontal step that needed an edge
                // correction means the image is already against that edge. If this view has not
                // claimed the gesture and the finger moves further into that edge, the parent is
                // allowed to intercept, for example to scroll to a neighbour. Without a correction
                // the image pans and the view claims the gesture.
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(dy) >= touchSlop * 3) {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (Math.abs(dx) >= ViewConfiguration.getTouchSlop()) {
                        if (fixedDx > 0) {
                            if (!dragging && scrollDirection == -1) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else if (fixedDx < 0) {
                            if (!dragging && scrollDirection == 1) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            dragging = true;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    return true;
                default:
                    return true;
            }
        } else if (touchMode == 2) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else if (touchMode == 0) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (Math.abs(downX - x) < touchSlop && Math.abs(downY - y) < touchSlop && (System.currentTimeMillis() - downTime) < ViewConfiguration.getTapTimeout()) {
                        return false;
                    }
                    break;
                default:
                    return true;
            }
        }
        // Only an up or cancel that was not a tap reaches here, which ends the gesture.
        dragging = false;
        return true;
    }

    @Override
    public void cancelLongPress() {
        longPressRunnable = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                longClicked = false;
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                moveDistance = 0;
                postLongPress();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float curX = ev.getX();
                float curY = ev.getY();
                moveDistance += Math.sqrt((curX - lastTouchX) * (curX - lastTouchX) + (curY - lastTouchY) * (curY - lastTouchY));
                lastTouchX = curX;
                lastTouchY = curY;
                if (moveDistance >= touchSlop) {
                    cancelLongPress();
                }
                break;
            }
            default: {
                cancelLongPress();
            }
        }
        flag = longClicked || handleTouch(ev);
        // The base view sees every down event too, so that a short tap can end in a click.
        if (flag && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            super.dispatchTouchEvent(ev);
        }
        // The base view handles an event only when nothing consumed it, such as a tap's up or
        // having no image; a down reaches it exactly once either way.
        return flag || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!changed) {
            return;
        }

        try {
            if (getScaleType() != ScaleType.MATRIX) {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    Rect drawableBounds = drawable.getBounds();
                    applyScaleType(
                            Math.abs(drawableBounds.right - drawableBounds.left),
                            Math.abs(drawableBounds.bottom - drawableBounds.top));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes effect on the next applyScaleType, which runs on a new drawable or a layout size
     * change.
     */
    public void setCropMode(boolean cropMode) {
        this.cropMode = cropMode;
    }

    @Deprecated
    public void setFillHeight(boolean fillHeight) {
        this.fillHeight = fillHeight;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        if (drawable != null) {
            int drawableWidth = 0;
            int drawableHeight = 0;

            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    drawableWidth = bitmap.getWidth();
                    drawableHeight = bitmap.getHeight();
                }
            } else if (drawable.getBounds() != null &&
                    drawable.getBounds().width() > 0 && drawable.getBounds().height() > 0) {
                drawableWidth = drawable.getBounds().width();
                drawableHeight = drawable.getBounds().height();
            }

            if (drawableWidth > 0 && drawableHeight > 0) {
                applyScaleType(drawableWidth, drawableHeight);
            }
        }

        super.setImageDrawable(drawable);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClicked) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            }
        });
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        this.longClickListener = listener;
    }
}
