/*
 * Minimum and maximum start inverted, so the first value sets both.
 */
package com.talrizo.core.ui.chart;

public class ValueRange {

    float min = Float.MAX_VALUE ;

    float max = -Float.MAX_VALUE ;

}
