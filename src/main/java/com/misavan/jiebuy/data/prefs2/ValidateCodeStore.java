/*
 * Saves and reads one validation code in the private "codeRec" preferences under the key
 * "validateCode"; each save replaces the previous code, and a read with nothing saved returns an
 * empty string.
 */
package com.misavan.jiebuy.data.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

public class ValidateCodeStore {

    public static void saveValidateCode(Context context, String validateCode) {
        SharedPreferences sp = context.getSharedPreferences("codeRec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("validateCode", validateCode);
        // Writes synchronously; the success flag it returns is ignored.
        editor.commit();
    }

    public static String getValidateCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("codeRec", Context.MODE_PRIVATE);
        return sp.getString("validateCode", "");
    }

}
