/*
 * Abstract base for the app's activities. Its onCreate colours the status bar on API 21 and later,
 * opens the app's private preferences file named by R.string.sp_file_name, and creates the
 * alert-dialog and web-method helpers that the default getters return. The abstract and no-op
 * methods form the interface through which fragments drive the host's header, footer, ads and
 * fragment swaps, and each subclass decides what they do.
 */
package pic.reminder.android.activities;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import pic.reminder.android.MyApplication;
import pic.reminder.android.R;
import pic.reminder.android.utilities.AppAlertDialog;
import pic.reminder.android.utilities.WebMethod;

public abstract class MyFragmentActivity extends FragmentActivity {

    /**
     * Public so subclasses and fragments can read and write preferences directly; the editor is
     * created once in onCreate and reused.
     */
    public SharedPreferences mSharedPreferences;
    public Editor mEditor;
    private AppAlertDialog mAppAlertDialog;
    private WebMethod mWebMethod;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // clear FLAG_TRANSLUCENT_STATUS flag:
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // The status-bar color takes effect only with the bar-background flag set and
            // translucent status cleared.
            window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.myAccentColor));
        }
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mEditor.apply();
        mAppAlertDialog = new AppAlertDialog(this);
        mWebMethod = new WebMethod(this);
    }

    public abstract MyApplication getMyApplication();

    public void setAddVisible(int isVisible) {
    }

    public abstract void replaceFragment(Fragment fragment,
                                         boolean addToBackStack);

    public abstract void setHeaderTitle(int title);

    public abstract void setBackButtonVisible(int isVisible);

    public abstract void onAddPicture(int isVisible, OnClickListener onClick);

    public abstract void onBackButton(OnClickListener onClick);

    public AppAlertDialog getAppAlertDialog() {
        return mAppAlertDialog;
    }

    public void footerVisiblity(int isVisible) {

    }

    public WebMethod getWebMethod() {
        return mWebMethod;
    }

}
