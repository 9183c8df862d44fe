/*
 * A foreground color span fixed at color 0, constructible only from this package or from
 * subclasses.
 */
package com.talrizo.core.ui.textview.spannable;

import android.text.style.ForegroundColorSpan;

public class EditTextForegroundColorSpan extends ForegroundColorSpan{
    protected EditTextForegroundColorSpan() {
        super(0);
    }
}
