package com.talrizo.core.util;

/**
 * The same view helpers as UiUtil (dipToPx, blendColor), under the name some views use.
 */
public class ViewUtil extends UiUtil {
}
