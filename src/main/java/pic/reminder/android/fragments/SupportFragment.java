/*
 * Shows a contact form and sends what is typed through an email app. onCreateView reads the
 * bundle_from argument to decide whether the host shows its back button, then finds the fields and
 * wires up the submit button. On submit, onClick trims all four fields and checks them with
 * isChackValidation. Only if that check passes does it open a chooser for an ACTION_SENDTO mailto
 * intent, whose body lists name, email, phone and message.
 */
package pic.reminder.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.utilities.CommonMethod;

public class SupportFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    public MyFragmentActivity mActivity;
    public CommonMethod mCommonMethod;

    /**
     * Caller tag read from the arguments; only the feedback tag makes the back button visible.
     */
    public String mStringFrom;

    private TextView mTextViewSubmit;
    private EditText mEditTextName, mEditTextMobile, mEditTextEmail, mEditTextMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_support, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_support);
        mActivity.setAddVisible(View.VISIBLE);
        mCommonMethod = new CommonMethod(mActivity);

        // Without arguments, the back button keeps whatever visibility the host already gave it.
        if (getArguments() != null) {
            mStringFrom = getArguments().getString(getString(R.string.bundle_from));
            if (mStringFrom.equalsIgnoreCase(getString(R.string.bundle_from_feedback))) {
                mActivity.setBackButtonVisible(View.VISIBLE);
            } else {
                mActivity.setBackButtonVisible(View.INVISIBLE);
            }
        }
        getWidgetRefrence(rootView);
        registerOnClick();
        return rootView;
    }

    private void getWidgetRefrence(View screen) {
        mTextViewSubmit = (TextView) screen.findViewById(R.id.activity_support_textview_submit);
        mEditTextName = (EditText) screen.findViewById(R.id.activity_support_edittext_name);
        mEditTextMobile = (EditText) screen.findViewById(R.id.activity_login_support_edittext_mobile);
        mEditTextEmail = (EditText) screen.findViewById(R.id.activity_login_support_edittext_email);
        mEditTextMessage = (EditText) screen.findViewById(R.id.activity_login_support_edittext_message);
    }

    private void registerOnClick() {
        mTextViewSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on any click, before the code checks which view was tapped.
        mCommonMethod.HideKeyboard(mEditTextEmail);
        if (v == mTextViewSubmit) {
            String name = mEditTextName.getText().toString().trim();
            String mobile = mEditTextMobile.getText().toString().trim();
            String email = mEditTextEmail.getText().toString().trim();
            String message = mEditTextMessage.getText().toString().trim();

            if (isChackValidation()) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@helpdesk.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The body has one labelled line per field, in the order name, email, phone,
                // message.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Name : " + name + "\nEmail : " + email + "\nPhone no : " + mobile + "\nMessage : " + message);
                startActivity(Intent.createChooser(emailIntent, getString(R.string.app_name)));
            }
        }
    }

    /**
     * Returns true only if name and message pass validateBlankField and the mobile field is either
     * empty or at least 10 characters long. For example, 9 digits show the mobile error and return
     * false, while 0 or 10 digits pass. Because && short-circuits, the message is checked only
     * once the name passes. The email field is not checked, and the mobile length is measured on
     * the untrimmed text.
     */
    private boolean isChackValidation() {
        boolean flag = false;
        mEditTextEmail.getText().toString().trim();
        if (mActivity.getAppAlertDialog().validateBlankField(mEditTextName, mActivity, getString(R.string.validation_enter_name)) && mActivity.getAppAlertDialog().validateBlankField(mEditTextMessage, mActivity, getString(R.string.validation_enter_message))) {
                    // a mobile number is optional, but if given it needs at least 10 characters
                    if (mEditTextMobile.getText().toString().length() > 0 && mEditTextMobile.getText().toString().length() < 10) {
                        mActivity.getAppAlertDialog().showDialog(getString(R.string.validation_enter_mobile), false);
                        mEditTextMobile.setFocusable(true);
                    } else {
                        flag = true;
                    }

        }
        return flag;
    }
}
