/*
 * Holds the Dropbox app key and app secret values and the message asking whether to replace a file
 * with the same name.
 */
package pic.reminder.android.dropbox;

public class Constants {

    public static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    public static final String OVERRIDEMSG = "File name with this name already exists.Do you want to replace this file?";
}
