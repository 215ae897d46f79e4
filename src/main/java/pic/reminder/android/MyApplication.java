/*
 * Application subclass that sets up process-wide services at startup and exposes stored user
 * settings. onCreate configures the shared image loader and overrides the serif typeface with a
 * bundled font. It then opens the private preferences file named by sp_file_name and creates the
 * single SQLite helper that activities obtain through getDataBase. Each getter re-opens that same
 * preferences file, reads one key, and returns a fixed default when the key has never been
 * written.
 */
package pic.reminder.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Date;

import pic.reminder.android.database.MySQLiteHelper;
import pic.reminder.android.utilities.TypefaceUtil;

public class MyApplication extends Application{


    /**
     * Public so other classes can read it; every getter below reassigns it, so it always points at
     * the sp_file_name file.
     */
    public SharedPreferences mSharedPreferences;
    /**
     * Created once in onCreate and applied straight away with no pending changes, so any caller
     * that puts values must still call apply or commit itself.
     */
    public SharedPreferences.Editor mEditor;
    /**
     * Created once in onCreate and null before then, so getDataBase returns null if called before
     * the application has been created.
     */
    MySQLiteHelper mySQLiteHelper;
    @Override
    public void onCreate() {
        // The image loader must be initialised before any activity calls
        // ImageLoader.getInstance().displayImage, so it is set up first.
        initImageLoader(getApplicationContext());
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/opensans.TTF");
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mEditor.apply();
        mySQLiteHelper = new MySQLiteHelper(getApplicationContext());
        super.onCreate();
    }

    /**
     * Loader threads run two steps below normal priority and only one decoded size per image is
     * kept in memory. Disk cache files are named by the MD5 of the URI. The most recently queued
     * task runs first (LIFO), so the newest request loads before older ones.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public MySQLiteHelper getDataBase(){
        return mySQLiteHelper;
    }

    public String getEmailId() {
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        // An empty string means no email has been saved.
        return mSharedPreferences.getString(getString(R.string.sp_email), "");
    }

    public String getPassword(){
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        return mSharedPreferences.getString(getString(R.string.sp_passcode), "");
    }

    public boolean isPasscode(){
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(getString(R.string.sp_is_passcode), false);
    }

    public String setDateFormat(){
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        // The default pattern "dd, MMM yyyy" matches the default label "01, Jan 2015 (Default)"
        // returned by getDateFormatValue.
        return mSharedPreferences.getString(getString(R.string.sp_date_format),"dd, MMM yyyy");
    }
    public String getDateFormatValue(){
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        return mSharedPreferences.getString(getString(R.string.sp_date_format_value),"01, Jan 2015 (Default)");
    }
    public boolean isEventNotification(){
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        // Event notifications default to on, unlike the other flags here, which default to false.
        return mSharedPreferences.getBoolean(getString(R.string.sp_is_event_notification), true);
    }
    public boolean isDailyReminder(){
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(getString(R.string.sp_is_daily_reminder), false);
    }

    public String getDailyAlarmTime(){
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        // With no stored time, the default is the current time in 12-hour "hh:mm a" form, e.g.
        // 09:05 PM. The returned value therefore changes between calls until a time is saved.
        String defaultTime = DateFormat.format("hh:mm a", new Date()).toString();
        return mSharedPreferences.getString(getString(R.string.sp_daily_reminder),defaultTime);
    }

    public boolean getPremiumUser(){
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(getString(R.string.sp_is_premium_user), false);
    }
    public boolean isDropboxConnecte(){
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(getString(R.string.sp_is_dropbox_connected), false);
    }

    public String getDropboxToken(){
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        // An empty string means no token is stored.
        return mSharedPreferences.getString(getString(R.string.sp_dropbox_token), "");

    }




}
