/*
 * Lets the user switch a daily reminder on or off and pick its time with three wheel pickers for
 * hour, minute and AM/PM. On creation the pickers are filled and their selection is taken from the
 * application's stored alarm time. Every picker change, and every switch-on, saves the time string
 * "hh:mm X" and an on flag to shared preferences, then books a one-shot alarm that starts
 * MyDailyAlarmServices. The hour, minute and AM/PM fields hold the current picks that
 * saveDailyReminder joins, so they are seeded before any save can happen. Switching off only
 * stores the off flag.
 */
package pic.reminder.android.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.services.MyDailyAlarmServices;
import pic.reminder.android.utilities.CommonMethod;
import pic.reminder.android.views.PickerView;

/**
 * This Fragment will Show setting DailyReminder Screen.
 */
public class SettingDailyPicReminderFragment extends Fragment implements OnClickListener {
    /*Initialize Global variable*/
    public MyFragmentActivity mActivity;
    public View rootView;
    public CommonMethod mCommonMethod;
    public SharedPreferences mSharedPreferences;
    public Editor mEditor;
    public PendingIntent pendingIntent;

    /**
     * Last saved time string; setNotificationAlarm cuts the clock part and the AM/PM marker from
     * it by fixed positions, so it must have the "hh:mm X" shape that saveDailyReminder builds.
     */
    public String mStringTime;
    // for the intialize the hours or minuts or AmPM
    public List<String> mStringListHours, mStringListMinuts, mStringListAmPm;
    private PickerView mPickerViewHours, mPickerViewMinuts, mPickerViewAmPm;
    /**
     * Follows the on/off control; it is seeded from the application in setData and flipped by each
     * tap.
     */
    private boolean isDailyReminder = false;
    /**
     * Current picks: seeded from the stored time in setSelectionArrayPosition and overwritten by
     * each picker's select listener.
     */
    private String mStringHours;
    private String mStringMinut;
    private String mStringAm;
    private TextView mTextViewOnOff;
    private LinearLayout mLinearLayoutTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_daily_reminders, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_daily_reminders);
        mActivity.setBackButtonVisible(View.VISIBLE);
        mActivity.setAddVisible(View.VISIBLE);
        mCommonMethod = new CommonMethod(mActivity);
        mSharedPreferences = mActivity.getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mEditor.apply();


        // The lists must exist before registerOnClick fills them.
        mStringListHours = new ArrayList<>();
        mStringListMinuts = new ArrayList<>();
        mStringListAmPm = new ArrayList<>();

        getWidgetRefrence(rootView);
        registerOnClick();
        setData();
        return rootView;
    }

    /**
     * Set Data
     */
    private void setData() {
        // Sets only the view state; no save or alarm is made here.
        if (mActivity.getMyApplication().isDailyReminder()) {
            isDailyReminder = true;
            mCommonMethod.expandView(mLinearLayoutTime);
            mTextViewOnOff.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, ContextCompat.getDrawable(mActivity,
                            R.drawable.icon_button_on)
                    , null);
        } else {
            isDailyReminder = false;
            mCommonMethod.collapseView(mLinearLayoutTime);
            mTextViewOnOff.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, ContextCompat.getDrawable(mActivity
                            , R.drawable.icon_button_off)
                    , null);
        }

    }


    /**
     * Define All View By Id
     *
     * @param rootView
     */
    private void getWidgetRefrence(View rootView) {
        mTextViewOnOff = (TextView) rootView.findViewById(R.id.fragment_daily_reminders_textview_on_off);
        mLinearLayoutTime = (LinearLayout) rootView.findViewById(R.id.fragment_daily_reminder_linear_time);
        mPickerViewHours = (PickerView) rootView.findViewById(R.id.minute_pv);
        mPickerViewMinuts = (PickerView) rootView.findViewById(R.id.second_pv);
        mPickerViewAmPm = (PickerView) rootView.findViewById(R.id.second_am);

    }

    /**
     * Register On click Litiners
     */
    private void registerOnClick() {
        mTextViewOnOff.setOnClickListener(this);
        // Two-digit padding makes the entries match the "hh" and "mm" slices of the stored time,
        // e.g. 7 becomes "07".
        for (int i = 1; i < 13; i++) {
            mStringListHours.add(i < 10 ? ("0" + i) : ("" + i));


        }
        for (int i = 0; i < 60; i++) {
            mStringListMinuts.add(i < 10 ? ("0" + i) : ("" + i));
        }

        mStringListAmPm.add(getString(R.string.lbl_am));
        mStringListAmPm.add(getString(R.string.lbl_pm));
        // Seeds the current picks from the stored time before any listener is attached, so the
        // first save already has all three parts.
        setSelectionArrayPosition();
        mPickerViewHours.setData(mStringListHours);
        mPickerViewMinuts.setData(mStringListMinuts);
        mPickerViewAmPm.setData(mStringListAmPm);

        // Each pick stores its text and at once saves the new time and books the alarm again.
        mPickerViewHours.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                mStringHours = text;
                saveDailyReminder();
            }
        });

        mPickerViewMinuts.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                mStringMinut = text;
                saveDailyReminder();

            }
        });

        mPickerViewAmPm.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                mStringAm = text;
                saveDailyReminder();

            }
        });
        // The selection is applied only after setData has given each picker its entries.
        setSelectionPosition();
    }



    @Override
    public void onClick(View v) {
        if (v == mTextViewOnOff) {
            isDailyReminder = !isDailyReminder;
            if (isDailyReminder) {
                mCommonMethod.expandView(mLinearLayoutTime);
                mTextViewOnOff.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(mActivity
                                , R.drawable.icon_button_on)
                        , null);
                // Switching on saves and books the time the pickers show, as a picker change does.
                saveDailyReminder();

            } else {
                mCommonMethod.collapseView(mLinearLayoutTime);
                mTextViewOnOff.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(mActivity
                                , R.drawable.icon_button_off)
                        , null);
                // Switching off writes only the off flag; the stored time string is kept for the
                // next switch-on.
                mEditor.putBoolean(getString(R.string.sp_is_daily_reminder), false);
                mEditor.commit();
            }
        }
    }


    /**
     * For Set Default Selection position
     */
    private void setSelectionPosition() {
        // The stored time is sliced by fixed positions (characters 0-2 hour, 3-5 minute, 6-8
        // marker), so it needs at least eight characters in the "hh:mm X" shape, e.g. "07:05 PM".
        String selectHour = mActivity.getMyApplication().getDailyAlarmTime().substring(0, 2);
        String selectMinut =mActivity.getMyApplication().getDailyAlarmTime().substring(3, 5);
        String selectAm =  mActivity.getMyApplication().getDailyAlarmTime().substring(6, 8);

        int positionHour = 0, positionMinut = 0, positionAm = 0;
        // The search starts at index 1 and index 0 is the fallback, so a value that is not found
        // selects the first entry. With "07:05 PM" the hour lands at 6, the minute at 5, and the
        // marker at 1 when the PM label equals "PM" ignoring case.
        for (int i = 1; i < mStringListHours.size(); i++) {

            if (selectHour.equalsIgnoreCase(mStringListHours.get(i))) {
                positionHour = i;
            }
        }
        for (int i = 1; i < mStringListMinuts.size(); i++) {
            if (selectMinut.equalsIgnoreCase(mStringListMinuts.get(i))) {
                positionMinut = i;
            }
        }

        for (int i = 1; i < mStringListAmPm.size(); i++) {
            if (selectAm.equalsIgnoreCase(mStringListAmPm.get(i))) {
                positionAm = i;
            }
        }


        mPickerViewHours.setSelected(positionHour);
        mPickerViewMinuts.setSelected(positionMinut);
        mPickerViewAmPm.setSelected(positionAm);

    }

    /**
     * For set Defailt select item
     */
    private void setSelectionArrayPosition() {
        // Same lookup as setSelectionPosition, but it stores the matched entries instead of moving
        // the pickers; an unmatched part falls back to the first entry, such as "01" or "00".
        String selectHour = mActivity.getMyApplication().getDailyAlarmTime().substring(0, 2);
        String selectMinut =mActivity.getMyApplication().getDailyAlarmTime().substring(3, 5);
        String selectAm =  mActivity.getMyApplication().getDailyAlarmTime().substring(6, 8);

        int positionHour = 0, positionMinut = 0, positionAm = 0;
        for (int i = 1; i < mStringListHours.size(); i++) {
            if (selectHour.equalsIgnoreCase(mStringListHours.get(i))) {
                positionHour = i;
            }
        }
        for (int i = 1; i < mStringListMinuts.size(); i++) {
            if (selectMinut.equalsIgnoreCase(mStringListMinuts.get(i))) {
                positionMinut = i;
            }
        }

        for (int i = 1; i < mStringListAmPm.size(); i++) {
            if (selectAm.equalsIgnoreCase(mStringListAmPm.get(i))) {
                positionAm = i;
            }
        }
        mStringHours = mStringListHours.get(positionHour);
        mStringMinut = mStringListMinuts.get(positionMinut);
        mStringAm = mStringListAmPm.get(positionAm);
    }

    /**
     * Stores the time the pickers show as "hh:mm X", e.g. "07:05 PM", turns the reminder flag on
     * and reschedules.
     */
    private void saveDailyReminder() {
        mStringTime = mStringHours + ":" + mStringMinut + " " + mStringAm;
        mEditor.putString(getString(R.string.sp_daily_reminder), mStringTime);
        mEditor.putBoolean(getString(R.string.sp_is_daily_reminder), true);
        mEditor.commit();
        setNotificationAlarm();
    }

    /**
     * sestAllarm in background for Daily Reminder
     */
    private void setNotificationAlarm() {
        // Builds today's date as dd-MM-yyyy, with the year taken from getCurrentDate, then appends
        // the picked clock time with zero seconds, e.g. "dd-MM-yyyy 07:05:00 PM", to be parsed
        // with the pattern below.
        String mStringCurrentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String changeFormateTime = mStringTime.substring(0, 5);

        mStringCurrentDate = mCommonMethod.getDateInFormateReverse(mStringCurrentDate, "dd/MM/yyyy", "dd/MM");
        mStringCurrentDate = mStringCurrentDate + "/" + mCommonMethod.getCurrentDate().substring(6, 10);
        // The AM/PM marker is the last two characters of the "hh:mm X" string; the Locale.US
        // pattern reads it as AM or PM.
        String timeAmPm = mStringTime.substring(6, 8);
        mStringCurrentDate = mCommonMethod.getDateInFormateReverse(mStringCurrentDate, "dd/MM/yyyy", "dd-MM-yyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.US);
        mStringCurrentDate = mStringCurrentDate + " " + changeFormateTime + ":00 " + timeAmPm;

        Date expireOn = null;
        try {
            expireOn = sdf.parse(mStringCurrentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(expireOn);


        // A fixed request code with FLAG_UPDATE_CURRENT gives an equal PendingIntent every time,
        // so each set replaces the alarm booked before rather than adding another.
        Intent mIntent = new Intent(mActivity, MyDailyAlarmServices.class);
        mIntent.putExtra(mActivity.getString(R.string.bundle_event_id), String.valueOf(123456));
        pendingIntent = PendingIntent.getService(mActivity, 123456, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // A time still ahead today is booked for today; otherwise one day is added. For example,
        // picking 07:05 PM at 8 PM books 7:05 PM tomorrow. AlarmManager.set fires once and does
        // not repeat.
        if (calendar.getTimeInMillis() > (System.currentTimeMillis())) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        } else {
            calendar.add(Calendar.DATE, 1);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

    }


}
