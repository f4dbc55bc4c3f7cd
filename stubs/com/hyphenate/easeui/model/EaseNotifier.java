// Stand-in for the EaseUI kit's com.hyphenate.easeui.model.EaseNotifier: posts a status-bar notification
// for a new chat message, with the texts and launch intent of the app's provider.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.HashSet;
import java.util.Set;

public class EaseNotifier {

    private static final String CHANNEL = "chat";
    private static final int NOTIFY_ID = 341;

    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        /** null keeps the app name. */
        String getTitle(EMMessage message);

        /** 0 keeps the app icon. */
        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    private final Context context;
    /**
     * These counts only grow: the stub lacks the kit's reset, which clears them and cancels the
     * notification.
     */
    private final Set<String> fromUsers = new HashSet<String>();
    private int messageCount;
    private EaseNotificationInfoProvider provider;

    /** context null: no notification is posted (EaseUI not initialised). */
    public EaseNotifier(Context context) {
        this.context = context;
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        this.provider = provider;
    }

    /**
     * Every call with a context posts; the kit's onNewMsg also plays a tone and vibrates, which
     * this stub never does.
     */
    public synchronized void onNewMsg(EMMessage message) {
        if (context == null) {
            return;
        }
        fromUsers.add(message.getFrom());
        messageCount++;
        String ticker = provider != null ? provider.getDisplayedText(message) : EaseCommonUtils.getMessageDigest(message, context);
        String text = provider != null ? provider.getLatestText(message, fromUsers.size(), messageCount) : null;
        String title = provider != null ? provider.getTitle(message) : null;
        int icon = provider != null ? provider.getSmallIcon(message) : 0;
        Intent intent = provider != null ? provider.getLaunchIntent(message) : null;
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text != null ? text : ticker)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFY_ID, builder.build());
    }
}
