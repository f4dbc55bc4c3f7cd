/*
 * Starts activities from a Context or Activity, optionally pointing a caller-supplied Intent at a
 * target class first. The two methods that take both an Intent and a class change that Intent's
 * component through setClass before launching it.
 */
package com.misavan.jiebuy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityNavigator {

  public static void startActivityWithIntent(Context context, Class<?> cls, Intent intent) {

    // setClass modifies the caller's Intent object, so its extras are kept while the target
    // component is replaced.
    intent.setClass(context, cls);
    context.startActivity(intent);
  }


  public static void startActivityForResult(Activity activity, Class<?> cls, Intent intent, int requestCode) {

    intent.setClass(activity, cls);
    // The result comes back to this activity tagged with requestCode, which must match what the
    // activity checks when handling results.
    activity.startActivityForResult(intent, requestCode);
  }

  public static void startActivityOfClass(Context activity, Class<?> cls) {
    Intent intent = new Intent();
    intent.setClass(activity, cls);
    activity.startActivity(intent);
  }

  public static void startActivity(Context activity, Intent intent) {
    // Launches the Intent as given, with no class set here, so its target must already be defined
    // on the Intent.
    activity.startActivity(intent);
  }
}
