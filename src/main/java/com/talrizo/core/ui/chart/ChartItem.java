/*
 * One chart point: display texts, plotted values, a hidden flag and the position set when it was
 * last drawn.
 */
package com.talrizo.core.ui.chart;

public class ChartItem {

    public String text ;

    public String unit ;

    public String label ;

    /**
     * 用于线条
     */
    public float value ;

    public float auxValue ;

    public float extra ;

    public float mainValue ;
    
    public boolean hidden ;
    
    public float screenX ;

    public float screenY ;

}
