/*
 * Provides one shared FontProvider that loads the bundled extra-bold font from assets.
 */
package com.talrizo.osyg.share;

import android.content.Context;
import android.graphics.Typeface;

public class FontProvider {
    static FontProvider instance = new FontProvider();
    public static FontProvider getInstance(){
        return instance;
    }
    /**
     * Creates a new Typeface from assets on every call; nothing is cached.
     */
    public Typeface getTypeface(Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/PaktExtraBold.ttf");
    }
}
