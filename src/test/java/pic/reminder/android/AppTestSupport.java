/*
 * Base class for the Robolectric tests. It gives them the running application and makes AsyncTask
 * work run synchronously. It also wraps the usual steps of a UI test: starting HomeActivity,
 * clicking, draining the main looper, and finding the shown fragment and the latest dialog. Other
 * helpers write straight to the app's preferences and database, so a test can set up premium
 * status, events and alarms without going through screens. Every UI helper idles the main looper
 * after acting, so results posted there are visible when it returns.
 */
package pic.reminder.android;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pic.reminder.android.activities.HomeActivity;
import pic.reminder.android.database.MySQLiteHelper;
import pic.reminder.android.services.MyAlarmServices;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the app as Robolectric runs it, background steps run in line.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected Application app;

    /**
     * Runs before each test, which also resets the AsyncTask executor if a test overrode it.
     */
    @Before
    public void runBackgroundStepsInLine() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs on the calling thread; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * setup drives the activity through create, start and resume before idling.
     */
    protected static HomeActivity startHome() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void click(View view) {
        // performClick returns false when no click listener is attached, so a view without one
        // fails the test instead of passing silently.
        assertTrue(view.performClick());
        idle();
    }

    protected static Fragment shown(FragmentActivity activity) {
        // Whichever fragment currently fills content_frame, the container the screens are placed
        // in.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only the most recently created dialog is searched, so the dialog to click must be the last
     * one shown.
     */
    protected static void clickInDialog(int id) {
        click(latestDialog().findViewById(id));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.sp_file_name), Context.MODE_PRIVATE);
    }

    /** The premium flag is only ever set by test code; the billing stand-in answers unpaid. */
    protected void setPremium() {
        prefs().edit().putBoolean(app.getString(R.string.sp_is_premium_user), true).commit();
    }

    protected MySQLiteHelper db() {
        // The cast needs the running application to be MyApplication.
        return ((MyApplication) app).getDataBase();
    }

    /** Books the event's alarm as CustomTimePickerFragment does (request code: the rowid), far ahead. */
    protected PendingIntent bookAlarm(String id) {
        Intent intent = new Intent(app, MyAlarmServices.class).putExtra(app.getString(R.string.bundle_event_id), id);
        // Integer.parseInt throws NumberFormatException for a non-numeric id. An equal intent and
        // request code later resolve to this same PendingIntent, so a cancel elsewhere reaches
        // this alarm.
        PendingIntent alarm = PendingIntent.getService(app, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, Long.MAX_VALUE / 2, alarm);
        return alarm;
    }

    /** Stores an event row as AddEventFragment does and returns its rowid; date dd/MM/yyyy. */
    protected String addEvent(String title, String date, String time) {
        MySQLiteHelper db = db();
        ContentValues values = new ContentValues();
        values.put(db.KEY_EVETN_TITLE, title);
        values.put(db.KEY_EVETN_DESC, "");
        values.put(db.KEY_EVENT_DATE, date);
        values.put(db.KEY_EVENT_TIME, time);
        values.put(db.KEY_EVENT_MILISECOND, System.currentTimeMillis());
        values.put(db.KEY_IS_MISSED, "FALSE");
        values.put(db.KEY_IS_DELETE, "FALSE");
        values.put(db.KEY_IS_UPDATE, "FALSE");
        values.put(db.KEY_IS_COMPLETED, "FALSE");
        values.put(db.KEY_CREATED_DATE, System.currentTimeMillis());
        // The rowid returned by addRowIntoTable becomes the event id string that bookAlarm and the
        // tests use.
        return String.valueOf(db.addRowIntoTable(db.TABLE_EVENT_REMINDER, values));
    }
}
