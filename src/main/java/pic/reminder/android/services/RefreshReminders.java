/*
 * Rebuilds the reminder alarms from the event table. onHandleIntent first cancels the alarm
 * PendingIntent for every stored row. It then registers a new alarm for each row whose date and
 * time lie in the future. Both passes target MyAlarmServices and use the row id as the request
 * code, so the cancel pass matches the intents the set pass creates. The helper, context and
 * CommonMethod fields are created at the start of each onHandleIntent call and used by both
 * passes.
 */
package pic.reminder.android.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pic.reminder.android.R;
import pic.reminder.android.database.DataHolder;
import pic.reminder.android.database.MySQLiteHelper;
import pic.reminder.android.utilities.CommonMethod;

public class RefreshReminders extends IntentService {

    MySQLiteHelper mySQLiteHelper;

    Context mActivity;

    CommonMethod mCommonMethod;

    public RefreshReminders() {
        super("RefreshReminders");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mySQLiteHelper = new MySQLiteHelper(getApplicationContext());

        mActivity = getApplicationContext();

        mCommonMethod = new CommonMethod(mActivity);

        // ////calling methods
        cancelAllReminders();// //cancel all reminders
        // This must run after the cancel pass, because both passes build matching PendingIntents;
        // reversing the order would cancel the alarms just set.
        setAllReminders();// /set all reminders
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService hands the intent to onHandleIntent on its worker thread and stops the
        // service once the work is done.
        return super.onStartCommand(intent, flags, startId);
    }

    // ////////////for cancel all Alarms
    public void cancelAllReminders() {
        DataHolder dataHolder = mySQLiteHelper.read("SELECT rowid,* FROM "
                + mySQLiteHelper.TABLE_EVENT_REMINDER);
        for (int i = 0; i < dataHolder.getRow().size(); i++) {
            String mStringRowID = dataHolder.getRow().get(i)
                    .get(mySQLiteHelper.KEY_ROW_ID);

            // PendingIntent matching ignores extras, so this intent without the id extra still
            // finds the one registered with the same row id as request code; cancel() then keeps
            // the alarm holding it from firing.
            Intent pendingMsg = new Intent(mActivity, MyAlarmServices.class);
            PendingIntent.getService(mActivity,
                    Integer.parseInt(mStringRowID), pendingMsg, 0).cancel();
        }
    }

    // ///////to set all alarm which are not past date
    public void setAllReminders() {
        String query = "SELECT rowid,* FROM "
                + mySQLiteHelper.TABLE_EVENT_REMINDER;

        DataHolder dataHolder = mySQLiteHelper.read(query);

        for (int i = 0; i < dataHolder.getRow().size(); i++) {
            String mStringRowID = dataHolder.getRow().get(i)
                    .get(mySQLiteHelper.KEY_ROW_ID);
            String mStringTime = dataHolder.getRow().get(i)
                    .get(mySQLiteHelper.KEY_EVENT_TIME);
            String mStringDate = dataHolder.getRow().get(i)
                    .get(mySQLiteHelper.KEY_EVENT_DATE);

            // Rows with an empty time get no alarm. The time is expected as hh:mm, a space, then
            // AM or PM, e.g. "09:30 PM" yields "09:30" and "PM".
            if (mStringTime.length() > 0) {
                String mStringTime12hr = mStringTime.substring(0, 5); // //12:00
                System.out.println("DATE3===" + mStringDate);

                System.out.println("DATE2===" + mStringDate);
                String mStringAMPM = mStringTime.substring(6, 8); // //PM

                // Stored dates use slashes and are rewritten with dashes to fit the parse pattern
                // below, e.g. 25/12/2030 becomes 25-12-2030.
                mStringDate = getDateInFormateReverse(mStringDate, "dd/MM/yyyy",
                        "dd-MM-yyyy");

                Date mDateRemiderTime = null;
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.US);

                // Builds the full timestamp with zero seconds, e.g. "25-12-2030 09:30:00 PM",
                // which the US-locale parser reads as 21:30 on that day.
                mStringDate = mStringDate + " " + mStringTime12hr + ":00 " + mStringAMPM;
                System.out.println("DATE1===" + mStringDate);
                try {
                    mDateRemiderTime = sdf.parse(mStringDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A time that does not parse gets no alarm; the other rows still do.
                    continue;
                }

                Calendar mCalSetTime = Calendar.getInstance();
                mCalSetTime.setTime(mDateRemiderTime);

                System.out.println("SET NOTIFICAION" + mDateRemiderTime.toString());

                // Times that are not later than now are skipped, so reminders that have already
                // passed are not set again.
                if (mCalSetTime.getTimeInMillis() > System.currentTimeMillis()) {
                    Intent intentNotification = new Intent(mActivity,
                            MyAlarmServices.class);
                    intentNotification.putExtra(
                            mActivity.getString(R.string.bundle_event_id),
                            mStringRowID);

                    // The row id is the request code here and the notification id in
                    // MyAlarmServices, which keeps each row's alarm separate; FLAG_UPDATE_CURRENT
                    // refreshes the extra when a matching intent already exists.
                    PendingIntent pending = PendingIntent.getService(mActivity,
                            Integer.parseInt(mStringRowID), intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarms = (AlarmManager) mActivity
                            .getSystemService(Context.ALARM_SERVICE);
                    alarms.set(AlarmManager.RTC_WAKEUP,
                            mCalSetTime.getTimeInMillis(), pending);
                    System.out
                            .println("SET NOTIFICAION"
                                    + mCalSetTime.getTimeInMillis());
                }

            }
        }
    }

    /**
     * Parses a date string with one pattern and formats it with another, both in the US locale,
     * e.g. ("25/12/2030", "dd/MM/yyyy", "dd-MM-yyyy") returns "25-12-2030".
     */
    public String getDateInFormateReverse(final String inputDate,
                                          final String inputFormat, final String outputFormat) {
        SimpleDateFormat sdf1 = new SimpleDateFormat(inputFormat, Locale.US);
        Date mDateFormateDate = null;
        try {
            mDateFormateDate = sdf1.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat, Locale.US);
        String strDateIn = sdf2.format(mDateFormateDate);

        return strDateIn;
    }
}
