/*
 * Robolectric tests that drive the passcode feature through the app's own screens: setting it from
 * Settings, the validation dialogs, the server's answer, the lock on start and on notification
 * intents, and changing and recovering the code. Before each test a local WebApiServer is started
 * and the JVM's HTTP proxy properties point at it. After each test the server is stopped and the
 * properties are cleared. The helpers fill the set-passcode form, tap digit buttons, and run the
 * PassCodeActivity that Settings starts for a result, then hand its result back to the home
 * activity.
 */
package pic.reminder.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pic.reminder.android.activities.HomeActivity;
import pic.reminder.android.activities.PassCodeActivity;
import pic.reminder.android.fragments.EventDetailsFragment;
import pic.reminder.android.fragments.ForgotPasscodeFragment;
import pic.reminder.android.fragments.HomeFragment;
import pic.reminder.android.fragments.PasscodeFragment;
import pic.reminder.android.fragments.SetPasscodeFragment;
import pic.reminder.android.fragments.SettingsFragment;
import pic.reminder.android.parsers.PasscodeParser;
import pic.reminder.android.utilities.WebMethod;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasscodeTest extends AppTestSupport {

    /**
     * Index i holds the id of the on-screen digit i, so type() can turn a character straight into
     * a view; the order must stay 0 through 9.
     */
    private static final int[] DIGITS = {R.id.fragment_passcode_textview_0, R.id.fragment_passcode_textview_1,
            R.id.fragment_passcode_textview_2, R.id.fragment_passcode_textview_3, R.id.fragment_passcode_textview_4,
            R.id.fragment_passcode_textview_5, R.id.fragment_passcode_textview_6, R.id.fragment_passcode_textview_7,
            R.id.fragment_passcode_textview_8, R.id.fragment_passcode_textview_9};

    private WebApiServer server;
    /**
     * Temporary file handed to the server when it is built; the recovery test reads it back to
     * find the mail text the server produced.
     */
    private File outbox;

    @Before
    public void startServer() throws Exception {
        outbox = File.createTempFile("outbox", ".txt");
        server = new WebApiServer(outbox);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    @After
    public void stopServer() {
        // These properties are JVM-wide, so they are cleared here; otherwise later tests would be
        // pointed at a server that is no longer listening.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        outbox.delete();
    }

    @Test
    public void setPasscodeChecksEntriesAndStoresWhatTheServerAccepts() {
        // Registers this email through the app's web layer before any screen opens, so the later
        // "taken" submission gets the server's refusal rather than a local validation error.
        new WebMethod(app).callSetPasscode("taken@mail.test", "1111", new PasscodeParser());
        HomeActivity home = openSettingsPasscode();
        View form = shown(home).getView();
        // With no passcode set, the toggle reveals the form.
        click(form.findViewById(R.id.fragment_se_passcode_textview_on_off));
        assertEquals(View.VISIBLE, form.findViewById(R.id.fragment_se_passcode_linear_on_off).getVisibility());

        // Each submission leaves exactly one check failing, in the order email format, empty code,
        // missing confirmation, mismatch, then the server, so each dialog can be matched to its
        // cause.
        submit(home, "not-an-email", "1234", "1234");
        assertDialog("Please enter valid email.");
        submit(home, "me@mail.test", "", "");
        assertDialog(app.getString(R.string.validation_passcode));
        submit(home, "me@mail.test", "1234", "");
        assertDialog(app.getString(R.string.validation_confirm_password));
        submit(home, "me@mail.test", "1234", "4321");
        assertDialog(app.getString(R.string.validation_confirm_password_not_matched));
        submit(home, "taken@mail.test", "1234", "1234");
        assertDialog("Email already registered");
        // A refusal from the server must leave the passcode flag unset.
        assertFalse(((MyApplication) app).isPasscode());

        // Success returns to Settings and writes the code, the email and the flag into shared
        // preferences.
        submit(home, "me@mail.test", "1234", "1234");
        assertTrue(shown(home) instanceof SettingsFragment);
        assertEquals("1234", prefs().getString(app.getString(R.string.sp_passcode), ""));
        assertEquals("me@mail.test", prefs().getString(app.getString(R.string.sp_email), ""));
        assertTrue(prefs().getBoolean(app.getString(R.string.sp_is_passcode), false));
    }

    @Test
    public void passcodeTheServerAcceptsAfterTheScreenWasRebuiltIsStillSaved() {
        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        click(running.get().findViewById(R.id.activity_home_textview_settings));
        click(running.get().findViewById(R.id.fragment_settings_textview_passcode));
        click(shown(running.get()).getView().findViewById(R.id.fragment_se_passcode_textview_on_off));
        // Queued AsyncTask work is collected here instead of being run, so the submit below only
        // enqueues its server call.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        submit(running.get(), "me@mail.test", "1234", "1234");

        // The activity and its fragments are rebuilt while the request is still pending; running
        // the queued work afterwards shows that the result is still stored in MyApplication.
        running.recreate();
        idle();
        background.forEach(Runnable::run);
        idle();
        assertEquals("1234", ((MyApplication) app).getPassword());
        assertTrue(((MyApplication) app).isPasscode());
    }

    @Test
    public void switchingOffClearsThePasscode() {
        HomeActivity home = setThroughApp("me@mail.test", "1234");
        click(home.findViewById(R.id.fragment_settings_textview_passcode));
        // Settings asks for the current code in PassCodeActivity before the toggle can switch
        // anything off.
        passCodeActivity(home, "1234");
        click(shown(home).getView().findViewById(R.id.fragment_se_passcode_textview_on_off));

        // The defaults differ from the expected values: "x" and true only come back if the keys
        // are missing, so these pass only when the code is stored as empty and the flag as false.
        assertEquals("", prefs().getString(app.getString(R.string.sp_passcode), "x"));
        assertFalse(prefs().getBoolean(app.getString(R.string.sp_is_passcode), true));
        // After the passcode is switched off, a new start skips the lock and opens home.
        assertTrue(shown(startHome()) instanceof HomeFragment);
    }

    @Test
    public void nextStartLocksUntilTheRightCode() {
        setThroughApp("me@mail.test", "1234");
        HomeActivity home = startHome();
        assertTrue(shown(home) instanceof PasscodeFragment);
        // The footer stays hidden while the app is locked.
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_footer).getVisibility());

        // No confirm button is pressed: the fourth digit alone makes the screen check the code.
        type(home, "1235");
        assertEquals(app.getString(R.string.lbl_wrong_passcode), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof PasscodeFragment);
        // A wrong code also clears the entry field.
        assertEquals("", text(home.getWindow().getDecorView(), R.id.fragment_passcode_edittext_password));

        type(home, "1234");
        assertTrue(shown(home) instanceof HomeFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_footer).getVisibility());

        // A second start locks again, and its forgot link leads to recovery.
        HomeActivity again = startHome();
        click(again.findViewById(R.id.fragment_passcode_textview_forgot_password));
        assertTrue(shown(again) instanceof ForgotPasscodeFragment);
    }

    @Test
    public void notificationOpensItsEventOnlyAfterTheRightCode() {
        setThroughApp("me@mail.test", "1234");
        String id = addEvent("Party", "25/12/2030", "");
        // The event id together with the bundle_from flag is what a reminder notification carries.
        Intent view = new Intent(app, HomeActivity.class)
                .putExtra(app.getString(R.string.bundle_event_id), id)
                .putExtra(app.getString(R.string.bundle_from), true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view).setup().get();
        idle();
        assertTrue(shown(home) instanceof PasscodeFragment);

        type(home, "1234");
        assertTrue(shown(home) instanceof EventDetailsFragment);
        assertEquals("Party", text(shown(home).getView(), R.id.fragment_event_details_textview_title));
        // Pressing back from the event leads to home, not back to the lock.
        home.onBackPressed();
        idle();
        assertTrue(shown(home) instanceof HomeFragment);
    }

    @Test
    public void notificationsReachingTheLockedRunningAppStillNeedTheCode() {
        setThroughApp("me@mail.test", "1234");
        String id = addEvent("Party", "25/12/2030", "");
        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = running.get();
        // An intent with no extras reaching the paused activity must not drop the lock.
        running.pause().newIntent(new Intent(app, HomeActivity.class)).resume();
        idle();
        assertTrue(shown(home) instanceof PasscodeFragment);
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_footer).getVisibility());

        // A notification-style intent that arrives while the app is locked waits behind the lock
        // and opens its event only after the right code.
        running.pause().newIntent(new Intent(app, HomeActivity.class)
                .putExtra(app.getString(R.string.bundle_event_id), id)
                .putExtra(app.getString(R.string.bundle_from), true)).resume();
        idle();
        assertTrue(shown(home) instanceof PasscodeFragment);
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_footer).getVisibility());
        type(home, "1234");
        assertEquals("Party", text(shown(home).getView(), R.id.fragment_event_details_textview_title));
    }

    @Test
    public void changeGoesThroughPassCodeActivity() {
        HomeActivity home = setThroughApp("me@mail.test", "1234");
        click(home.findViewById(R.id.fragment_settings_textview_passcode));
        passCodeActivity(home, "1234");
        assertTrue(shown(home) instanceof SetPasscodeFragment);
        // When a passcode already exists, the same form shows the update label.
        assertEquals(app.getString(R.string.lbl_update), text(shown(home).getView(), R.id.fragment_set_passcode_textview_ok));

        submit(home, "me@mail.test", "5678", "5678");
        assertTrue(shown(home) instanceof SettingsFragment);
        assertEquals("5678", ((MyApplication) app).getPassword());
    }

    @Test
    public void forgotSendsThePasscodeFromTheServer() throws Exception {
        HomeActivity home = setThroughApp("me@mail.test", "1234");
        click(home.findViewById(R.id.fragment_settings_textview_passcode));
        // Passing null taps Forgot on the lock screen, after which Settings shows the recovery
        // form.
        passCodeActivity(home, null);
        assertTrue(shown(home) instanceof ForgotPasscodeFragment);
        View form = shown(home).getView();
        // The recovery form is prefilled with the stored email.
        assertEquals("me@mail.test", text(form, R.id.fragment_forgot_passcode_edittext_email));

        click(form.findViewById(R.id.fragment_forgot_passcode_textview_recover));
        assertDialog("Your passcode has been sent to me@mail.test");
        // The server writes the recovery message into the outbox, and finding the current code
        // there shows it answered from what it stored.
        assertTrue(new String(Files.readAllBytes(outbox.toPath()), "UTF-8").contains("Your passcode is: 1234"));

        ((EditText) form.findViewById(R.id.fragment_forgot_passcode_edittext_email)).setText("who@mail.test");
        click(form.findViewById(R.id.fragment_forgot_passcode_textview_recover));
        // For an email the server never stored, its refusal is shown in a dialog.
        assertDialog("Email not registered");

        // With no active network the app shows the no-internet dialog, so it checks connectivity
        // before making any request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(form.findViewById(R.id.fragment_forgot_passcode_textview_recover));
        assertDialog(app.getString(R.string.validation_no_internet));
    }

    /**
     * Used only before a code exists, so the screen it reaches is the form with its on/off toggle.
     */
    private HomeActivity openSettingsPasscode() {
        HomeActivity home = startHome();
        click(home.findViewById(R.id.activity_home_textview_settings));
        click(home.findViewById(R.id.fragment_settings_textview_passcode));
        return home;
    }

    /** Sets a passcode as a user does; returns the activity, back on Settings. */
    private HomeActivity setThroughApp(String email, String code) {
        HomeActivity home = openSettingsPasscode();
        click(shown(home).getView().findViewById(R.id.fragment_se_passcode_textview_on_off));
        // The same code is given twice so the confirmation check passes; the assertion stops the
        // test early if the server refused.
        submit(home, email, code, code);
        assertTrue(((MyApplication) app).isPasscode());
        return home;
    }

    private static void submit(HomeActivity home, String email, String code, String confirm) {
        // The fields are set directly rather than typed, and an empty string leaves a field blank
        // for the validation cases.
        View form = shown(home).getView();
        ((EditText) form.findViewById(R.id.fragment_set_passcode_edittext_email)).setText(email);
        ((EditText) form.findViewById(R.id.fragment_set_passcode_edittext_passcode)).setText(code);
        ((EditText) form.findViewById(R.id.fragment_set_passcode_edittext_confirm_passcode)).setText(confirm);
        click(form.findViewById(R.id.fragment_set_passcode_textview_ok));
    }

    private static void type(android.app.Activity activity, String code) {
        for (char c : code.toCharArray()) {
            // c - '0' turns '7' into index 7, which clicks fragment_passcode_textview_7; any
            // non-digit gives an index outside the array and throws.
            click(activity.findViewById(DIGITS[c - '0']));
        }
    }

    /** Runs the PassCodeActivity Settings started: the code, or Forgot when null; its result goes back. */
    private static void passCodeActivity(HomeActivity home, String code) {
        // The intent Settings started for a result is taken and used to build PassCodeActivity
        // here, so the lock runs with exactly what Settings sent.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PassCodeActivity.class.getName(), started.getComponent().getClassName());
        PassCodeActivity lock = Robolectric.buildActivity(PassCodeActivity.class, started).setup().get();
        if (code == null) {
            click(lock.findViewById(R.id.fragment_passcode_textview_forgot_password));
        } else {
            type(lock, code);
        }
        // Both the right code and Forgot must finish the lock.
        assertTrue(lock.isFinishing());
        // The lock's result code and data are handed to home as if the lock had returned, and idle
        // then runs the fragment change that this result triggers.
        shadowOf(home).receiveResult(started, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        idle();
    }

    private static void assertDialog(String message) {
        // Only the most recent dialog is checked, so each call matches the message of the action
        // just before it.
        assertTrue(latestDialog().isShowing());
        assertEquals(message, text(latestDialog().getWindow().getDecorView(), R.id.dialog_comman_textview_msg));
    }
}
