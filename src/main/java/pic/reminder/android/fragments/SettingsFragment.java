/*
 * Builds the settings screen. onCreateView inflates the layout, sets up the host activity's
 * header, opens the shared preferences file, finds the widgets, makes this fragment their one
 * click listener and then fills in the stored values. Every tap goes to onClick, which opens
 * another fragment through the host activity, starts another activity, flips a local flag, or
 * shows the date-format dialog. The event-reminder switch and the date-format choice both write
 * through the one mEditor field. A result from the passcode screen comes back through
 * onActivityResult, which picks the next fragment.
 */
package pic.reminder.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.activities.PassCodeActivity;
import pic.reminder.android.activities.PremiumUserActivity;
import pic.reminder.android.utilities.CommonMethod;
import pic.reminder.android.utilities.StaticData;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    /**
     * Host activity, cast once in onCreateView. All navigation, header control and the application
     * object are reached through it, so the fragment must be hosted by a MyFragmentActivity or the
     * cast throws ClassCastException.
     */
    public MyFragmentActivity mActivity;
    public CommonMethod mCommonMethod;
    // for store information in local storage
    public SharedPreferences mSharedPreferences;
    /**
     * Shared by the event-reminder switch and the date-format dialog. Each handler calls commit
     * right after its puts, which writes the change synchronously.
     */
    public SharedPreferences.Editor mEditor;

    /**
     * Section that expands and collapses under the reminder-settings row.
     */
    private LinearLayout mLinearLayoutRemiderSettings;


    private TextView mTextViewPasscode,mTextViewMoreApps, mTextViewReminderSettings, mTextViewDailyPicReminders,
            mTextViewEventReminders, mTextViewBackup, mTextViewFeedback, mTextViewReportBugs, mTextViewRemoveAds,
            mTextViewShare, mTextViewDateFormat,mTextViewFAQ;
    private RelativeLayout mRelativeLayoutDateFormat;
    /**
     * Local toggle states. setData resets isReminderSetting to false each time the view is built,
     * so the section counts as collapsed. isEventNotification is loaded from the stored value so
     * that the first tap flips the real setting.
     */
    private boolean isReminderSetting = false, isEventNotification = false;


    /**
     * Built again on every tap of the date row. It is kept as a field so the option click handlers
     * can dismiss it.
     */
    private Dialog mDialogDateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_settings);
        mActivity.setBackButtonVisible(View.INVISIBLE);
        mActivity.setAddVisible(View.VISIBLE);
        // Supplies the expand and collapse helpers that the reminder-settings toggle uses.
        mCommonMethod = new CommonMethod(mActivity);
        // for store information in local storage
        mSharedPreferences = mActivity.getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mEditor.apply();
        // Order matters: widgets must be found before listeners are set on them and before setData
        // writes into them.
        getWidgetRefrence(rootView);
        registerOnClick();
        setData();
        return rootView;
    }

    /**
     * Brings the view in line with the stored state. The event switch icon and its flag come from
     * the application's isEventNotification, and the date row shows getDateFormatValue, which is
     * the display text the dialog saves.
     */
    private void setData() {
        isReminderSetting = false;
        if (mActivity.getMyApplication().isEventNotification()) {
            isEventNotification = true;
            mTextViewEventReminders.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.icon_button_on), null);
        } else {
            isEventNotification = false;
            mTextViewEventReminders.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.icon_button_off), null);
        }
        mTextViewDateFormat.setText(mActivity.getMyApplication().getDateFormatValue());
    }


    private void getWidgetRefrence(View screen) {
        mTextViewDateFormat = (TextView) screen.findViewById(R.id.fragment_settings_textview_date_format);
        mTextViewPasscode = (TextView) screen.findViewById(R.id.fragment_settings_textview_passcode);
        mTextViewMoreApps = (TextView) screen.findViewById(R.id.fragment_settings_textview_more_app);
        mTextViewReminderSettings = (TextView) screen.findViewById(R.id.fragment_settings_textview_reminder_settings);
        mTextViewDailyPicReminders = (TextView) screen.findViewById(R.id.fragment_settings_textview_daily_pic_reminder);
        mTextViewEventReminders = (TextView) screen.findViewById(R.id.fragment_settings_textview_event_reminder);
        mTextViewBackup = (TextView) screen.findViewById(R.id.fragment_settings_textview_backup);
        mTextViewFeedback = (TextView) screen.findViewById(R.id.fragment_settings_textview_feedback);
        mTextViewReportBugs = (TextView) screen.findViewById(R.id.fragment_settings_textview_report_bugs);
        mTextViewRemoveAds = (TextView) screen.findViewById(R.id.fragment_settings_textview_remove_ads);
        mTextViewShare = (TextView) screen.findViewById(R.id.fragment_settings_textview_share);
        mTextViewFAQ = (TextView) screen.findViewById(R.id.fragment_settings_textview_reminder_faq);
        mRelativeLayoutDateFormat = (RelativeLayout) screen.findViewById(R.id.fragment_settings_linear_date_format);

        mLinearLayoutRemiderSettings = (LinearLayout) screen.findViewById(R.id.fragment_settings_linear_reminder_settings);
    }

    /**
     * Sends every tappable row to onClick, which tells them apart by comparing the clicked view
     * with the stored fields.
     */
    private void registerOnClick() {
        mTextViewPasscode.setOnClickListener(this);
        mTextViewMoreApps.setOnClickListener(this);
        mTextViewReminderSettings.setOnClickListener(this);
        mTextViewDailyPicReminders.setOnClickListener(this);
        mTextViewEventReminders.setOnClickListener(this);
        mTextViewBackup.setOnClickListener(this);
        mTextViewFeedback.setOnClickListener(this);
        mTextViewReportBugs.setOnClickListener(this);
        mTextViewRemoveAds.setOnClickListener(this);
        mTextViewShare.setOnClickListener(this);
        mTextViewFAQ.setOnClickListener(this);
        mRelativeLayoutDateFormat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity, so a view that registerOnClick never
        // registered is ignored.
        if (v == mRelativeLayoutDateFormat){
            setDateFormatDialog();
        }else if (v == mTextViewMoreApps){
            mActivity.replaceFragment(new FragmentMoreApp(),true);
        }else if (v == mTextViewPasscode) {
            // If a passcode is already set, the user must first pass PassCodeActivity, and its
            // result is handled in onActivityResult under REQUEST_PASSCODE. If none is set, the
            // set-passcode screen opens directly.
            if (mActivity.getMyApplication().isPasscode()){
                Intent intent = new Intent(mActivity, PassCodeActivity.class);
                startActivityForResult(intent, StaticData.REQUEST_PASSCODE);
            }else {
                mActivity.replaceFragment(new SetPasscodeFragment(), true);
            }
        } else if (v == mTextViewReminderSettings) {
            // Each tap flips the flag. From the collapsed state (false), the first tap makes it
            // true, expands the section and shows the down arrow; the second tap collapses it and
            // brings back the right arrow.
            isReminderSetting = !isReminderSetting;
            if (isReminderSetting) {
                mCommonMethod.expandView(mLinearLayoutRemiderSettings);
                mTextViewReminderSettings.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.icon_white_down_arrow), null);
            } else {
                mCommonMethod.collapseView(mLinearLayoutRemiderSettings);
                mTextViewReminderSettings.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.icon_white_right_arrow), null);
            }
        } else if (v == mTextViewDailyPicReminders) {
            mActivity.replaceFragment(new SettingDailyPicReminderFragment(), true);
        } else if (v == mTextViewEventReminders) {
            // Flips the local flag, swaps the switch icon and saves the new value under
            // sp_is_event_notification. The local flag and the stored value stay in step as long
            // as setData loaded the flag first.
            isEventNotification = !isEventNotification;
            if (isEventNotification) {
                mTextViewEventReminders.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.icon_button_on), null);
                mEditor.putBoolean(getString(R.string.sp_is_event_notification), true);
                mEditor.commit();
            } else {
                mTextViewEventReminders.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.icon_button_off), null);
                mEditor.putBoolean(getString(R.string.sp_is_event_notification), false);
                mEditor.commit();
            }
        } else if (v == mTextViewBackup) {
            mActivity.replaceFragment(new BackupFragment(), true);
        } else if (v == mTextViewFeedback) {
            SupportFragment supportFragment = new SupportFragment();
            Bundle bundle = new Bundle();
            // Marks the support screen as opened from feedback; SupportFragment reads this tag to
            // decide whether to show its back button.
            bundle.putString(getString(R.string.bundle_from), getString(R.string.bundle_from_feedback));
            supportFragment.setArguments(bundle);
            mActivity.replaceFragment(supportFragment, true);
        } else if (v == mTextViewReportBugs) {
            mActivity.replaceFragment(new ReportBugsFragment(), true);
        } else if (v == mTextViewRemoveAds) {
            Intent i = new Intent(mActivity, PremiumUserActivity.class);
            startActivity(i);
        } else if (v == mTextViewShare) {
            // Any exception from building or starting the share chooser is printed and otherwise
            // ignored, so the settings screen stays as it was.
            try
            {
                // Plain-text share with the app name as subject and chooser title, and share_text
                // as the body.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                startActivity(Intent.createChooser(share, getString(R.string.app_name)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        else if (v == mTextViewFAQ) {
            mActivity.replaceFragment(new FAQFragment(), true);
        }
    }


    /**
     * Shows a picker with four date formats. It reads two parallel string arrays: set_date_format
     * holds the display text and set_date_format_value the matching stored values. Both are
     * indexed 0 to 3 in step with the four option rows, so each array needs at least four entries.
     * The current format decides which row starts with the filled radio icon, and a tap on a row
     * saves both strings and closes the dialog.
     */
    private void setDateFormatDialog() {
        final CharSequence[] itemsvalue = getResources().getStringArray(R.array.set_date_format_value);
        final CharSequence[] items = getResources().getStringArray(R.array.set_date_format);
        // The window is made titleless and given a transparent background, so only the custom
        // dialog_date_format layout shows.
        mDialogDateFormat = new Dialog(mActivity, R.style.PauseDialog);
        mDialogDateFormat.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogDateFormat.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialogDateFormat.setContentView(R.layout.dialog_date_format);
        mDialogDateFormat.setCancelable(true);
        mDialogDateFormat.show();
        TextView mTextViewDate1 = (TextView) mDialogDateFormat.findViewById(R.id.dialog_date_format_1);
        TextView mTextViewDate2 = (TextView) mDialogDateFormat.findViewById(R.id.dialog_date_format_2);
        TextView mTextViewDate3 = (TextView) mDialogDateFormat.findViewById(R.id.dialog_date_format_3);
        TextView mTextViewDate4 = (TextView) mDialogDateFormat.findViewById(R.id.dialog_date_format_4);

        // The stored pattern, compared without regard to case, picks the checked row: "dd, MMM
        // yyyy" is row 1, "MM/dd/yyyy" row 2 and "dd/MM/yyyy" row 3. Any other value, including an
        // unknown one, falls to row 4. Each branch first sets all four icons to off and then turns
        // the chosen one on.
        if (mActivity.getMyApplication().setDateFormat().equalsIgnoreCase("dd, MMM yyyy")) {
            mTextViewDate1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate4.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_on), null, null, null);
        } else if (mActivity.getMyApplication().setDateFormat().equalsIgnoreCase("MM/dd/yyyy")) {
            mTextViewDate1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate4.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_on), null, null, null);
        } else if (mActivity.getMyApplication().setDateFormat().equalsIgnoreCase("dd/MM/yyyy")) {
            mTextViewDate1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate4.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_on), null, null, null);
        } else {
            mTextViewDate1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate4.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_off), null, null, null);
            mTextViewDate4.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_on), null, null, null);
        }

        // Option 1 shows items[0] in the settings row, stores itemsvalue[0] under sp_date_format
        // and items[0] under sp_date_format_value, commits, and closes the dialog.
        mTextViewDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewDateFormat.setText(items[0]);
                mEditor.putString(getString(R.string.sp_date_format), itemsvalue[0].toString());
                mEditor.putString(getString(R.string.sp_date_format_value), items[0].toString());
                mEditor.commit();
                mTextViewDate1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_on), null, null, null);
                mDialogDateFormat.dismiss();
            }
        });

        // Same steps as option 1, using index 1.
        mTextViewDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewDateFormat.setText(items[1]);
                mEditor.putString(getString(R.string.sp_date_format), itemsvalue[1].toString());
                mEditor.putString(getString(R.string.sp_date_format_value), items[1].toString());
                mEditor.commit();
                mTextViewDate2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_on), null, null, null);
                mDialogDateFormat.dismiss();
            }
        });

        // Same steps as option 1, using index 2.
        mTextViewDate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewDateFormat.setText(items[2]);
                mEditor.putString(getString(R.string.sp_date_format), itemsvalue[2].toString());
                mEditor.putString(getString(R.string.sp_date_format_value), items[2].toString());
                mEditor.commit();
                mTextViewDate3.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_on), null, null, null);
                mDialogDateFormat.dismiss();
            }
        });

        // Same steps as option 1, using index 3, which pairs with the fallback row in the check
        // above.
        mTextViewDate4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewDateFormat.setText(items[3]);
                mEditor.putString(getString(R.string.sp_date_format), itemsvalue[3].toString());
                mEditor.putString(getString(R.string.sp_date_format_value), items[3].toString());
                mEditor.commit();
                mTextViewDate4.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.icon_radio_button_on), null, null, null);
                mDialogDateFormat.dismiss();
            }
        });
    }

    /**
     * Handles the return from PassCodeActivity. The bundle_from extra picks the next screen: the
     * settings tag opens SetPasscodeFragment and the forgot-passcode tag opens
     * ForgotPasscodeFragment. A null intent or any other tag leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticData.REQUEST_PASSCODE) {
            // Any exception in this block is printed and then swallowed, so the screen stays as it
            // is.
            try {
                if (data != null) {
                    if (data.getStringExtra(getString(R.string.bundle_from)).equalsIgnoreCase(getString(R.string.bundle_from_settings))) {
                        mActivity.replaceFragment(new SetPasscodeFragment(), true);
                    }else	if (data.getStringExtra(getString(R.string.bundle_from)).equalsIgnoreCase(getString(R.string.bundle_from_forgot_passcode))) {
                        mActivity.replaceFragment(new ForgotPasscodeFragment(), true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
