/*
 * Starts RefreshReminders on every broadcast it receives, so the stored reminder alarms are
 * cancelled and registered again.
 */
package pic.reminder.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, RefreshReminders.class));
    }

}
