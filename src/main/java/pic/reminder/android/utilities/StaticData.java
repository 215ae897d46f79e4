package pic.reminder.android.utilities;

public class StaticData {

    public static String COMPLETE_ACTION_BRODCAST = "pic.reminder.android";

    public static String DATE_FORMAT_1 = "dd/MM/yyyy"; //d - day, M - month, y - year
    public static String DATE_FORMAT_2 = "dd-MM-yyyy hh:mm:ss"; //d - day, M - month, y - year

    public static int REQUEST_PASSCODE = 123;

}
