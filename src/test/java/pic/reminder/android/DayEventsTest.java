/*
 * Robolectric tests that open a day's events from the home calendar and drive its list. A day is
 * picked either by calling the calendar's date-change listener, reached through reflection, or by
 * sending real touch events to today's cell. The list screen is then used to add events, hit the
 * premium limit, edit a title, delete an event and open an event's details. Events, pictures and
 * alarms are seeded through the database helper before `openDay`, so the list already shows them
 * when it opens. The slider test reopens the day after adding a fourth picture, so the list reads
 * the new data.
 */
package pic.reminder.android;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import pic.reminder.android.activities.HomeActivity;
import pic.reminder.android.activities.PremiumUserActivity;
import pic.reminder.android.fragments.AddEventFragment;
import pic.reminder.android.fragments.EventDetailsFragment;
import pic.reminder.android.utilities.StaticData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home calendar, the events of a day (list, add, edit, delete) and an event's details. */
public class DayEventsTest extends AppTestSupport {

    /**
     * The date `pickDay` delivers (2016, zero-based month 2, day 5) as the fragment receives it:
     * day, then month, then year.
     */
    private static final String DAY = "05/03/2016";

    @Test
    public void pickingADayOpensItsEvents() {
        HomeActivity a = startHome();
        // The back arrow stays hidden on the bare calendar and only appears once a day's list is
        // shown (see the assertion a few lines below).
        assertEquals(View.INVISIBLE, a.findViewById(R.id.activity_home_imageview_back).getVisibility());
        pickDay(a);
        AddEventFragment f = (AddEventFragment) shown(a);
        View top = a.getWindow().getDecorView();

        assertEquals(DAY, f.getArguments().getString(app.getString(R.string.bundle_date)));
        assertEquals("Add Event", text(top, R.id.activity_home_textview_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_home_imageview_back).getVisibility());
        // The same date is shown to the user as "dd, MMM yyyy".
        assertEquals("05, Mar 2016", text(f.rootView, R.id.fragment_add_event_textview_date));
        assertEquals(View.VISIBLE, f.rootView.findViewById(R.id.fragment_add_event_linear_nodata).getVisibility());

        // Today, the day the calendar selects when it opens, opens on a tap too.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The shadow clock now follows wall time, so the date the calendar selects on opening is
        // the date the assertion below formats.
        HomeActivity b = startHome();
        CalendarView calendar = b.findViewById(R.id.fragment_home_calendarview);
        // A tap goes through the month view's own touch handling, not the listener call that
        // `pickDay` uses.
        tapSelectedDay(calendar);
        assertEquals(new SimpleDateFormat(StaticData.DATE_FORMAT_1, Locale.US).format(System.currentTimeMillis()),
                ((AddEventFragment) shown(b)).getArguments().getString(app.getString(R.string.bundle_date)));
    }

    @Test
    public void addsEventsAndRefusesABlankTitle() {
        HomeActivity a = openDay();
        // A title of only spaces counts as blank: a message dialog appears and no row is stored.
        enterTitle(a, "   ");
        assertEquals(app.getString(R.string.validation_enter_title),
                text(latestDialog().getWindow().getDecorView(), R.id.dialog_comman_textview_msg));
        assertEquals(0, db().getEventListDateWise(DAY).getRow().size());
        clickInDialog(R.id.dialog_comman_textview_ok);

        enterTitle(a, "Birthday");
        // The padding is trimmed before saving, and rows keep the order they were added in.
        enterTitle(a, " Meeting ");

        assertEquals("Birthday", rowText(a, 0, R.id.row_events_textview_event_title));
        assertEquals("Meeting", rowText(a, 1, R.id.row_events_textview_event_title));
        // A new event starts with a picture count of "0".
        assertEquals("0", rowText(a, 1, R.id.row_events_textview_event_total_picture));
        assertEquals(2, list(a).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.fragment_add_event_linear_nodata).getVisibility());
    }

    @Test
    public void fourthEventOfADayNeedsPremium() {
        for (int i = 0; i < 3; i++) {
            // Three seeded events fill the allowance for one day without premium.
            addEvent("Event " + i, DAY, "");
        }
        HomeActivity a = openDay();
        click(a.findViewById(R.id.fragment_add_event_imageview_add_event));
        assertEquals(app.getString(R.string.alt_msg_go_premium_user),
                text(latestDialog().getWindow().getDecorView(), R.id.dialog_comman_textview_msg));
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(PremiumUserActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After premium is set, the same add button opens the title dialog, and the fourth event
        // is stored.
        setPremium();
        enterTitle(a, "Fourth");
        assertEquals(4, db().getEventListDateWise(DAY).getRow().size());
    }

    @Test
    public void longPressEditsTheTitleAlone() {
        // `addEvent` returns the event's rowid, which the update below and `getEventDetails` both
        // key on.
        String id = addEvent("Birthday", DAY, "07:15 AM");
        ContentValues description = new ContentValues();
        description.put(db().KEY_EVETN_DESC, "Bring goggles");
        db().updateRecord(db().TABLE_EVENT_REMINDER, description, "rowid = ?", new String[]{id});
        HomeActivity a = openDay();
        // The long-press options dialog offers edit and delete; edit prefills the title box with
        // the current title.
        longPress(a, 0);
        clickInDialog(R.id.dialog_option_textview_edit);
        EditText title = latestDialog().findViewById(R.id.dialog_add_event_edittext_desc);
        assertEquals("Birthday", title.getText().toString());
        title.setText("Party");
        clickInDialog(R.id.dialog_add_event_textview_ok);

        assertEquals("Party", rowText(a, 0, R.id.row_events_textview_event_title));
        assertEquals("Party", db().getEventDetails(id).getRow().get(0).get(db().KEY_EVETN_TITLE));
        // Editing rewrites only the title: the description and time set earlier survive, and no
        // second row appears.
        assertEquals("Bring goggles", db().getEventDetails(id).getRow().get(0).get(db().KEY_EVETN_DESC));
        assertEquals("07:15 AM", db().getEventDetails(id).getRow().get(0).get(db().KEY_EVENT_TIME));
        assertEquals(1, db().getEventListDateWise(DAY).getRow().size());
    }

    @Test
    public void deleteAfterYesTakesPicturesFilesAndAlarm() throws Exception {
        String id = addEvent("Birthday", DAY, "10:30 AM");
        File pic = addPicture(id, "a.png", 4, "FALSE");
        // The alarm booked for the event; deleting the event must cancel this `PendingIntent`.
        PendingIntent alarm = bookAlarm(id);
        HomeActivity a = openDay();

        longPress(a, 0);
        clickInDialog(R.id.dialog_option_textview_delete);
        // Cancel in the confirm dialog keeps the event.
        clickInDialog(R.id.dialog_comman_textview_cancel);
        assertEquals(1, db().getEventListDateWise(DAY).getRow().size());

        longPress(a, 0);
        clickInDialog(R.id.dialog_option_textview_delete);
        assertEquals(app.getString(R.string.alt_msg_delete),
                text(latestDialog().getWindow().getDecorView(), R.id.dialog_comman_textview_msg));
        // Confirming removes the event row, its picture rows and the picture file, cancels the
        // alarm and brings back the empty-list view.
        clickInDialog(R.id.dialog_comman_textview_ok);

        assertEquals(0, db().getEventListDateWise(DAY).getRow().size());
        assertEquals(0, db().getEventPicture(id).getRow().size());
        assertFalse(pic.exists());
        assertTrue(shadowOf(alarm).isCanceled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_add_event_linear_nodata).getVisibility());
        assertEquals(0, list(a).getChildCount());
    }

    @Test
    public void detailsShowTheEventInTheDateFormatAndSaveADescription() {
        // With the "MM/dd/yyyy" preference, the stored "05/03/2016" is shown in details as
        // "03/05/2016".
        prefs().edit().putString(app.getString(R.string.sp_date_format), "MM/dd/yyyy").commit();
        String id = addEvent("Birthday", DAY, "10:30 AM");
        HomeActivity a = openDay();
        ListView list = list(a);
        // The click is given a freshly built row for position 0, as a tap on the first row would
        // be.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();

        View root = ((EventDetailsFragment) shown(a)).rootView;
        assertEquals("Birthday", text(root, R.id.fragment_event_details_textview_title));
        assertEquals("03/05/2016", text(root, R.id.fragment_event_details_textview_date));
        assertEquals("10:30 AM", text(root, R.id.fragment_event_details_textview_time));

        ImageView icon = root.findViewById(R.id.fragment_event_details_imageview_decription);
        // The description icon opens a dialog. " Cake " is saved trimmed, and the icon switches to
        // its hover drawable.
        click(icon);
        ((EditText) latestDialog().findViewById(R.id.dialog_add_description_edittext_desc)).setText(" Cake ");
        clickInDialog(R.id.dialog_add_description_textview_ok);

        assertEquals("Cake", db().getEventDetails(id).getRow().get(0).get(db().KEY_EVETN_DESC));
        assertEquals(R.drawable.icon_desc_hover, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowsCountPicturesUpTo99PlusAndShowTheDefaultPicture() throws Exception {
        String many = addEvent("Trip", DAY, "");
        // One real 3x3 file plus the 99 rows below gives 100 picture rows for this event.
        addPicture(many, "t.png", 3, "FALSE");
        for (int i = 0; i < 99; i++) {
            // These rows point at a file that is never written, yet they still count toward the
            // total.
            addPicture(many, null, 0, "FALSE");
        }
        String one = addEvent("Dinner", DAY, "");
        addPicture(one, "d1.png", 5, "FALSE");
        // The second event has two pictures; only the 7x7 one is marked as default.
        addPicture(one, "d2.png", 7, "TRUE");
        HomeActivity a = openDay();

        // A count of 100 is shown as "99+", and 2 is shown as is.
        assertEquals("99+", rowText(a, 0, R.id.row_events_textview_event_total_picture));
        assertEquals("2", rowText(a, 1, R.id.row_events_textview_event_total_picture));
        ImageView picture = list(a).getAdapter().getView(1, null, list(a)).findViewById(R.id.row_event_imageview_event_pic);
        // The row loads the default picture: width 7, not the first picture's 5.
        assertEquals(7, loadedWidth(picture, 7));
    }

    @Test
    public void sliderShowsSavedPicturesFromTheFourthOn() throws Exception {
        String id = addEvent("Trip", DAY, "");
        for (int i = 0; i < 3; i++) {
            addPicture(id, "s" + i + ".png", 2, "FALSE");
        }
        List<?> bundled = slides(openDay());
        // With three pictures, the slider holds six slides and none of them has a file set.
        assertEquals(6, bundled.size());
        for (Object slide : bundled) {
            assertNull(ReflectionHelpers.getField(slide, "mFile"));
        }
        File fourth = addPicture(id, "s3.png", 2, "FALSE");
        List<?> slides = slides(openDay());
        // Once a fourth picture exists, the reopened day shows three slides built from saved
        // files, and one of them is the fourth.
        assertEquals(3, slides.size());
        boolean fourthShown = false;
        for (Object slide : slides) {
            File shownFile = ReflectionHelpers.getField(slide, "mFile");
            assertTrue(shownFile.getName().startsWith("s"));
            fourthShown |= shownFile.equals(fourth);
        }
        assertTrue(fourthShown);
    }

    /** Picks 5 March 2016 on the home calendar through the listener the calendar calls. */
    private static HomeActivity openDay() {
        return pickDay(startHome());
    }

    /**
     * Reaches the listener through CalendarView's delegate fields and calls it with 2016, month 2
     * (zero-based, so March) and day 5. `idle` then runs the posted work that shows the fragment.
     */
    private static HomeActivity pickDay(HomeActivity a) {
        CalendarView calendar = a.findViewById(R.id.fragment_home_calendarview);
        Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, 2016, 2, 5);
        idle();
        return a;
    }

    /** A finger's tap on the selected day of the month the calendar shows. */
    private static void tapSelectedDay(View view) {
        // Searches the tree depth-first for a visible `SimpleMonthView`. Months paged off screen
        // fail `getGlobalVisibleRect` and are skipped.
        if (view.getClass().getSimpleName().equals("SimpleMonthView") && view.getGlobalVisibleRect(new Rect())) {
            Calendar day = Calendar.getInstance();
            // Three parents up from the month view is the CalendarView; its `getDate` gives the
            // selected day.
            day.setTimeInMillis(((CalendarView) view.getParent().getParent().getParent()).getDate());
            Rect bounds = new Rect();
            // `getBoundsForDay` fills `bounds` with that day's cell inside the month view.
            ReflectionHelpers.callInstanceMethod(view, "getBoundsForDay",
                    ClassParameter.from(int.class, day.get(Calendar.DAY_OF_MONTH)), ClassParameter.from(Rect.class, bounds));
            long now = SystemClock.uptimeMillis();
            // A down and an up at the cell's centre, at the same instant, make a tap.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
            idle();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapSelectedDay(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static ListView list(HomeActivity a) {
        return a.findViewById(R.id.fragment_add_event_listview_events);
    }

    /**
     * Builds a fresh row from the adapter (no convertView), so it reads adapter data, not a
     * laid-out child.
     */
    private static String rowText(HomeActivity a, int position, int id) {
        ListView list = list(a);
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /**
     * Goes through the real add button, so the blank-title check and the premium check both apply.
     */
    private static void enterTitle(HomeActivity a, String title) {
        click(a.findViewById(R.id.fragment_add_event_imageview_add_event));
        ((EditText) latestDialog().findViewById(R.id.dialog_add_event_edittext_desc)).setText(title);
        clickInDialog(R.id.dialog_add_event_textview_ok);
    }

    private static void longPress(HomeActivity a, int position) {
        ListView list = list(a);
        View row = list.getAdapter().getView(position, null, list);
        // The listener must report the long press as consumed (true) for its options dialog to
        // count.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0));
        idle();
    }

    private static List<?> slides(HomeActivity a) {
        // The slider's real adapter holds the slide list in `mImageContents`.
        Object adapter = ReflectionHelpers.callInstanceMethod(a.findViewById(R.id.slider), "getRealAdapter");
        return ReflectionHelpers.getField(adapter, "mImageContents");
    }

    /** Waits for the image loader to put a picture of that width into the view. */
    private static int loadedWidth(ImageView view, int width) throws InterruptedException {
        // Waits 20 seconds at most. Each pass runs the main looper and then sleeps, so that the
        // loader's background work can post its result.
        long end = System.currentTimeMillis() + 20000;
        while ((view.getDrawable() == null || view.getDrawable().getIntrinsicWidth() != width)
                && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // Returns -1 if nothing was loaded, so a timeout fails the caller's equality check with a
        // visible value.
        return view.getDrawable() == null ? -1 : view.getDrawable().getIntrinsicWidth();
    }

    /** A picture row of the event; a PNG of width x width pixels when named. */
    private File addPicture(String eventId, String name, int width, String isDefault) throws Exception {
        // When `name` is null, the row points at "missing.png", which is never written.
        File file = new File(app.getFilesDir(), name == null ? "missing.png" : name);
        if (name != null) {
            // An all-black square, `width` pixels on each side, so the loaded drawable's width
            // tells which file was used.
            ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        ContentValues values = new ContentValues();
        values.put(db().KEY_EVENT_ID, eventId);
        values.put(db().KEY_PIC_PATH, file.getAbsolutePath());
        // The flags are stored as the strings "TRUE" or "FALSE".
        values.put(db().KEY_IS_DEFAULT_PIC, isDefault);
        values.put(db().KEY_IS_REMINDER_PIC, "FALSE");
        db().addRowIntoTable(db().TABLE_EVENT_PIC, values);
        return file;
    }
}
