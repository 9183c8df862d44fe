/*
 * ImageView that turns an image id and size into a URL with ImageLoader.toImageUrl and loads it
 * through Picasso. Sources are tried in order: a cached media file, an asset URL, a local file
 * path, then a parsed Uri. Each loadImage call cancels this view's pending request, clears the
 * loaded flag and passes a ViewLoadCallback, which records the outcome on the view and forwards it
 * to the current listener. The setImage* helpers only choose a size string, some by screen density
 * and TV mode. A positive radius makes onDraw cut the finished drawing to a rounded rectangle.
 */
package com.talrizo.core.ui.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrizo.core.AppResources;
import com.talrizo.core.app.App;
import com.talrizo.core.ui.transform.RoundedCornersTransform;
import com.talrizo.core.util.ImageCache;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.UiUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;

@SuppressLint("AppCompatCustomView")
public class LazyLoadingImageView extends ImageView {

    /**
     * Called by ViewLoadCallback with the view and whether Picasso reported success.
     */
    public interface OnImageLoadListener{
        public void onLoadResult(LazyLoadingImageView view, boolean success);
    }

    /**
     * Holds the view only weakly, so a pending request's callback does not keep the view from
     * being collected; once the view is gone, results are dropped except for the error log.
     */
    static class ViewLoadCallback implements Callback{
        WeakReference<LazyLoadingImageView> viewRef;
        ViewLoadCallback(LazyLoadingImageView view){
            viewRef = new WeakReference<LazyLoadingImageView>(view);
        }
        @Override
        public void onError() {
            // Exceptions from the listener or the logger are caught and ignored, so a failing
            // listener cannot break Picasso's callback.
            try {
                LazyLoadingImageView view = this.viewRef != null ? this.viewRef.get() : null;
                if(view != null) {
                    view.loaded = false;
                    if(view.listener != null) view.listener.onLoadResult(view, false);
                }
                // Logged even when the view has been collected, in which case the message carries
                // a null URL.
                UiUtil.logError("LazyLoadingImageView", new Exception("image load failed: " + (view != null ? view.url : null)));
            }
            catch(Exception e1){
            }
        }

        @Override
        public void onSuccess() {
            try{
                LazyLoadingImageView view = this.viewRef != null ? this.viewRef.get() : null;
                if(view != null) {
                    view.loaded = true;
                    if(view.listener != null) view.listener.onLoadResult(view, true);
                }
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Last URL built by loadImage; null or empty means the image was cleared rather than loaded.
     */
    private String url;

    /**
     * Replaced on every three-argument loadImage call, so a later load with a different listener
     * redirects results.
     */
    private OnImageLoadListener listener;

    /**
     * Set false at the start of each load and updated only by ViewLoadCallback.
     */
    private boolean loaded;

    public LazyLoadingImageView(Context context) {
        super(context);
        init(context, null);
    }

    public LazyLoadingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LazyLoadingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Only with XML attributes: unless app_scaleTypeUseXml is true, the scale type is forced to
     * CENTER_CROP, overriding any scaleType in the layout. Views built from code keep ImageView's
     * default.
     */
    private void init(Context context, @Nullable AttributeSet attrs){
        if(attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app, 0, 0);

            try {
                if (!typedArray.getBoolean(AppResources.Styleable.app_scaleTypeUseXml, false)) {
                    setScaleType(ScaleType.CENTER_CROP);
                }
            } catch (Exception e) {
            }
            typedArray.recycle();
        }
        if (isInEditMode()){

        }
    }

    /**
     * Keeps whatever listener is already set.
     */
    public void loadImage(String imgId, String size){
        this.loadImage(imgId, size, this.listener);
    }

    public void loadImage(String imgId, String size, OnImageLoadListener listener) {
        this.url = ImageLoader.toImageUrl(imgId, size);
        this.listener = listener;
        this.loaded = false;

        Picasso picasso = Picasso.with(getContext());
        // Cancelled before anything else, so an earlier, slower request for this view cannot
        // finish after this one and overwrite it.
        picasso.cancelRequest(this);
        // An empty URL just clears the image; no callback runs, so the listener is not told and
        // loaded stays false.
        if(this.url == null || this.url.length() == 0){
            setImageBitmap(null);
        }
        else {
            // The cache key comes from the raw id, not the URL, so the same id finds its cached
            // file whatever size was requested.
            String key = ImageCache.toCacheKey(imgId);
            // These two sizes are rounded by the transform rather than by onDraw's mask.
            boolean round = "small2".equals(size) || "medium2".equals(size);
            RequestCreator rc;
            if(ImageCache.hasMedia(getContext(), key)){
                rc = picasso.load(new File(ImageCache.getMediaFilePath(getContext(), key)));
            }
            else if(url.startsWith("file:///android_asset/")) {
                rc = picasso.load(this.url);
            }
            else {
                // Strings starting with a slash or "file" go through File; anything else, such as
                // an http URL, is parsed as a Uri.
                if (this.url.startsWith("/") || this.url.startsWith("file")) {
                    rc = picasso.load(new File(this.url));
                } else {
                    rc = picasso.load(Uri.parse(this.url));
                }
            }

            // With a positive radius, a hardware layer is set here because the DST_IN mask in
            // onDraw should erase only this view's pixels. setRadius does not set it, so the
            // radius must be set before loading.
            if(round) {
                rc.transform(new RoundedCornersTransform());
            }
            else {
                if(this.radius > 0){
                    this.setLayerType(LAYER_TYPE_HARDWARE, null);
                }
            }
            rc.into(this, new ViewLoadCallback(this));
        }

    }

    public String getUrl() {
        return url;
    }

    public void setImage(String imgId){
        this.loadImage(imgId, null, this.listener);
    }

    public void setImageOrig(String imgId){
        this.loadImage(imgId, "");
    }

    /**
     * The prefix matches the asset branch checked in loadImage.
     */
    public void setImageAssets(String assetName){
        this.setImageOrig("file:///android_asset/" + assetName);
    }

    public void setImageId(String imgId){
        this.setImage(imgId);
    }
    public void setImageIdAssets(String assetName){
        this.setImageAssets(assetName);
    }

    public void setImageIdOrig(String imgId){
        this.setImageOrig(imgId);
    }

    public void setImageSmallRound(String imgId){
        this.loadImage(imgId, "small2");
    }

    /**
     * Density picks the size: below 1.5 gives "40", below 2.5 gives "80", else "120"; a density of
     * 2.0 gives "80".
     */
    public void setImageSmall(String imgId){
        double density = getResources().getDisplayMetrics().density;
        String size = density < 1.5 ? "40" : density < 2.5 ? "80" : "120";
        this.loadImage(imgId, size);
    }

    public void setImageMediumRound(String imgId){
        this.loadImage(imgId, "small2");
    }

    /**
     * TV devices get one step larger sizes; a TV at density 3.0 gets "480", a phone at 3.0 gets
     * "320".
     */
    public void setImageMedium(String imgId){
        float density = getResources().getDisplayMetrics().density;
        String size = App.currentApp().isTV() ?
                (density < 1.5 ? "240" : density < 2.5 ? "320" : "480" ) :
                (density < 1.5 ? "160" : density < 2.5 ? "240" : "320");
        this.loadImage(imgId, size);
    }

    /**
     * Same scheme with larger steps: density 2.0 gives "640" on TV and "480" otherwise.
     */
    public void setImageLarge(String imgId){
        float density = getResources().getDisplayMetrics().density;
        String size = App.currentApp().isTV() ?
                (density < 1.5 ? "480" : density < 2.5 ? "640" : "720" ) :
                (density < 1.5 ? "320" : density < 2.5 ? "480" : "640");
        this.loadImage(imgId, size);
    }

    public void setImageIdMediumRound(String imgId){
        this.setImageMediumRound(imgId);
    }

    public void setImageIdSmallRound(String imgId){
        this.setImageSmallRound(imgId);
    }

    public void setImageIdSmall(String imgId){
        this.setImageSmall(imgId);
    }

    public void setImageIdMedium(String imgId){
        this.setImageMedium(imgId);
    }

    public void setImageIdLarge(String imgId){
        this.setImageLarge(imgId);
    }

    /**
     * Changes the listener without loading; the next two-argument loadImage call uses it.
     */
    public void setImageGotListener(OnImageLoadListener listener){
        this.listener = listener;
    }

    /**
     * Zero turns off the rounded mask in onDraw.
     */
    private float radius = 0;

    public void setRadius(float radius) {
        this.radius = radius;
    }


    /**
     * Created on first use and reused on every draw, so drawing does not allocate a new Paint and
     * Path each frame.
     */
    Paint paint;
    Path path;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try{
            if(this.radius > 0){
                canvas.save();
                int vw = getWidth();
                int vh = getHeight();

                // Masks only when the view is wider than or as wide as the radius and taller than
                // it; a 15×40 view with radius 20 is drawn unmasked.
                if (vw >= this.radius && vh > this.radius) {
                    // Mask the drawn image to a rounded rectangle
                    Path p = this.path != null ? this.path : (this.path = new Path());
                    p.reset();
                    p.moveTo(radius, 0);
                    p.lineTo(vw - radius, 0);

                    // Each quadTo uses the view's corner as its control point, bending the edge
                    // round that corner.
                    p.quadTo(vw, 0, vw, radius);
                    p.lineTo(vw, vh - radius);

                    p.quadTo(vw, vh, vw - radius, vh);
                    p.lineTo(radius, vh);

                    p.quadTo(0, vh, 0, vh - radius);
                    p.lineTo(0, radius);

                    p.quadTo(0, 0, radius, 0);

                    Paint p1 = this.paint != null ? this.paint : (this.paint = new Paint());

                    p1.setFilterBitmap(true);
                    p1.setDither(true);
                    p1.setAntiAlias(true);

                    // DST_IN keeps the already drawn pixels only where the path is filled, erasing
                    // the four corners; the xfermode is then cleared because the Paint is reused.
                    p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawPath(p, p1);
                    p1.setXfermode(null);
                }
                canvas.restore();

            }

        } catch (Exception e) {
            // Draw errors are logged, not thrown, so one bad frame does not crash the layout.
            UiUtil.logError("Lazy onDraw:", e);
        }
    }



}
