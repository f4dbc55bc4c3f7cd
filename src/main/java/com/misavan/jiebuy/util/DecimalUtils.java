/*
 * Formats a double with exactly one fractional digit using DecimalFormat's half-even rounding, so
 * 0.25 gives "0.2" and 3 gives "3.0".
 */
package com.misavan.jiebuy.util;

import java.text.DecimalFormat;

public class DecimalUtils {
 
    public static String formatOneDecimal(double value){
        DecimalFormat fnum = new DecimalFormat("0.0");
        return fnum.format(value);
    }
}
