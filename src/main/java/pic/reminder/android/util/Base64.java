package pic.reminder.android.util;

/**
 * Base64 text for the encrypted backup. The platform codec does the work; decode skips the line
 * breaks that DEFAULT encoding writes and that a restore appends.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
