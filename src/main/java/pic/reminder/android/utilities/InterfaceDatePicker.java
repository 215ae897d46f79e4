/*
 * Callback that receives a picked date as year, month and day.
 */
package pic.reminder.android.utilities;

public interface InterfaceDatePicker {
    void onDateSelected(int year, int month, int day);
}
