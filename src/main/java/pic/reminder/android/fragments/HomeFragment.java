/*
 * Shows a month calendar as the home screen and turns a tapped day into a date string for
 * AddEventFragment. onCreateView sets the activity's header with a title, a hidden back button and
 * a visible add button. It then routes the calendar's day-change callback to onDateSelected, which
 * is also this fragment's InterfaceDatePicker entry point. The fragment needs MyFragmentActivity
 * as its host, because onCreateView casts getActivity() to that class.
 */
package pic.reminder.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.utilities.InterfaceDatePicker;
import pic.reminder.android.utilities.StaticData;

/**
 * Home tab: a calendar; picking a day opens that day's events.
 */
public class HomeFragment extends Fragment implements InterfaceDatePicker {
    public View rootView;
    public MyFragmentActivity mActivity;
    private CalendarView mCalendarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_home);
        mActivity.setBackButtonVisible(View.INVISIBLE);
        mActivity.setAddVisible(View.VISIBLE);
        mCalendarView = (CalendarView) rootView.findViewById(R.id.fragment_home_calendarview);
        mCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                onDateSelected(year, month, dayOfMonth);
            }
        });
        return rootView;
    }

    /**
     * Opens AddEventFragment for the day, passed as dd/MM/yyyy; month counts from 0.
     */
    @Override
    public void onDateSelected(int year, int month, int day) {
        // Calendar.set changes only the year, month and day and keeps the current time of day,
        // which the date-only format then drops. For example, tapping 5 March 2030 arrives here as
        // (2030, 2, 5).
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(year, month, day);
        AddEventFragment mFragment = new AddEventFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(getString(R.string.bundle_date),
                new SimpleDateFormat(StaticData.DATE_FORMAT_1, Locale.US).format(mCalendar.getTime()));
        mFragment.setArguments(mBundle);
        mActivity.replaceFragment(mFragment, true);
    }
}
