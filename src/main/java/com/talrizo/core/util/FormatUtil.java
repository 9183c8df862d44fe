/*
 * Display formatting: a time relative to now through DateUtils, and decimal amounts through a
 * fixed pattern.
 */
package com.talrizo.core.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class FormatUtil {

    /**
     * Relative to now in the device language, e.g. "5 minutes ago"; older times show a date.
     */
    public static CharSequence formatTimeAgo(Context context, long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * At most two decimals and no trailing zeros: 19.90 gives "19.9", 20.00 gives "20". Null
     * gives "".
     */
    public static String formatBigDecimal(BigDecimal value) {
        // Rounding is half-even, so 2.345 gives "2.34"; the decimal separator follows the default
        // locale.
        return value != null ? new DecimalFormat("0.##").format(value) : "";
    }
}
