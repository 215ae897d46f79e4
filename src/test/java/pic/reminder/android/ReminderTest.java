/*
 * Every test pins the default time zone so the local clock reads about ten, and builds expected
 * trigger times with at() and date(). The tests drive the reminder icons, pickers and settings
 * through HomeActivity, then read the booked alarms from Robolectric's shadow alarm manager. They
 * also run the services named by the alarm intents on the test thread and open the activities that
 * notifications and services start. Event alarms are checked through MyAlarmServices and the
 * posted notification, boot and refresh through RefreshReminders and the scheduled() listing, and
 * daily reminders through MyDailyAlarmServices.
 */
package pic.reminder.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import pic.reminder.android.activities.EventNotificationActivity;
import pic.reminder.android.activities.HomeActivity;
import pic.reminder.android.activities.NotificationActivity;
import pic.reminder.android.fragments.EventDetailsFragment;
import pic.reminder.android.fragments.HomeFragment;
import pic.reminder.android.fragments.SettingDailyPicReminderFragment;
import pic.reminder.android.services.MyAlarmServices;
import pic.reminder.android.services.MyDailyAlarmServices;
import pic.reminder.android.services.RefreshReminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event and daily reminders: pickers, alarms, the services they start, notifications, alerts. */
public class ReminderTest extends AppTestSupport {

    /**
     * The number of milliseconds in a day.
     */
    private static final long DAY = 86400000L;

    /**
     * Captured when JUnit creates the instance, which it does once per test, so restoreZone puts
     * back the zone that was in force before tenOClock.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    /** Local time is about 10:00 in every test, so today and tomorrow stay in this year. */
    @Before
    public void tenOClock() {
        // The storage write permission is granted before each test starts the app.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Shifts the zone so that local time is 10:00, normalized into plus or minus twelve hours.
        // At 15:00 UTC, for example: 36000000 − 54000000 + 86400000 + 43200000 = 111600000, which
        // mod a day is 25200000, and minus 43200000 gives −5 h, so local time reads 10:00. Adding
        // a full day first keeps the value positive before %.
        long offset = (36000000L - System.currentTimeMillis() % DAY + DAY + DAY / 2) % DAY - DAY / 2;
        // Only whole minutes are kept, so the clock lands within a minute of 10:00, and the zone
        // has no daylight saving. At that hour 9:00 today is past, while 11:30, 12:00 and 13:15
        // are still ahead.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset / 60000 * 60000), "T"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    private static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so a date past the month's end rolls over: days 1 on 31
        // December gives 1 January of the next year.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + days, hour, minute, 0);
        // Seconds and milliseconds are zeroed so the results compare exactly with alarm trigger
        // times.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String date(int days) {
        // Midnight of that day in the dd/MM/yyyy form that events are stored with; Locale.US keeps
        // the digits ASCII whatever the default locale is.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(at(days, 0, 0));
    }

    private String s(int id) {
        return app.getString(id);
    }

    /**
     * Builds the activity without running any lifecycle step; callers choose create() when the
     * views are enough, or setup() to run through resume.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The intent wrapped in the alarm's PendingIntent, which is what the service will receive.
     */
    private static Intent held(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Runs the service the alarm starts, with the intent the alarm holds. */
    private static void run(Class<? extends IntentService> service, ScheduledAlarm alarm) {
        // create followed by handleIntent runs the handler on the test thread, so its alarms,
        // notifications and started activities are visible when this returns.
        Robolectric.buildIntentService(service, held(alarm)).create().handleIntent();
    }

    private Notification fire(ScheduledAlarm alarm) {
        run(MyAlarmServices.class, alarm);
        // Returns the first posted notification, or null when the service posted none, which is
        // how a switched-off reminder is detected.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        // Keys and values are read alternately: values("a","1","b","2") gives a=1 and b=2, and an
        // odd count fails on the last key.
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return values;
    }

    /** Opens the event's details, taps the reminder icon, sets the time and presses OK. */
    private void setTime(HomeActivity home, String id, int hour, int minute) {
        EventDetailsFragment details = new EventDetailsFragment();
        Bundle args = new Bundle();
        args.putString(s(R.string.bundle_event_id), id);
        details.setArguments(args);
        // The details screen is built here with the given event id, so the reminder icon tapped
        // below belongs to that event.
        home.replaceFragment(details, true);
        idle();
        click(home.findViewById(R.id.fragment_event_details_imageview_reminder));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the TimePicker, and the hour is given in 24-hour form, so 12 is
        // noon and 9 is morning.
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private String shownEvent(HomeActivity home) {
        // Exactly one back-stack entry is required, meaning the details were pushed once on top of
        // home.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        return ((EventDetailsFragment) shown(home)).getArguments().getString(s(R.string.bundle_event_id));
    }

    @Test
    public void eventReminderNotifiesAndViewOpensTheEventDetails() {
        String id = addEvent("Dentist", date(0), "");
        // Two pictures are added for one event, one marked as the reminder picture; each path ends
        // in its flag value so the alert's choice can be told apart.
        for (String reminder : new String[]{"FALSE", "TRUE"})
            db().addRowIntoTable(db().TABLE_EVENT_PIC, values(db().KEY_EVENT_ID, id, db().KEY_PIC_PATH, "/sdcard/" + reminder,
                    db().KEY_IS_REMINDER_PIC, reminder, db().KEY_IS_DEFAULT_PIC, "FALSE"));
        HomeActivity home = startHome();
        setTime(home, id, 11, 30);

        // The chosen time appears on screen and in the database as the same 12-hour string.
        assertEquals("11:30 AM", text(home.getWindow().getDecorView(), R.id.fragment_event_details_textview_time));
        assertEquals("11:30 AM", db().getEventDetails(id).getRow().get(0).get(db().KEY_EVENT_TIME));
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // 11:30 today is still ahead of the pinned 10:00 clock, so the alarm triggers today.
        assertEquals(at(0, 11, 30), alarm.triggerAtTime);
        Notification notification = fire(alarm);
        assertEquals("Dentist", notification.extras.getString(Notification.EXTRA_TITLE));
        // With no description, the notification text is this label; the next test shows a
        // description replacing it.
        assertEquals("Pic Reminders", notification.extras.getString(Notification.EXTRA_TEXT));

        EventNotificationActivity alert = open(EventNotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).create().get();
        View screen = alert.getWindow().getDecorView();
        assertEquals("Dentist", text(screen, R.id.activity_event_notification_title));
        // Both pictures are counted.
        assertTrue(text(screen, R.id.activity_event_notification_total_picture).endsWith(" 2"));
        ImageView picture = (ImageView) alert.findViewById(R.id.activity_event_notification_imageview_event_pic);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(picture).startsWith("file:////sdcard/TRUE_"));
        click(alert.findViewById(R.id.activity_event_notification_view));
        // The activity that the view button starts is run as a new HomeActivity, which must open
        // on this event's details.
        home = open(HomeActivity.class, shadowOf(alert).getNextStartedActivity()).setup().get();
        assertEquals(id, shownEvent(home));
    }

    @Test
    public void pastTimeSetsNoAlarmDescriptionIsTheTextCancelClosesPictureOpensDetails() {
        String past = addEvent("Breakfast", date(0), "");
        String later = addEvent("Lunch", date(0), "");
        // Event ids double as row ids in the reminder table, so the description lands on the Lunch
        // event.
        db().updateRecord(db().TABLE_EVENT_REMINDER, values(db().KEY_EVETN_DESC, "Bring the card"), "rowid = ?", new String[]{later});
        ActivityController<HomeActivity> running = open(HomeActivity.class, null).setup();
        setTime(running.get(), past, 9, 0);
        // 9:00 is before the pinned clock, so no alarm is booked for it.
        assertNull(alarms().getNextScheduledAlarm());
        setTime(running.get(), later, 12, 0);

        Notification notification = fire(alarms().getNextScheduledAlarm());
        assertEquals("Bring the card", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        EventNotificationActivity alert = open(EventNotificationActivity.class, view).create().get();
        click(alert.findViewById(R.id.activity_event_notification_cancel));
        // Cancel only closes the alert and starts nothing.
        assertTrue(alert.isFinishing());
        assertNull(shadowOf(alert).getNextStartedActivity());

        // A second alert is built from the same saved intent so the picture tap is tried on a
        // fresh screen.
        alert = open(EventNotificationActivity.class, view).create().get();
        click(alert.findViewById(R.id.activity_event_notification_imageview_event_pic));
        // The started intent is delivered to the already running home as a new intent, and home
        // must switch to the event.
        running.newIntent(shadowOf(alert).getNextStartedActivity());
        idle();
        assertEquals(later, shownEvent(running.get()));
    }

    @Test
    public void reminderForAnEventNextYearIsSetForThatYear() {
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        String id = addEvent("Dentist", "08/01/" + next, "");
        // 8 January next year at 10:30: the alarm must carry the event's own year rather than the
        // current one.
        setTime(startHome(), id, 10, 30);
        Calendar c = Calendar.getInstance();
        c.set(next, Calendar.JANUARY, 8, 10, 30, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void eventRemindersSwitchedOffInSettingsPostNothing() {
        String id = addEvent("Gym", date(0), "");
        HomeActivity home = startHome();
        click(home.findViewById(R.id.activity_home_textview_settings));
        click(home.findViewById(R.id.fragment_settings_textview_reminder_settings));
        // Tapping this row turns event reminders off; setTime still books an alarm, but the
        // service it starts posts no notification.
        click(home.findViewById(R.id.fragment_settings_textview_event_reminder));
        setTime(home, id, 11, 0);

        assertNull(fire(alarms().getNextScheduledAlarm()));
    }

    @Test
    public void bootReschedulesOnlyFutureEventAlarms() {
        // Four cases: yesterday, later today, tomorrow, and tomorrow with no time.
        addEvent("Past", date(-1), "11:00 AM");
        String later = addEvent("Later today", date(0), "01:15 PM");
        String tomorrow = addEvent("Tomorrow", date(1), "09:00 AM");
        addEvent("No time", date(1), "");

        // The app reacts to the boot broadcast by starting a service, and that service's intent is
        // then run through refresh.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        refresh(shadowOf(app).getNextStartedService());

        // Only the two future events that have a time get alarms, at 13:15 today and 9:00
        // tomorrow; the past event and the one with no time get none.
        assertEquals(later + "@" + at(0, 13, 15) + " " + tomorrow + "@" + at(1, 9, 0) + " ", scheduled());
    }

    @Test
    public void bootReschedulesAfternoonAlarmsInAnyLanguage() {
        String later = addEvent("Later today", date(0), "01:15 PM");
        Locale saved = Locale.getDefault();
        // Japanese uses different AM/PM markers, yet the stored "01:15 PM" must still read as
        // 13:15; finally restores the locale even if the refresh fails.
        Locale.setDefault(Locale.JAPAN);
        try {
            refresh(new Intent(app, RefreshReminders.class));
        } finally {
            Locale.setDefault(saved);
        }
        assertEquals(later + "@" + at(0, 13, 15) + " ", scheduled());
    }

    /** Starts RefreshReminders as the system does and waits for its worker, after which it stops itself. */
    private static void refresh(Intent intent) {
        // startCommand with flags 0 and start id 1 mimics a start by the system; the actual work
        // then waits on the service's own looper.
        RefreshReminders service = Robolectric.buildService(RefreshReminders.class, intent).create().startCommand(0, 1).get();
        // That looper is read from the mServiceLooper field and drained here, so the refresh has
        // finished before the assertion runs.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private String scheduled() {
        String scheduled = "";
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms())
            scheduled += held(alarm).getStringExtra(s(R.string.bundle_event_id)) + "@" + alarm.triggerAtTime + " ";
        return scheduled;
    }

    /** Drags a picker by whole rows, a third of its height each; negative is up (the next item). */
    private static void drag(HomeActivity home, int picker, int rows) {
        View view = home.findViewById(picker);
        // Moves by rows times a third of the height, at least one pixel per row: a 300-pixel
        // picker dragged −1 goes from y 150 to 50.
        float y = view.getHeight() / 2f, dy = rows * Math.max(1, view.getHeight() / 3f);
        // Down, move and up at the same x form one drag; idle then runs whatever the drag posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y + dy, 0));
        idle();
    }

    private static HomeActivity openDailyReminders() {
        HomeActivity home = startHome();
        click(home.findViewById(R.id.activity_home_textview_settings));
        click(home.findViewById(R.id.fragment_settings_textview_reminder_settings));
        click(home.findViewById(R.id.fragment_settings_textview_daily_pic_reminder));
        assertTrue(shown(home) instanceof SettingDailyPicReminderFragment);
        return home;
    }

    @Test
    public void dailyReminderSwitchedOnAloneIsSavedAndBooked() {
        // The saved time is set before the screen opens, so switching on books 08:15, which is
        // already past at 10:00 and so lands tomorrow.
        prefs().edit().putString(s(R.string.sp_daily_reminder), "08:15 AM").commit();
        click(openDailyReminders().findViewById(R.id.fragment_daily_reminders_textview_on_off));
        assertTrue(prefs().getBoolean(s(R.string.sp_is_daily_reminder), false));
        assertEquals(at(1, 8, 15), alarms().getNextScheduledAlarm().triggerAtTime);
        // Reopening the screen shows the time row while the reminder is on.
        assertEquals(View.VISIBLE, shown(openDailyReminders()).getView().findViewById(R.id.fragment_daily_reminder_linear_time).getVisibility());
    }

    @Test
    public void dailyReminderPickedOpensTheAlertBooksTheNextDayAndOffOpensNothing() {
        prefs().edit().putString(s(R.string.sp_daily_reminder), "08:15 AM").commit();
        HomeActivity home = openDailyReminders();
        click(home.findViewById(R.id.fragment_daily_reminders_textview_on_off));
        // One row up on minute_pv moves the hour from 08 to 09, and two rows up on second_pv move
        // the minutes from 15 to 17; 9:17 is past, so the alarm is for tomorrow.
        drag(home, R.id.minute_pv, -1);
        drag(home, R.id.second_pv, -2);
        assertEquals("09:17 AM", prefs().getString(s(R.string.sp_daily_reminder), ""));
        assertEquals(at(1, 9, 17), alarms().getNextScheduledAlarm().triggerAtTime);
        // One row down on second_am switches to PM; 21:17 is still ahead, so the alarm is booked
        // for today.
        drag(home, R.id.second_am, 1);
        assertEquals("09:17 PM", prefs().getString(s(R.string.sp_daily_reminder), ""));
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(at(0, 21, 17), alarm.triggerAtTime);

        // Taken just before the service runs, because the service books the next alarm a day from
        // when it ran rather than from 21:17; two seconds of slack cover the run.
        long now = System.currentTimeMillis();
        run(MyDailyAlarmServices.class, alarm);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        alarm = alarms().getNextScheduledAlarm();
        assertEquals(now + DAY, alarm.triggerAtTime, 2000);
        NotificationActivity alert = open(NotificationActivity.class, opened).setup().get();
        click(alert.findViewById(R.id.activity_daily_notification_linear));
        // Tapping the alert leads to the home screen.
        assertTrue(shown(open(HomeActivity.class, shadowOf(alert).getNextStartedActivity()).setup().get()) instanceof HomeFragment);

        // Once switched off, running the old alarm's intent neither opens the alert nor leaves an
        // alarm booked.
        click(home.findViewById(R.id.fragment_daily_reminders_textview_on_off));
        run(MyDailyAlarmServices.class, alarm);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(alarms().getNextScheduledAlarm());
    }
}
