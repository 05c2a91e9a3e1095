/*
 * Broadcast receiver that compares progress now with progress at the previous check and posts one
 * notification per milestone or target crossed in between. App code builds it with a Context and
 * calls schedule(). The system creates it through the no-argument constructor, where context stays
 * null, so only onReceive runs on that instance. The "notif_time" preference is the state shared
 * between runs: each run reads it and then overwrites it with the current time.
 */
package notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import java.util.Date;

import app.model.Achievement;
import app.model.Consumption;
import app.model.CounterSet;
import app.model.UsageEntry;
import app.util.AppUtils;
import app.util.QuitData;

import database.AchievementDb;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.AchievmentActivity;

/**
 * Notifies health milestones and targets set to notify once they are reached. schedule() sets an
 * hourly alarm back to this receiver, which notifies what was reached since its last check (pref
 * "notif_time") and tells an open MainActivity ("action_achiev_opened") of the first one: its
 * congratulation dialog opens one detail at a time.
 */
public class NotificationScheduler extends BroadcastReceiver {
    /**
     * Used both when creating the channel and when building each notification, so the two must
     * match.
     */
    private static final String CHANNEL = "achievements";
    private Context context;

    public NotificationScheduler() {
    }

    public NotificationScheduler(Context context) {
        this.context = context;
    }

    public void schedule() {
        // Seeds the check time only once, so calling schedule() again does not move it forward and
        // skip milestones reached in between.
        if (!App.preferences.contains("notif_time")) {
            App.prefsEditor.putLong("notif_time", System.currentTimeMillis()).commit();
        }
        // The same intent and request code with FLAG_UPDATE_CURRENT yield one shared
        // PendingIntent. Scheduling again therefore replaces the existing alarm instead of adding
        // a second one.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationScheduler.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, alarm);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        Date quit = AppUtils.loadLastSmokeDate();
        long now = System.currentTimeMillis();
        // Falls back to now when the preference is missing. That makes before equal to quit, so
        // such a run reports nothing.
        long last = App.preferences.getLong("notif_time", now);
        // Saved before the quit-date check, so the next window starts from this run even when
        // nothing below is evaluated.
        App.prefsEditor.putLong("notif_time", now).commit();
        if (quit == null) return;
        // The quit date moved on by the time since the last check gives the progress at that check.
        Date before = new Date(quit.getTime() + now - last);
        // Ends up as the item sent to MainActivity: the newly reached milestone if there is one,
        // otherwise the first newly reached target in database order.
        Parcelable first = null;

        // Walks from the last index backwards and stops at the first milestone already reached.
        // That milestone is notified only if it was still below 100% at the previous check. For
        // example, if indexes 3 and 4 were both crossed within one window, only 4 notifies.
        for (int i = QuitData.achievements.size() - 1; i >= 0; i--) {
            Achievement a = QuitData.achievements.get(i);
            if (AppUtils.getProgressPercent(quit, a) >= 100) {
                if (AppUtils.getProgressPercent(before, a) < 100) {
                    show(c, "achievment", a.id, c.getString(R.string.achiev_completed) + "!", AppUtils.getAchievementText(c, a));
                    first = a;
                }
                break;
            }
        }

        // Both sets use the same stored settings and differ only in the date, so a target's
        // percent changes here only with the elapsed time.
        CounterSet counters = counters(c, quit), countersBefore = counters(c, before);
        AchievementDb db = new AchievementDb(c);
        for (UsageEntry entry : db.getTargets()) {
            Consumption t = entry.getConsumption();
            // Only targets whose isCompact() is true are checked. As with milestones, a target
            // notifies only if it is at 100% now and was below 100% at the previous check.
            if (t.isCompact() && counters.getCounter(t.getKind()).calcPercent(t) >= 100
                    && countersBefore.getCounter(t.getKind()).calcPercent(t) < 100) {
                show(c, "target", t.getCount(), c.getString(R.string.target_completed) + "!", t.format(c, false));
                if (first == null) first = t;
            }
        }
        db.close();
        if (first != null) {
            // setPackage limits delivery to this app, and value carries the Parcelable milestone
            // or target chosen above.
            c.sendBroadcast(new Intent("action_achiev_opened").putExtra("value", first).setPackage(c.getPackageName()));
        }
    }

    /**
     * Reads the smoking and price settings, with defaults 0, 0, 0, 0.5 and 5 when a key is
     * missing. The last two arguments are fixed.
     */
    private static CounterSet counters(Context c, Date quit) {
        return AppUtils.buildCounterSet(c, quit, App.preferences.getInt("kolsigsutki", 0),
                App.preferences.getFloat("cenapachki", 0), App.preferences.getInt("valuta", 0),
                App.preferences.getFloat("nicotin", 0.5f), App.preferences.getInt("smola", 5), false, 0);
    }

    private static void show(Context c, String action, int id, String title, String text) {
        NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set on the channel for Android O and later, where the channel decides the sound, and on
        // the builder for older versions, which have no channels.
        Uri sound = Uri.parse("android.resource://" + c.getPackageName() + "/" + R.raw.notif);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every notification. Creating a channel that already exists does not change
            // the sound it was first created with.
            NotificationChannel channel = new NotificationChannel(CHANNEL, c.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
        }
        // Action and id together tag the notification and form the request code. So ("achievment",
        // 5) and ("target", 5) stay separate notifications, each with its own open intent.
        Intent open = new Intent(c, AchievmentActivity.class).putExtra("action", action).putExtra("id", id);
        manager.notify(action, id, new NotificationCompat.Builder(c, CHANNEL)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(title)
                .setContentText(text)
                .setSound(sound)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(c, (action + id).hashCode(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
