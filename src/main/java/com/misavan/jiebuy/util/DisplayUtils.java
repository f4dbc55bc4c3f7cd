/*
 * Converts dp to pixels using the context's display density, and reports the screen width and
 * height in pixels.
 */
package com.misavan.jiebuy.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备显示相关的类
 * */
public class DisplayUtils {
    
    public static float dpToPx(Context c, float dp)
    {
        // A null context yields -1 instead of throwing, and dpToPxRounded then turns that into
        // (int)(-0.5), which is 0.
        if( c == null )
            return -1;
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return dp * dm.density;
    }
    
    public static float dpToPxRounded(Context c, float dp)
    {
        // Adds 0.5 before truncating, so 3 dp at density 1.5 is 4.5 and becomes 5. The result is a
        // whole number but is still returned as a float.
        return (int)(dpToPx(c, dp)+0.5f);
    }
    
    public static int getScreenWidth(Context c) {
        final DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
    
    public static int getScreenHeight(Context c) {
        final DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
    
}
