/*
 * Lets the user request passcode recovery by email. The field is prefilled with the application's
 * stored email; tapping recover trims and validates the text through the activity's alert dialog
 * helper, and only a valid address starts BackProcessForgotPasswod. That task shows a progress
 * dialog, calls the web method with the email and mPasscodeParser off the main thread, then reads
 * the web method's error flags and the parser's status to pick a message. On success, the alert's
 * button goes back to the previous screen.
 */
package pic.reminder.android.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.parsers.PasscodeParser;
import pic.reminder.android.utilities.InterfaceDialogClickListener;
import pic.reminder.android.views.TransparentProgressDialog;

public class ForgotPasscodeFragment extends Fragment implements View.OnClickListener {
    public View rootView;

    public MyFragmentActivity mActivity;
    private EditText mEditTextEmail;
    private TextView mTextViewRecover;
    private PasscodeParser mPasscodeParser;
    private TransparentProgressDialog mTransparentProgressDialog;
    /**
     * Passed as the task parameter and compared case-insensitively in both task steps to pick
     * which call to make and handle.
     */
    private String mMethodForgotPasscode = "ForgotPasscode";
    public String mStringEmail = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forgot_passcode, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_forgot_passcode);
        mActivity.setBackButtonVisible(View.VISIBLE);
        mActivity.setAddVisible(View.VISIBLE);
        mPasscodeParser = new PasscodeParser();
        mTransparentProgressDialog = new TransparentProgressDialog(mActivity);
        getWidgetRefrence(rootView);
        registerOnClick();
        return rootView;
    }

    private void getWidgetRefrence(View view) {
        mEditTextEmail = (EditText) view.findViewById(R.id.fragment_forgot_passcode_edittext_email);
        mTextViewRecover = (TextView) view.findViewById(R.id.fragment_forgot_passcode_textview_recover);

        mEditTextEmail.setText(mActivity.getMyApplication().getEmailId());
        // Puts the cursor after the prefilled email; getEmailId() must not be null, or length()
        // throws.
        mEditTextEmail.setSelection(mActivity.getMyApplication().getEmailId().length());
    }

    private void registerOnClick() {
        mTextViewRecover.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mTextViewRecover) {
            isChackValidation();
        }
    }

    /**
     * Returns true only when the email passed validation and the request was started; onClick
     * ignores the result.
     */
    private boolean isChackValidation() {
        mStringEmail = mEditTextEmail.getText().toString().trim();

        if (mActivity.getAppAlertDialog().checkValidEmail(mStringEmail, mActivity, mEditTextEmail)) {
            new BackProcessForgotPasswod().execute(mMethodForgotPasscode);
            return true;
        }

        return false;
    }

    public class BackProcessForgotPasswod extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute, so the result step handles the same
         * call the background step made.
         */
        String mCurrentMethod = "";

        @Override
        protected void onPreExecute() {
            mTransparentProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            mCurrentMethod = param[0];
            if (mCurrentMethod.equalsIgnoreCase(mMethodForgotPasscode)) {
                // The returned object replaces mPasscodeParser, which onPostExecute reads
                // afterwards; the cast requires the call to return a PasscodeParser.
                mPasscodeParser = (PasscodeParser) mActivity.getWebMethod().callForgotPasscode(mStringEmail,
                        mPasscodeParser);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mTransparentProgressDialog.cancel();
            // The network error flag is checked before the general error flag, and the parsed
            // response is read only when neither is set; both flags live on the activity's shared
            // web method object.
            if (mActivity.getWebMethod().isNetError) {
                mActivity.getAppAlertDialog().showDialog(getString(R.string.validation_no_internet), false);
            } else if (mActivity.getWebMethod().isError) {
                mActivity.getAppAlertDialog().showDialog(getString(R.string.validation_failed), false);
            } else {
                try {
                    if (mCurrentMethod.equalsIgnoreCase(mMethodForgotPasscode)) {
                        // Status is compared as text: only "true", in any letter case, counts as
                        // success, and any other value shows the server message in a plain dialog.
                        if (mPasscodeParser.getWs_status().equalsIgnoreCase("true")) {
                            mActivity.getAppAlertDialog().showDeleteAlert(mActivity, mPasscodeParser.getMessage(),
                                    new InterfaceDialogClickListener() {

                                        @Override
                                        public void onClick() {
                                            mActivity.onBackPressed();
                                        }
                                    });
                        } else {
                            mActivity.getAppAlertDialog().showDialog(mPasscodeParser.getMessage(), false);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as a null status, is printed
                    // and no dialog is shown.
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }
}
