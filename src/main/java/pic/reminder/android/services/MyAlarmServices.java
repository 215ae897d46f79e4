/*
 * Runs when a per-event alarm fires. It reads the event id from the intent and loads that event's
 * row from the database. If the application has event notifications turned on, it posts a
 * notification that opens EventNotificationActivity for that event. The id arrives as a string
 * extra and is also parsed as an integer, which serves as both the pending-intent request code and
 * the notification id. Each onHandleIntent call runs on the IntentService worker thread and keeps
 * its results in instance fields.
 */
package pic.reminder.android.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.NotificationCompat;

import pic.reminder.android.MyApplication;
import pic.reminder.android.R;
import pic.reminder.android.activities.EventNotificationActivity;
import pic.reminder.android.database.DataHolder;
import pic.reminder.android.database.MySQLiteHelper;

public class MyAlarmServices extends IntentService {

    public NotificationManager manager = null;
    public NotificationCompat.Builder mBuilder;
    public SharedPreferences mSharedPreferences;
    public SharedPreferences.Editor mEditor;
    public DataHolder mDataHolderEventDetails;
    public MyApplication myApplication;
    public MySQLiteHelper mySQLiteHelper;

    /**
     * Row id of the event being handled; RefreshReminders sends the table rowid under this extra
     * key.
     */
    private String mStringEventID = "";

    public MyAlarmServices() {
        super("MyAlarmServices");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        myApplication = (MyApplication) getApplication();
        mySQLiteHelper = myApplication.getDataBase();

        mSharedPreferences = getSharedPreferences(
                getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mEditor.apply();

        try {
            mStringEventID = intent
                    .getStringExtra(getString(R.string.bundle_event_id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lookup returns a list of rows; when the list is empty, for example for an unknown
        // id, no notification is posted.
        mDataHolderEventDetails = mySQLiteHelper.getEventDetails(mStringEventID);

        if (mDataHolderEventDetails.getRow().size() > 0) {
            String strEventTitle = mDataHolderEventDetails.getRow().get(0)
                    .get(mySQLiteHelper.KEY_EVETN_TITLE);
            String strEventDesc = mDataHolderEventDetails.getRow().get(0)
                    .get(mySQLiteHelper.KEY_EVETN_DESC);
            // An empty description is replaced by the app name so the notification's text line is
            // not left blank.
            if (strEventDesc.equalsIgnoreCase("")) {
                strEventDesc = getString(R.string.app_name);
            }

            if (myApplication.isEventNotification()) {
                manager = (NotificationManager) this
                        .getApplicationContext()
                        .getSystemService(
                                Context.NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent(
                        getApplicationContext(),
                        EventNotificationActivity.class);
                // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP
                // reuses the activity when it is already on top instead of stacking another copy.
                notificationIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                notificationIntent.putExtra(
                        getString(R.string.bundle_event_id), mStringEventID);
                notificationIntent.putExtra(
                        getString(R.string.bundle_from), true);

                // Using the event id as the request code keeps each event's PendingIntent
                // distinct, so FLAG_UPDATE_CURRENT only refreshes the extras of the same event's
                // intent; for example, events 7 and 8 get separate intents.
                PendingIntent pendingIntent = PendingIntent
                        .getActivity(getApplicationContext(),
                                Integer.parseInt(mStringEventID),
                                notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder = new NotificationCompat.Builder(
                        getApplicationContext());
                // The second setDefaults call replaces the first, so only the default lights
                // remain, while vibration and sound are set explicitly. The vibrate pattern
                // alternates wait and buzz durations: wait 1s, buzz 1s, pause 1s, buzz 1s, pause
                // 1s.
                mBuilder.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.icon_notification)
                        .setLargeIcon(
                                BitmapFactory.decodeResource(
                                        getResources(),
                                        R.drawable.ic_launcher))
                        .setTicker(strEventTitle)
                        .setContentTitle(strEventTitle)
                        .setContentText(strEventDesc)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setVibrate(
                                new long[]{1000, 1000, 1000,
                                        1000, 1000})
                        .setSound(
                                Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI
                                        .toString()))
                        .setContentIntent(pendingIntent);

                // Posting again with the same event id replaces that event's earlier notification
                // rather than adding a second one.
                manager.notify(Integer.parseInt(mStringEventID),
                        mBuilder.build());

            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}//end of alarm class
