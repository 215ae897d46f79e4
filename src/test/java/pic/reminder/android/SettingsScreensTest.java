/*
 * Robolectric tests drive the Settings tab of HomeActivity and the screens it opens: date format,
 * reminders, more apps, support and bug forms, share and FAQ. Most tests start from settings() and
 * then tap rows, reading titles, dialogs and stored settings through helpers inherited from
 * AppTestSupport. Screens that leave the app are checked through the next intent the shadow
 * activity recorded. The chooser-based tests unwrap the inner intent with chosen(), and the form
 * tests pair fill() with assertRefused().
 */
package pic.reminder.android;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

import pic.reminder.android.activities.HomeActivity;
import pic.reminder.android.fragments.EventImageFragment;
import pic.reminder.android.fragments.FAQFragment;
import pic.reminder.android.fragments.HomeFragment;
import pic.reminder.android.fragments.ReportBugsFragment;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreensTest extends AppTestSupport {

    /**
     * Returns a started home activity with the Settings tab already tapped, so each test begins on
     * the settings fragment.
     */
    private HomeActivity settings() {
        // Granted up front, so the start's permission request is not taken for a started screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity activity = startHome();
        click(activity.findViewById(R.id.activity_home_textview_settings));
        return activity;
    }

    /**
     * The decor view covers the whole window, so text() can reach the shared title bar as well as
     * the fragment's views.
     */
    private static View root(HomeActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Share and mail go through a system chooser, so this checks the outer intent and returns the
     * wrapped one from EXTRA_INTENT; getNextStartedActivity takes the intent off the queue, so
     * each call sees a newer launch.
     */
    private static Intent chosen(HomeActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable, where the dialog rows show their radio
     * icon; the resource id it was created from tells on from off.
     */
    private static int leftIcon(int id) {
        TextView row = (TextView) latestDialog().findViewById(id);
        return shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void dateFormatChoiceShowsInSettingsAndOnEventScreens() {
        HomeActivity activity = settings();
        click(activity.findViewById(R.id.fragment_settings_linear_date_format));
        // Before any choice, the first format row is the one marked on.
        assertEquals(R.drawable.icon_radio_button_on, leftIcon(R.id.dialog_date_format_1));
        clickInDialog(R.id.dialog_date_format_2);
        assertEquals("01/31/2015", text(root(activity), R.id.fragment_settings_textview_date_format));

        // Settings opened again shows the stored label and marks the chosen row.
        click(activity.findViewById(R.id.activity_home_textview_settings));
        assertEquals("01/31/2015", text(root(activity), R.id.fragment_settings_textview_date_format));
        click(activity.findViewById(R.id.fragment_settings_linear_date_format));
        assertEquals(R.drawable.icon_radio_button_on, leftIcon(R.id.dialog_date_format_2));
        assertEquals(R.drawable.icon_radio_button_off, leftIcon(R.id.dialog_date_format_1));
        latestDialog().dismiss();

        // The event is typed as 31/01/2015, but it must show in the chosen month-first format on
        // the day list and on the details screen.
        addEvent("Party", "31/01/2015", "10:00 AM");
        click(activity.findViewById(R.id.activity_home_textview_home));
        ((HomeFragment) shown(activity)).onDateSelected(2015, 0, 31);
        // Lets work posted by the date selection run before the label and the list are read.
        idle();
        assertEquals("01/31/2015", text(root(activity), R.id.fragment_add_event_textview_date));
        ListView events = (ListView) activity.findViewById(R.id.fragment_add_event_listview_events);
        // Row 0 is the only event on that day, and tapping it opens its details.
        events.performItemClick(null, 0, 0);
        idle();
        assertEquals("01/31/2015", text(root(activity), R.id.fragment_event_details_textview_date));
    }

    @Test
    public void eventRemindersToggleIsStored() {
        HomeActivity activity = settings();
        click(activity.findViewById(R.id.fragment_settings_textview_reminder_settings));
        click(activity.findViewById(R.id.fragment_settings_textview_event_reminder));
        // One tap gives false, so event reminders start switched on.
        assertFalse(activity.getMyApplication().isEventNotification());

        // Reopened, the toggle starts from the stored off state, so one tap turns it on.
        click(activity.findViewById(R.id.activity_home_textview_settings));
        click(activity.findViewById(R.id.fragment_settings_textview_reminder_settings));
        click(activity.findViewById(R.id.fragment_settings_textview_event_reminder));
        assertTrue(activity.getMyApplication().isEventNotification());
    }

    @Test
    public void moreAppsListsTheOtherAppsAndOpensTheTappedLink() throws Exception {
        // The app's HTTP requests are routed through a proxy at the port that start(0) returns, so
        // the list comes from this local server.
        WebApiServer server = new WebApiServer(File.createTempFile("outbox", ".txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        try {
            HomeActivity activity = settings();
            click(activity.findViewById(R.id.fragment_settings_textview_more_app));
            ListView list = (ListView) activity.findViewById(R.id.fragment_more_app);
            // The server's reply holds three apps, shown in this order.
            assertEquals(3, list.getAdapter().getCount());
            String[] titles = {"Quick Notes", "Task List", "Budget Book"};
            for (int i = 0; i < titles.length; i++) {
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(titles[i], text(row, R.id.row_more_app_list_textview_name));
            }
            // Row 1 is "Task List", which opens its store page rather than a web link.
            list.performItemClick(null, 1, 0);
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("market://details?id=example.apps.tasks", open.getDataString());
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Sets name, mobile and message, then taps submit; the email field is left as the test set it.
     */
    private static void fill(HomeActivity activity, String name, String mobile, String message) {
        ((EditText) activity.findViewById(R.id.activity_support_edittext_name)).setText(name);
        ((EditText) activity.findViewById(R.id.activity_login_support_edittext_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.activity_login_support_edittext_message)).setText(message);
        click(activity.findViewById(R.id.activity_support_textview_submit));
    }

    /**
     * A refused form shows the matching validation text in the latest dialog and starts no
     * activity.
     */
    private void assertRefused(HomeActivity activity, int message) {
        assertEquals(app.getString(message), text(latestDialog().getWindow().getDecorView(), R.id.dialog_comman_textview_msg));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void feedbackRefusesIncompleteFormsThenMailsTheFields() {
        HomeActivity activity = settings();
        click(activity.findViewById(R.id.fragment_settings_textview_feedback));
        assertEquals("Support", text(root(activity), R.id.activity_home_textview_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_home_imageview_back).getVisibility());

        // Validation order: a blank name is refused first, " " counting as blank.
        fill(activity, " ", "", "Hello");
        assertRefused(activity, R.string.validation_enter_name);
        // With a name given, a blank message is refused before the empty mobile is judged.
        fill(activity, "Ann", "", " ");
        assertRefused(activity, R.string.validation_enter_message);
        // A 9-digit mobile is refused, while the 10-digit one below passes.
        fill(activity, "Ann", "012345678", "Hello");
        assertRefused(activity, R.string.validation_enter_mobile);

        ((EditText) activity.findViewById(R.id.activity_login_support_edittext_email)).setText("ann@example.com");
        fill(activity, "Ann", "0123456789", "Hello");
        Intent mail = chosen(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail body puts one labelled field on each line, in this order.
        assertEquals("Name : Ann\nEmail : ann@example.com\nPhone no : 0123456789\nMessage : Hello",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportBugsSendsTheFormUnderItsTitle() {
        HomeActivity activity = settings();
        click(activity.findViewById(R.id.fragment_settings_textview_report_bugs));
        assertTrue(shown(activity) instanceof ReportBugsFragment);
        assertEquals("Report Bugs", text(root(activity), R.id.activity_home_textview_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_home_imageview_back).getVisibility());

        // An empty mobile is accepted; only a mobile that is filled in but too short is refused.
        fill(activity, "Ann", "", "It crashed");
        assertEquals(Intent.ACTION_SENDTO, chosen(activity).getAction());
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        HomeActivity activity = settings();
        click(activity.findViewById(R.id.fragment_settings_textview_share));
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void faqOpensFromSettingsAndBackReturns() {
        HomeActivity activity = settings();
        click(activity.findViewById(R.id.fragment_settings_textview_reminder_faq));
        assertTrue(shown(activity) instanceof FAQFragment);
        assertEquals("FAQ", text(root(activity), R.id.activity_home_textview_title));
        // The back arrow leaves FAQ and returns to the Settings title.
        click(activity.findViewById(R.id.activity_home_imageview_back));
        assertEquals("Settings", text(root(activity), R.id.activity_home_textview_title));
    }

    @Test
    public void eventImageFragmentShowsTheImageItIsGiven() {
        HomeActivity activity = startHome();
        EventImageFragment fragment = new EventImageFragment();
        Bundle args = new Bundle();
        args.putInt("imageResource", R.drawable.event_3);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        idle();
        ImageView image = (ImageView) activity.findViewById(R.id.row_help_screen_imageview);
        assertEquals(R.drawable.event_3, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
