/*
 * Gathers the core library's resource ids into nested holder classes, one per kind of resource, so
 * core classes can write AppResources.IdRes.text instead of reaching into R. Each constant is read
 * from its R field when its nested class is first initialized, so at run time it always equals
 * what that R holds. The holders keep no state and call nothing. Adding a resource means adding a
 * field that copies its R entry, and renaming or removing that R entry breaks compilation here.
 */
package com.talrizo.core;

/**
 * Resource ids of the core library, grouped the way the core classes look them up. Each constant is
 * the value aapt generates in {@link R} (com.talrizo.core.R, made with --extra-packages).
 */
public final class AppResources {

    /**
     * Private and empty so the outer class is never instantiated; only the nested holders carry
     * values.
     */
    private AppResources() {
    }

    /**
     * View ids copied from R.id. A lookup with one of these finds nothing unless the inflated
     * layout declares that id.
     */
    public static final class IdRes {
        public static final int confirmButton = R.id.confirmButton;
        public static final int crop_top_view = R.id.crop_top_view;
        public static final int indicator = R.id.indicator;
        public static final int more_progress = R.id.more_progress;
        public static final int noRecord = R.id.noRecord;
        public static final int originalImg = R.id.originalImg;
        public static final int pageIndicatorContent = R.id.pageIndicatorContent;
        public static final int pageIndicatorScrollView = R.id.pageIndicatorScrollView;
        public static final int record = R.id.record;
        public static final int recyclerView = R.id.recyclerView;
        public static final int text = R.id.text;
        public static final int unit = R.id.unit;
    }

    /**
     * Layout ids copied from R.layout for inflation. Each layout id sits in only one of LayoutRes
     * and LayoutRes2, so search both when looking for one.
     */
    public static final class LayoutRes {
        public static final int change_server = R.layout.change_server;
        public static final int change_server_item = R.layout.change_server_item;
    }

    /**
     * Further layout ids from R.layout. The page_indicator here is a layout and is separate from
     * DrawableRes.page_indicator, which has the same name but comes from R.drawable.
     */
    public static final class LayoutRes2 {
        public static final int chart_text_indicator = R.layout.chart_text_indicator;
        public static final int chart_text_indicator1 = R.layout.chart_text_indicator1;
        public static final int common_loading_item = R.layout.common_loading_item;
        public static final int page_indicator = R.layout.page_indicator;
    }

    /**
     * Drawable ids copied from R.drawable. These are ids, so getting a Drawable means resolving
     * them against a Context's resources.
     */
    public static final class DrawableRes {
        public static final int chart_bg2 = R.drawable.chart_bg2;
        public static final int chart_circle_2 = R.drawable.chart_circle_2;
        public static final int chart_fade_red = R.drawable.chart_fade_red;
        public static final int loading = R.drawable.loading;
        public static final int page_indicator = R.drawable.page_indicator;
    }

    /**
     * String id copied from R.string; it is the id, not the text, and must be resolved through a
     * Context or Resources.
     */
    public static final class StringRes {
        public static final int sdcard_not_exist = R.string.sdcard_not_exist;
    }

    /**
     * Holds another R.string id; like StringRes it must be resolved before it can be shown.
     */
    public static final class Strings {
        public static final int appConfigVersionName = R.string.appConfigVersionName;
    }

    /**
     * Attribute data for the declare-styleable named app. The int array is what
     * obtainStyledAttributes takes, and every other field is an index into the TypedArray that
     * call returns.
     */
    public static final class Styleable {
        /**
         * Refers to the same array object as R.styleable.app, not a copy, so writing into it would
         * change the array that R hands out; pass it on unchanged.
         */
        public static final int[] app = R.styleable.app;
        /**
         * Each index is valid only for a TypedArray obtained with app; reading app_max from a
         * TypedArray built from another styleable array would read an unrelated attribute.
         */
        public static final int app_bitmapResId = R.styleable.app_bitmapResId;
        public static final int app_columns = R.styleable.app_columns;
        public static final int app_columnsPadding = R.styleable.app_columnsPadding;
        public static final int app_dotBitmap = R.styleable.app_dotBitmap;
        public static final int app_drawable = R.styleable.app_drawable;
        public static final int app_ellipsizeMaxLines = R.styleable.app_ellipsizeMaxLines;
        public static final int app_expandMaxLines = R.styleable.app_expandMaxLines;
        public static final int app_followUpBottomHeight = R.styleable.app_followUpBottomHeight;
        public static final int app_followUpTopHeight = R.styleable.app_followUpTopHeight;
        public static final int app_footerView = R.styleable.app_footerView;
        public static final int app_foreground = R.styleable.app_foreground;
        public static final int app_headerView = R.styleable.app_headerView;
        public static final int app_headerViewAboveRefreshHeader = R.styleable.app_headerViewAboveRefreshHeader;
        public static final int app_indicatorResId = R.styleable.app_indicatorResId;
        public static final int app_isometry = R.styleable.app_isometry;
        public static final int app_itemGap = R.styleable.app_itemGap;
        public static final int app_maskImageResource = R.styleable.app_maskImageResource;
        public static final int app_max = R.styleable.app_max;
        public static final int app_multiStepDividerColor = R.styleable.app_multiStepDividerColor;
        public static final int app_multiStepDividerWidth = R.styleable.app_multiStepDividerWidth;
        public static final int app_multiStepProgressColor = R.styleable.app_multiStepProgressColor;
        public static final int app_orientation = R.styleable.app_orientation;
        public static final int app_percent = R.styleable.app_percent;
        public static final int app_progress = R.styleable.app_progress;
        public static final int app_progressColor = R.styleable.app_progressColor;
        public static final int app_progressStyle = R.styleable.app_progressStyle;
        public static final int app_rowsPadding = R.styleable.app_rowsPadding;
        public static final int app_rulerFrom = R.styleable.app_rulerFrom;
        public static final int app_rulerIndicatorColor = R.styleable.app_rulerIndicatorColor;
        public static final int app_rulerIndicatorHeight = R.styleable.app_rulerIndicatorHeight;
        public static final int app_rulerLColor = R.styleable.app_rulerLColor;
        public static final int app_rulerLHeight = R.styleable.app_rulerLHeight;
        public static final int app_rulerMColor = R.styleable.app_rulerMColor;
        public static final int app_rulerMHeight = R.styleable.app_rulerMHeight;
        public static final int app_rulerSColor = R.styleable.app_rulerSColor;
        public static final int app_rulerSHeight = R.styleable.app_rulerSHeight;
        public static final int app_rulerSelectMode = R.styleable.app_rulerSelectMode;
        public static final int app_rulerTextPadding = R.styleable.app_rulerTextPadding;
        public static final int app_rulerTextSize = R.styleable.app_rulerTextSize;
        public static final int app_rulerTo = R.styleable.app_rulerTo;
        public static final int app_rulerUnitDx = R.styleable.app_rulerUnitDx;
        public static final int app_rulerUnitParts = R.styleable.app_rulerUnitParts;
        public static final int app_rulerValue = R.styleable.app_rulerValue;
        public static final int app_scaleTypeUseXml = R.styleable.app_scaleTypeUseXml;
        public static final int app_seekBarColor = R.styleable.app_seekBarColor;
        public static final int app_seekBarProgressHeight = R.styleable.app_seekBarProgressHeight;
        public static final int app_seekBarThumb = R.styleable.app_seekBarThumb;
        public static final int app_staticTopHeight = R.styleable.app_staticTopHeight;
        public static final int app_stepEditable = R.styleable.app_stepEditable;
        public static final int app_stepHalfModel = R.styleable.app_stepHalfModel;
        public static final int app_stepHeight = R.styleable.app_stepHeight;
        public static final int app_stepMax = R.styleable.app_stepMax;
        public static final int app_stepProgress = R.styleable.app_stepProgress;
        public static final int app_stepRes = R.styleable.app_stepRes;
        public static final int app_stepResHalf = R.styleable.app_stepResHalf;
        public static final int app_stepWidth = R.styleable.app_stepWidth;
        public static final int app_stokeWidth = R.styleable.app_stokeWidth;
        public static final int app_useCenter = R.styleable.app_useCenter;
        public static final int app_whRatio = R.styleable.app_whRatio;
        public static final int app_widthPrefer = R.styleable.app_widthPrefer;
    }
}
