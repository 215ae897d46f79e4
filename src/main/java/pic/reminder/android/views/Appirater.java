/*
 * Decides when to ask for a rating, using a private preferences file that holds a launch counter
 * and a stop flag. appLaunched is meant to run once per launch: it increments the counter and,
 * from the fifth launch on, shows the dialog on each launch until a button is chosen. Other
 * screens call rateApp directly to open the store page.
 */
package pic.reminder.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import pic.reminder.android.R;

/**
 * Counts the app's launches and, after LAUNCHES_UNTIL_PROMPT of them, asks the user to rate the
 * app: rate opens the store page, later starts the count again, no thanks stops asking.
 */
public class Appirater {

    /**
     * The check uses >=, so the dialog appears on the fifth launch and on every later one until a
     * button resets or stops it; launches one to four stay silent.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    private static final String PREF_FILE_NAME = "appirater";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_DONT_SHOW = "dont_show_again";

    public static void appLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Once the stop flag is set, the counter is no longer touched.
        if (prefs.getBoolean(PREF_DONT_SHOW, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREF_LAUNCH_COUNT, launchCount);
        // The new count is committed before the dialog, so it is kept even if the dialog is left
        // without an answer; the dialog buttons then reuse the same editor.
        editor.commit();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, editor);
        }
    }

    /**
     * Opens this app's page in the store app.
     */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets this start an activity from a context that is not an activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.appirater_rate_title)
                .setMessage(R.string.appirater_rate_message)
                .setPositiveButton(R.string.appirater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rating also stops further prompts, just as the negative button does.
                        editor.putBoolean(PREF_DONT_SHOW, true);
                        editor.commit();
                        rateApp(context);
                    }
                })
                .setNeutralButton(R.string.appirater_rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With the counter back at zero, the next prompt comes five launches
                        // later.
                        editor.putLong(PREF_LAUNCH_COUNT, 0);
                        editor.commit();
                    }
                })
                .setNegativeButton(R.string.appirater_rate_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean(PREF_DONT_SHOW, true);
                        editor.commit();
                    }
                })
                .show();
    }
}
