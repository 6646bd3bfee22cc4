/*
 * Keeps one shared instance holding three things: the application context, a newest-first list of
 * chat screens that have reported themselves, and two helpers that read that state. Notifier
 * chooses between a sound and a system notification by whether the list is empty, and
 * ResumeHandler cancels that notification. init must run first, because both helpers return early
 * while the context is null.
 */
package libp.camera.com.hyphenate;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's glue between the help-desk chat client and its screens. It is set up by ComApp once
 * the chat client is up, and keeps the application context for them, the chat screens that are in
 * front (pushActivity/popActivity), the notifier of new chat messages and the handler told when a
 * chat screen comes to the front.
 */
public class UIProvider {

    private static final String CHANNEL_ID = "kefu";
    /**
     * One fixed id, so each new message replaces the previous notification and ResumeHandler can
     * cancel it.
     */
    private static final int NOTIFICATION_ID = 0x6b6566;

    private static UIProvider instance;

    private Context appContext;
    private final List<Activity> activities = new ArrayList<>();
    private final Notifier notifier = new Notifier();
    private final ResumeHandler resumeHandler = new ResumeHandler();

    /**
     * Created lazily under the class lock, so two threads can't each build an instance.
     */
    public static synchronized UIProvider getInstance() {
        if (instance == null) instance = new UIProvider();
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, not the one passed in, so holding it for the life of the
        // process doesn't keep a screen alive.
        appContext = context.getApplicationContext();
    }

    public void pushActivity(Activity activity) {
        // A screen already listed is not added twice, so repeated resumes leave one entry; a new
        // screen goes to the front.
        if (!activities.contains(activity)) activities.add(0, activity);
    }

    public void popActivity(Activity activity) {
        // Once the last screen is removed, notifyMessage posts notifications instead of playing a
        // sound.
        activities.remove(activity);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public ResumeHandler getResumeHandler() {
        return resumeHandler;
    }

    /** Tells of a new chat message: a sound while a chat screen is in front, else a notification. */
    public class Notifier {
        public void notifyMessage(Message message) {
            if (appContext == null || message == null) return;
            // While any chat screen is listed, only the default notification sound plays, and
            // nothing is posted.
            if (!activities.isEmpty()) {
                try {
                    // Any failure to get or play the ringtone is swallowed, so it can't throw out
                    // of the message callback.
                    RingtoneManager.getRingtone(appContext,
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
                } catch (Exception ignored) {
                }
                return;
            }
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created before every post on Android 8 and later; creating one
                // that already exists does no harm.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        appContext.getString(libp.camera.res.R.string.kefu), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // A text body shows its own text, and any other body shows a fixed string resource.
            String text = message.body() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) message.body()).getMessage()
                    : appContext.getString(libp.camera.res.R.string.kefu_push_text);
            manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(appContext, CHANNEL_ID)
                    .setSmallIcon(appContext.getApplicationInfo().icon)
                    .setContentTitle(appContext.getString(libp.camera.res.R.string.kefu))
                    .setContentText(text)
                    .setAutoCancel(true)
                    .build());
        }
    }

    /** A chat screen came to the front: the chat notification is no longer needed. */
    public class ResumeHandler {
        public void onActivityResumed() {
            // Cancelling by the fixed id removes whichever message notification is showing.
            if (appContext == null) return;
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }
}
