/*
 * Opening this object shows a time picker dialog for one event, because both constructors call
 * showTimePickerDialog. The dialog reads the event's stored date and time through the database
 * helper that it gets from the activity's application. On OK, the picked time is formatted as
 * "hh:mm a" in upper case and written to the optional text view. It is then saved for the event
 * id, a completion broadcast is sent, an alarm is scheduled, and the optional callback is told.
 * The alarm joins the stored date with the new time and is only set when that moment is still in
 * the future.
 */
package pic.reminder.android.utilities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.database.DataHolder;
import pic.reminder.android.database.MySQLiteHelper;
import pic.reminder.android.services.MyAlarmServices;

/**
 * Shows a time picker dialog, stores the chosen time for an event and schedules its alarm.
 */


public class CustomTimePickerFragment {


    /**
     * Stays null when the callback constructor is used, which is why the OK handler checks it
     * before writing.
     */
    private TextView mTextView;
    /**
     * The id is the database key and also the PendingIntent request code, so it must parse as an
     * int when an alarm is set. The time is kept in upper-case "hh:mm a" text, such as "02:05 PM".
     */
    private String mStringID, mStringTime, mStringDate;
    private MySQLiteHelper mySQLiteHelper;
    public DataHolder mDataHolderEventList;
    /**
     * Holds the last scheduled PendingIntent for this event, so it can be reached after
     * scheduling.
     */
    public PendingIntent pendingIntent;
    public InterfaceTimePicker mInterfaceTimePicker;
    private CommonMethod mCommonMethod;
    public MyFragmentActivity mActivity;

    /**
     * @param mTextView used to set time in text view
     * @param mID       id of the event
     */
    public CustomTimePickerFragment(TextView mTextView, String mID, MyFragmentActivity mActivity) {
        this.mTextView = mTextView;
        this.mStringID = mID;
        this.mActivity = mActivity;
        // All fields the dialog needs are assigned above, because showing starts here and reads
        // them at once.
        showTimePickerDialog();
    }

    /**
     * @param mInterfaceTimePicker notified with the selected time
     */
    public CustomTimePickerFragment(InterfaceTimePicker mInterfaceTimePicker, MyFragmentActivity mActivity) {
        this.mInterfaceTimePicker = mInterfaceTimePicker;
        this.mActivity = mActivity;
        showTimePickerDialog();
    }

    /**
     * @param c calendar whose time is formatted
     * @return the time formatted as "hh:mm a"
     */
    public String getTimeInFormate(Calendar c) {
        Date date = c.getTime();
        // Locale.US keeps the AM/PM marker as the two English letters that setNotificationAlarm
        // cuts out by position. For example, 14:05 becomes "02:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        return (sdf.format(date));
    }

    /**
     * set time picker in dialog
     */
    public void showTimePickerDialog() {
        final TimePicker mTimePicker = new TimePicker(mActivity);
        mCommonMethod = new CommonMethod(mActivity);

        mySQLiteHelper = mActivity.getMyApplication().getDataBase();

        // The first row of the result is read with no size check, so the event must already exist.
        mDataHolderEventList = mySQLiteHelper.getEventDetails(mStringID);

        mStringDate = mDataHolderEventList.getRow().get(0).get(mySQLiteHelper.KEY_EVENT_DATE);
        mStringTime = mDataHolderEventList.getRow().get(0).get(mySQLiteHelper.KEY_EVENT_TIME);


        mTimePicker.setIs24HourView(false);
        // The picker opens at the current clock time, not at the event's stored time.
        mTimePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getResources().getString(R.string.app_name));
        builder.setView(mTimePicker);
        builder.setPositiveButton(mActivity.getResources().getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The calendar starts at now and only its hour and minute are replaced, so its
                // date part is just used for formatting. The alarm date comes from mStringDate.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
                c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                String currentTime = getTimeInFormate(c);
                if (mTextView != null) {
                    mTextView.setText(currentTime.toUpperCase());
                    mTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.tab_hover));
                }
                // This must be updated before setNotificationAlarm runs, because that method
                // parses mStringTime, not the local value.
                mStringTime = currentTime.toUpperCase();
                mySQLiteHelper.updateEventTime(mStringID, currentTime.toUpperCase());

                // The action constant tells listening components that event data changed.
                Intent iCom = new Intent(StaticData.COMPLETE_ACTION_BRODCAST);
                mActivity.sendBroadcast(iCom);

                // The alarm is scheduled only after the new time is stored, and the callback is
                // told last.
                setNotificationAlarm();
                if (mInterfaceTimePicker != null)
                    mInterfaceTimePicker.onTimeSet(currentTime);
            }
        });
        builder.setNegativeButton(mActivity.getResources().getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Schedules the event alarm for the stored date and time, if it lies in the future.
     */
    private void setNotificationAlarm() {
        System.out.println("SET NOTIFICAION");
        Date mDate = null;
        // Fixed positions rely on the "hh:mm a" layout. For "02:05 PM", characters 0–5 give
        // "02:05" and characters 6–8 give "PM".
        String time = mStringTime.substring(0, 5);
        String amPm = mStringTime.substring(6, 8);
        // The stored date is converted to the "dd-MM-yyyy" text that the parse pattern below
        // expects.
        String date = mCommonMethod.getDateInFormateReverse(mStringDate, StaticData.DATE_FORMAT_1, "dd-MM-yyyy");

        // The pattern "dd-MM-yyyy hh:mm:ss a" matches strings built like "dd-MM-yyyy 02:05:00 PM",
        // with seconds fixed at zero.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(StaticData.DATE_FORMAT_2 + " a", Locale.US);
        String dateInStringFromDate = date + " " + time + ":00" + " " + amPm;
        try {
            mDate = mSimpleDateFormat.parse(dateInStringFromDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(mDate);

        System.out.println("SET NOTIFICAION" + mDate.toString());
        // A time that is already past schedules nothing, and any alarm set earlier for this event
        // stays as it was.
        if (mCalendar.getTimeInMillis() > System.currentTimeMillis()) {
            Intent mIntent = new Intent(mActivity, MyAlarmServices.class);
            mIntent.putExtra(mActivity.getString(R.string.bundle_event_id), mStringID);
            // The event id used as request code, together with FLAG_UPDATE_CURRENT, reuses the
            // same PendingIntent for the same event. Setting it again replaces the earlier alarm
            // instead of adding a second one.
            pendingIntent = PendingIntent.getService(mActivity, Integer.parseInt(mStringID), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mAlarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pendingIntent);
            System.out.println("SET NOTIFICAION" + mCalendar.getTimeInMillis());
        }
    }
}
