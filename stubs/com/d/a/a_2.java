// Stand-in for an obfuscated status-bar tint manager (com.d.a.a_2, a SystemBarTintManager):
// a(boolean) turns the tint on, a(int) sets it from a colour resource. It keeps that state and draws nothing.
package com.d.a;

import android.app.Activity;

public class a_2 {

    private final Activity activity;
    private boolean tintEnabled;
    private int tintResource;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public void a(boolean enabled) {
        tintEnabled = enabled;
    }

    public void a(int colorResId) {
        tintResource = colorResId;
    }
}
