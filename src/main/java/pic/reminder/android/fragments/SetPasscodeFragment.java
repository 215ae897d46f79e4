/*
 * Lets the user turn a passcode on or off and, when it is on, send an email and a passcode typed
 * twice to a web service. onCreateView finds the views, wires the listeners and copies the
 * application's stored passcode state onto the screen. After that, the on/off control and the
 * submit button drive everything. A successful validation copies the trimmed email and passcode
 * into fields and starts BackProcessSetPasswod. Its background step calls either the set or the
 * update web method, and its UI-thread step saves the passcode, email and flag to shared
 * preferences only when the service answers with a status of "true". Turning the control off
 * clears the stored passcode at once, with no web call.
 */
package pic.reminder.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.parsers.PasscodeParser;
import pic.reminder.android.utilities.CommonMethod;
import pic.reminder.android.views.TransparentProgressDialog;

/**
 * Fragment For Set passcode
 */
public class SetPasscodeFragment extends Fragment implements OnClickListener {

    public MyFragmentActivity mActivity;
    public View rootView;
    public BackProcessSetPasswod mBackProcessSetPasswod;
    public CommonMethod mCommonMethod;
    public SharedPreferences mSharedPreferences;
    public Editor mEditor;
    /**
     * Filled by validation and read by the background task when it calls the web method, so it
     * must be set before the task starts.
     */
    public String mStringEmail = "";
    private EditText mEditTextEmail;
    private EditText mEditTextPasscode;
    private EditText mEditTextConfirmPassword;
    private TextView mTextViewSubmit;
    private TextView mTextViewCancel;
    private TextView mTextViewOnOff;
    private LinearLayout mLinearLayoutContent;
    // Method Name
    private String mMethodSetPasscode = "SetPasscode";
    /**
     * These two names are passed as the task's only parameter and matched ignoring case in
     * doInBackground and onPostExecute; any other name makes no web call.
     */
    private String mMethodUpdatePasscode = "UpdatePasscode";
    private TransparentProgressDialog mTransparentProgressDialog;
    /**
     * Replaced by whatever the web call returns; onPostExecute reads the status and message from
     * it.
     */
    private PasscodeParser mPasscodeParser;
    /**
     * Trimmed confirm-field text captured during validation; the same value goes to the server
     * and, on success, into preferences.
     */
    private String mStringPasscode = "";
    /**
     * Follows the on/off control: setData seeds it from the application, and each tap on the
     * control flips it.
     */
    private boolean isPasscode = false;

    /**
     * Views are looked up before listeners are registered and before setData runs, because both of
     * those use the view fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_set_passcode, container, false);

        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_set_passcode);
        mActivity.setBackButtonVisible(View.VISIBLE);
        mActivity.setAddVisible(View.VISIBLE);
        mCommonMethod = new CommonMethod(mActivity);
        mTransparentProgressDialog = new TransparentProgressDialog(mActivity);
        mPasscodeParser = new PasscodeParser();

        // One editor is reused for every write on this screen, and each write ends with commit so
        // it completes before the next step.
        mSharedPreferences = mActivity.getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mEditor.apply();
        getWidgetRefrence(rootView);
        registerOnClick();
        setData();
        return rootView;
    }

    /**
     * Show the current passcode state
     */
    private void setData() {

        // Only the on branch relabels the submit button as update, which later makes validation
        // choose the update call whatever email is entered.
        if (mActivity.getMyApplication().isPasscode()) {
            isPasscode = true;
            mTextViewOnOff.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, ContextCompat.getDrawable(mActivity,
                            R.drawable.icon_button_on), null);
            mTextViewSubmit.setText(getString(R.string.lbl_update));
            mLinearLayoutContent.setVisibility(View.VISIBLE);
        } else {
            isPasscode = false;
            mTextViewOnOff.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, ContextCompat.getDrawable(mActivity,
                            R.drawable.icon_button_off), null);
            mLinearLayoutContent.setVisibility(View.GONE);
        }

    }

    /**
     * Define All View By Id
     *
     * @param rootView
     */
    private void getWidgetRefrence(View rootView) {
        mEditTextEmail = (EditText) rootView.findViewById(R.id.fragment_set_passcode_edittext_email);
        mEditTextPasscode = (EditText) rootView.findViewById(R.id.fragment_set_passcode_edittext_passcode);
        mEditTextConfirmPassword = (EditText) rootView.findViewById(R.id.fragment_set_passcode_edittext_confirm_passcode);
        mTextViewSubmit = (TextView) rootView.findViewById(R.id.fragment_set_passcode_textview_ok);
        mTextViewCancel = (TextView) rootView.findViewById(R.id.fragment_set_passcode_textview_cancel);
        mTextViewOnOff = (TextView) rootView.findViewById(R.id.fragment_se_passcode_textview_on_off);
        mLinearLayoutContent = (LinearLayout) rootView.findViewById(R.id.fragment_se_passcode_linear_on_off);
        // The email field is prefilled with the application's stored email, with the cursor placed
        // at its end.
        mEditTextEmail.setText(mActivity.getMyApplication().getEmailId());
        mEditTextEmail.setSelection(mActivity.getMyApplication().getEmailId().length());

    }

    /**
     * Registar On Click Litiners
     */
    private void registerOnClick() {
        mTextViewSubmit.setOnClickListener(this);
        mTextViewCancel.setOnClickListener(this);
        mTextViewOnOff.setOnClickListener(this);

    /*
     * Validate when the Done button is pressed
     */
        mEditTextConfirmPassword.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning false leaves the keyboard's own Done handling in place after
                // validation runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    isChackValidation();
                }
                return false;
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == mTextViewCancel) {
            mActivity.onBackPressed();
        } else if (v == mTextViewSubmit) {
            isChackValidation();
        } else if (v == mTextViewOnOff) {
            // Switching on only expands the form; nothing is stored until the server accepts a
            // passcode.
            isPasscode = !isPasscode;
            if (isPasscode) {
                mTextViewOnOff.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(mActivity,
                                R.drawable.icon_button_on), null);
                mCommonMethod.expandView(mLinearLayoutContent);
            } else {
                // Switching off relabels submit as OK, so a later submit no longer takes the
                // update path because of the label, and it clears the stored passcode and flag at
                // once with a synchronous commit.
                mTextViewSubmit.setText(getString(R.string.lbl_ok));
                mCommonMethod.collapseView(mLinearLayoutContent);
                mTextViewOnOff.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(mActivity
                                , R.drawable.icon_button_off), null);
                mEditor.putString(getString(R.string.sp_passcode), "");
                mEditor.putBoolean(getString(R.string.sp_is_passcode), false);
                mEditor.commit();

            }
        }
    }

    /**
     * Method for chack password validation
     *
     * @return
     */
    private boolean isChackValidation() {
        // Checks run in order: email, passcode, confirm, then match. Each failing check shows its
        // own message and stops the chain, and the method returns true only when a task has been
        // started.
        mStringEmail = mEditTextEmail.getText().toString().trim();
        if (mActivity.getAppAlertDialog().checkValidEmail(mStringEmail, mActivity, mEditTextEmail)) {
            if (mActivity.getAppAlertDialog().validateBlankField(mEditTextPasscode, mActivity, getString(R.string.validation_passcode))) {
                if (mActivity.getAppAlertDialog().validateBlankField(mEditTextConfirmPassword, mActivity, getString(R.string.validation_confirm_password))) {
                    // The two entries must match exactly. The value kept is the confirm text with
                    // surrounding spaces trimmed.
                    if (mEditTextPasscode.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
                        mStringPasscode = mEditTextConfirmPassword.getText().toString().trim();
                        mStringEmail = mEditTextEmail.getText().toString().trim();
                        mCommonMethod.HideKeyboard(mEditTextPasscode);
                        // Choosing the web method: an update label, or an entered email equal
                        // (ignoring case) to the application's stored email, selects
                        // UpdatePasscode; otherwise SetPasscode runs. For example, with the label
                        // OK, as after switching off and on, a passcode for the stored email still
                        // goes as an update, while a different email goes as a set.
                        if (mTextViewSubmit.getText().toString().equalsIgnoreCase(getString(R.string.lbl_update))) {
                            mBackProcessSetPasswod = new BackProcessSetPasswod();
                            mBackProcessSetPasswod.execute(mMethodUpdatePasscode);
                        } else if (mActivity.getMyApplication().getEmailId().equalsIgnoreCase(mStringEmail)) {
                            mBackProcessSetPasswod = new BackProcessSetPasswod();
                            mBackProcessSetPasswod.execute(mMethodUpdatePasscode);
                        } else {
                            mBackProcessSetPasswod = new BackProcessSetPasswod();
                            mBackProcessSetPasswod.execute(mMethodSetPasscode);
                        }

                        return true;
                    } else {
                        mActivity.getAppAlertDialog().showDialog(
                                getString(R.string.validation_confirm_password_not_matched), false);
                    }
                }
            }
        }
        return false;
    }

    /**
     * AsyncTask for set Pass code
     *
     */
    public class BackProcessSetPasswod extends AsyncTask<String, Void, String> {


        /**
         * Keeps the method name from doInBackground so onPostExecute can tell which call ran.
         */
        String mCurrentMethod = "";

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background call, so the dialog is up while the
            // request is in flight.
            mTransparentProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Only the first parameter is used.
            mCurrentMethod = params[0];
            if (mCurrentMethod.equalsIgnoreCase(mMethodSetPasscode)) {
                mPasscodeParser = (PasscodeParser) mActivity.getWebMethod()
                        .callSetPasscode(mStringEmail, mStringPasscode, mPasscodeParser);
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodUpdatePasscode)) {
                mPasscodeParser = (PasscodeParser) mActivity.getWebMethod()
                        .callUpdatePasscode(mStringEmail, mStringPasscode, mPasscodeParser);
            }

            // The result is always null; the outcome travels through mPasscodeParser and the error
            // flags on the activity's web-method object.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The progress dialog is closed before any outcome is shown. Once the user has left this
            // screen (isAdded is false) an accepted passcode is still saved, but nothing is shown.
            mTransparentProgressDialog.cancel();
            // The network failure is checked before the general error, so when both flags are set
            // the no-internet message is the one shown.
            if (mActivity.getWebMethod().isNetError) {
                if (isAdded())
                    mActivity.getAppAlertDialog().showDialog(
                            getString(R.string.validation_no_internet), false);
            } else if (mActivity.getWebMethod().isError) {
                if (isAdded())
                    mActivity.getAppAlertDialog().showDialog(
                            getString(R.string.validation_failed), false);
            } else {
                try {
                    if (mCurrentMethod.equalsIgnoreCase(mMethodSetPasscode) || mCurrentMethod.equalsIgnoreCase(mMethodUpdatePasscode)) {


                        // Success needs the parser status to equal "true" ignoring case; then the
                        // passcode, email and on flag are committed together before leaving the
                        // screen.
                        if (mPasscodeParser.getWs_status().equalsIgnoreCase("true")) {
                            mEditor.putString(mActivity.getString(R.string.sp_passcode), mStringPasscode);
                            mEditor.putString(mActivity.getString(R.string.sp_email), mStringEmail);
                            mEditor.putBoolean(mActivity.getString(R.string.sp_is_passcode), true);
                            mEditor.commit();
                            if (isAdded())
                                mActivity.onBackPressed();
                        } else if (isAdded()) {
                            // Any other status shows the server's own message and keeps the user
                            // on the form.
                            mActivity.getAppAlertDialog().showDialog(mPasscodeParser.getMessage(), false);
                        }
                    }
                } catch (Exception e) {
                    // A missing status lands here. The dialog is already closed, nothing is saved
                    // and the failure is shown.
                    e.printStackTrace();
                    if (isAdded())
                        mActivity.getAppAlertDialog().showDialog(getString(R.string.validation_failed), false);
                }
            }
            super.onPostExecute(result);
        }
    }


}
