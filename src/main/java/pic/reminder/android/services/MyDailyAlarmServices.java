/*
 * Handles the daily reminder alarm. When the daily-reminder preference is on, it opens
 * NotificationActivity directly and schedules its own next run one day later, so the alarm re-arms
 * itself once a day. When the preference is off, it does nothing and schedules nothing, which ends
 * the chain until something else sets the alarm again.
 */
package pic.reminder.android.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pic.reminder.android.R;
import pic.reminder.android.activities.NotificationActivity;
import pic.reminder.android.utilities.CommonMethod;

public class MyDailyAlarmServices extends IntentService {

    public NotificationManager manager = null;
    public NotificationCompat.Builder mBuilder;
    public SharedPreferences mSharedPreferences;
    public SharedPreferences.Editor mEditor;
    CommonMethod mCommonMethod;
    private String mStringEventID = "";

    public MyDailyAlarmServices() {
        super("MyAlarmServices");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        mSharedPreferences = getSharedPreferences(
                getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mEditor.apply();

        mCommonMethod = new CommonMethod(getApplicationContext());
        try {
            mStringEventID = intent
                    .getStringExtra(getString(R.string.bundle_event_id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The preference defaults to false, so a missing key means no activity is opened and no
        // next alarm is set.
        if (mSharedPreferences.getBoolean(getString(R.string.sp_is_daily_reminder), false)) {

            manager = (NotificationManager) this
                    .getApplicationContext()
                    .getSystemService(
                            Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(
                    getApplicationContext(),
                    NotificationActivity.class);
            // NEW_TASK is required to start an activity from a service; CLEAR_TOP removes
            // activities above an existing NotificationActivity instead of adding another one.
            notificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra(
                    getString(R.string.bundle_event_id), mStringEventID);
            startActivity(notificationIntent);

            setNextNotificationAlarm();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    private void setNextNotificationAlarm() {
        // getting current date
        Calendar mCalendar = Calendar.getInstance();
        // Formatting the current time and parsing it back drops the milliseconds, e.g.
        // 09:15:42.731 becomes 09:15:42.000, and that value is the base for the next alarm.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
                "dd-MM-yyyy hh:mm:ss a");
        String mStringDate = mSimpleDateFormat.format(mCalendar.getTime());
        Date mDate = null;
        try {
            mDate = mSimpleDateFormat.parse(mStringDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        Calendar mCalendarNext = Calendar.getInstance();
        mCalendarNext.setTime(mDate);
        // Adding one day keeps the same clock time, e.g. 09:15:42 on the 3rd fires again at
        // 09:15:42 on the 4th.
        mCalendarNext.add(Calendar.DATE, 1);

        Intent intent = new Intent(getApplicationContext(),
                MyDailyAlarmServices.class);
        // The fixed value 123456 is both the id extra and the request code. With
        // FLAG_UPDATE_CURRENT, each reschedule reuses the same PendingIntent, so AlarmManager
        // replaces the previous daily alarm rather than adding another.
        intent.putExtra(getApplicationContext().getString(R.string.bundle_event_id), String.valueOf(123456));

        PendingIntent pending = PendingIntent.getService(
                getApplicationContext(), 123456, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the alarm.
        alarms.set(AlarmManager.RTC_WAKEUP,
                mCalendarNext.getTimeInMillis(), pending);
    }

}//end of alarm class
