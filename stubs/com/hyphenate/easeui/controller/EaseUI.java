// Stand-in for the EaseUI kit's controller (com.hyphenate.easeui.controller.EaseUI): holds the notifier
// and the chat screens that are in the foreground.
package com.hyphenate.easeui.controller;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

public class EaseUI {

    private static final EaseUI INSTANCE = new EaseUI();

    private final List<Activity> activities = new ArrayList<Activity>();
    private EaseNotifier notifier = new EaseNotifier(null);

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    /** Gives the notifier the Context it posts notifications with. */
    public synchronized void init(Context context) {
        // Here init only makes the notifier; the kit's init(Context, EMOptions) also starts the
        // chat client.
        notifier = new EaseNotifier(context.getApplicationContext());
    }

    public synchronized EaseNotifier getNotifier() {
        return notifier;
    }

    /** A chat screen calls this in onResume, and popActivity in onPause. */
    public synchronized void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized boolean hasForegroundActivies() {
        return !activities.isEmpty();
    }
}
