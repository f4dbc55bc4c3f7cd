/*
 * Shows toasts from text or a string resource; each short form delegates to showToastWithDuration
 * with Toast.LENGTH_SHORT.
 */
package com.misavan.jiebuy.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

  public static void showResourceToast(Context context, int resId) {
    // getText returns a CharSequence, so styling in the resource is kept when the toast is shown.
    showToastWithDuration(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
  }

  public static void showToast(Context context, CharSequence text) {
    showToastWithDuration(context, text, Toast.LENGTH_SHORT);
  }

  public static void showToastWithDuration(Context context, CharSequence text, int duration) {
    Toast.makeText(context, text, duration).show();
  }
}
