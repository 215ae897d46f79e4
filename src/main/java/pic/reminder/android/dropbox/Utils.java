/*
 * Static helpers for actions that need the network: one asks WebMethod whether a connection is
 * available, and the other shows the app's no-internet message in an AppAlertDialog.
 */
package pic.reminder.android.dropbox;

import android.app.Activity;
import android.content.Context;

import pic.reminder.android.R;
import pic.reminder.android.utilities.AppAlertDialog;
import pic.reminder.android.utilities.WebMethod;

public class Utils {

    /**
     * True while a network connection is up or coming up.
     */
    public static boolean isOnline(Context context) {
        return new WebMethod(context).check_Internet();
    }

    public static void showNetworkAlert(Activity activity) {
        new AppAlertDialog(activity).showDialog(activity.getString(R.string.validation_no_internet), false);
    }
}
