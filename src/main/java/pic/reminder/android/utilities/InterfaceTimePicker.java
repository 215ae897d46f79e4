/*
 * Callback that receives the chosen time as formatted text, such as "02:05 PM".
 */
package pic.reminder.android.utilities;

public interface InterfaceTimePicker {
    void onTimeSet(String time);
}
