/*
 * Lenient conversions between numbers, strings and arbitrary objects. Most parsers convert through
 * toString and swallow any exception, returning zero or a supplied default, so bad input does not
 * throw from them. toCents and multiplyDouble catch nothing and throw on unparseable or non-finite
 * input. Formatting uses DecimalFormat with the default locale's symbols.
 */
package com.misavan.jiebuy.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {
    private volatile static long cachedValue = 0L;

    public static double multiplyDouble(double rate, int value) {
        // new BigDecimal(double) takes the exact binary value of rate, so the product is exact and
        // is rounded only once, by doubleValue.
        BigDecimal rate1 = new BigDecimal(rate);
        BigDecimal value1 = new BigDecimal(value);
        BigDecimal result = rate1.multiply(value1);
        return result.doubleValue();
    }

    public static int toInt(Object o) {
        int result = 0;
        try {
            if (o != null) {
                // Parsing through a double accepts decimals and truncates toward zero: "3.9" gives
                // 3, "-3.9" gives -3, and "1e10" clamps to Integer.MAX_VALUE.
                double dv = Double.parseDouble(o.toString());
                result = (int) dv;
            }
        } catch (Exception ex) {

        }
        return result;
    }

    public static int toIntOrDefault(Object o, int defaultValue){
        int result = defaultValue;
        try {
            if (o != null) {
                double dv = Double.parseDouble(o.toString());
                result = (int) dv;
            }
        } catch (Exception ex) {
            result = defaultValue;
        }
        return result;
    }

    public static long toLongOrDefault(Object o, long defaultValue){
        long result = defaultValue;
        try {
            if (o != null) {
                // Long.parseLong rejects decimals, so "3.5" returns defaultValue.
                result = Long.parseLong(o.toString());
            }
        } catch (Exception ex) {
            result = defaultValue;
        }
        return result;
    }

    public static String formatTwoDecimals(double price) {
        // Always shows two fractional digits with half-even rounding: 3.5 gives "3.50", with no
        // grouping separator.
        DecimalFormat fnum = new DecimalFormat("0.00");
        return fnum.format(price);
    }

    /**
     * Scales a decimal string by exactly 100, then intValue drops any fraction: "19.99" gives
     * "1999" and "12.345" gives "1234". Null or unparseable input throws.
     */
    public static String toCents(String price) {
        BigDecimal b = new BigDecimal(price);
        BigDecimal b100 = new BigDecimal("100");
        b = b.multiply(b100);
        return String.valueOf(b.intValue());
    }

    public static double toDouble(Object o) {
        double result = 0;
        try {
            if (o != null) {
                result = Double.parseDouble(o.toString());
            }
        } catch (Exception ex) {

        }
        return result;
    }

    public static long toLong(Object o) {
        long result = 0;
        try {
            if (o != null) {
                result = Long.parseLong(o.toString());
            }
        } catch (Exception ex) {

        }
        return result;
    }

    public static short toShort(Object o) {
        short result = 0;
        try {
            if (o != null) {
                // Values outside -32768..32767 fail to parse and give 0.
                result = Short.parseShort(o.toString());
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * String.valueOf uses the object's toString, and null maps to "".
     */
    public static String toStringSafe(Object o) {
        String result = "";
        try {
            if (o == null) {
                result = "";
            } else {
                result = String.valueOf(o);
            }
        } catch (Exception ex) {

        }
        return result;
    }
}
