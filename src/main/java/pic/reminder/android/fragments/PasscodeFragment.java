/*
 * Collects a numeric passcode from a ten-key pad and unlocks the app once the entry equals the
 * stored password. Key taps only append digits to the edit text. The text watcher does the
 * checking, so every change to the text is checked, whether a digit is added, one is deleted or
 * the entry is emptied. A wrong entry is refused only when it reaches the stored password's
 * length. Unlocking clears the back stack and hands over to HomeFragment, plus
 * EventDetailsFragment when an event id came in the arguments.
 */
package pic.reminder.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;

/**
 * Lock screen shown in place of the tabs while a passcode is set. The right code shows the footer
 * and the home tab, or, when the arguments carry bundle_event_id, that event's details on top of
 * home.
 */
public class PasscodeFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    public MyFragmentActivity mActivity;
    /**
     * Rebuilt from the edit text at the start of every click, so it follows what is shown rather
     * than earlier taps.
     */
    public String mStringPassword = "";
    /**
     * Null unless the arguments carry bundle_event_id; unlock uses it to decide whether to open
     * the event's details.
     */
    private String mStringEventID;

    private EditText mEditTextPassword;
    /**
     * Index i holds the key for digit i, and onClick relies on this to turn a tapped key into the
     * digit it appends.
     */
    private TextView[] mTextViewDigits = new TextView[10];
    private TextView mTextViewForgotPassword;
    private ImageView mImageViewBack;
    private ImageView mImageViewClear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_passcode, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_passcode);
        mActivity.setBackButtonVisible(View.INVISIBLE);
        // Arguments are optional; without them a correct code leads only to home.
        if (getArguments() != null) {
            mStringEventID = getArguments().getString(getString(R.string.bundle_event_id));
        }
        // The views must be looked up before registerOnClick, which sets listeners on them.
        getWidgetRefrence(rootView);
        registerOnClick();
        return rootView;
    }

    private void getWidgetRefrence(View view) {
        mEditTextPassword = (EditText) view.findViewById(R.id.fragment_passcode_edittext_password);
        mTextViewDigits[0] = (TextView) view.findViewById(R.id.fragment_passcode_textview_0);
        mTextViewDigits[1] = (TextView) view.findViewById(R.id.fragment_passcode_textview_1);
        mTextViewDigits[2] = (TextView) view.findViewById(R.id.fragment_passcode_textview_2);
        mTextViewDigits[3] = (TextView) view.findViewById(R.id.fragment_passcode_textview_3);
        mTextViewDigits[4] = (TextView) view.findViewById(R.id.fragment_passcode_textview_4);
        mTextViewDigits[5] = (TextView) view.findViewById(R.id.fragment_passcode_textview_5);
        mTextViewDigits[6] = (TextView) view.findViewById(R.id.fragment_passcode_textview_6);
        mTextViewDigits[7] = (TextView) view.findViewById(R.id.fragment_passcode_textview_7);
        mTextViewDigits[8] = (TextView) view.findViewById(R.id.fragment_passcode_textview_8);
        mTextViewDigits[9] = (TextView) view.findViewById(R.id.fragment_passcode_textview_9);
        mTextViewForgotPassword = (TextView) view.findViewById(R.id.fragment_passcode_textview_forgot_password);
        mImageViewBack = (ImageView) view.findViewById(R.id.fragment_passcode_imageview_back);
        mImageViewClear = (ImageView) view.findViewById(R.id.fragment_passcode_imageview_clear);
    }

    private void registerOnClick() {
        for (TextView mTextViewDigit : mTextViewDigits) {
            mTextViewDigit.setOnClickListener(this);
        }
        mTextViewForgotPassword.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
        mImageViewClear.setOnClickListener(this);

        // As in PassCodeActivity: the stored passcode unlocks, and an entry as long as it that
        // does not match is refused and cleared.
        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end so the next digit is appended.
                mEditTextPassword.setSelection(s.length());
                // An exact match, ignoring case, unlocks at once, before any length check.
                if (s.toString().equalsIgnoreCase(mActivity.getMyApplication().getPassword())) {
                    unlock();
                } else if (s.length() >= mActivity.getMyApplication().getPassword().length()) {
                    Toast.makeText(mActivity, getString(R.string.lbl_wrong_passcode), Toast.LENGTH_SHORT).show();
                    // Emptying the text calls this watcher again with an empty string, which is
                    // shorter than any non-empty password and so does nothing more.
                    mEditTextPassword.setText("");
                    Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.edittext_anim);
                    mEditTextPassword.startAnimation(shake);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Starts from the current text, so a key press extends whatever was left after deletes or
        // clears.
        mStringPassword = mEditTextPassword.getText().toString();
        for (int i = 0; i < mTextViewDigits.length; i++) {
            if (v == mTextViewDigits[i]) {
                // Appending the int i adds its decimal digit; setText then fires the watcher,
                // which may unlock or refuse.
                mStringPassword += i;
                mEditTextPassword.setText(mStringPassword);
            }
        }
        // The back image empties the whole entry, while the clear image removes only the last
        // character.
        if (v == mImageViewBack) {
            mEditTextPassword.setText("");
        } else if (v == mImageViewClear) {
            int len = mEditTextPassword.getText().length();
            // The length check keeps delete from getting a negative start on an empty entry.
            if (len > 0)
                mEditTextPassword.getText().delete(len - 1, len);
        } else if (v == mTextViewForgotPassword) {
            mActivity.replaceFragment(new ForgotPasscodeFragment(), true);
        }
    }

    /**
     * Clears the back stack, so Back never returns to the lock, then shows home and, for a
     * notification, the event's details on top of it.
     */
    private void unlock() {
        // The footer is shown again here, once the right code has been entered.
        mActivity.footerVisiblity(View.VISIBLE);
        FragmentManager manager = mActivity.getSupportFragmentManager();
        // popBackStack only queues a pop, so the count stays the same during the loop and one pop
        // is queued for each entry.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
        // Home replaces the lock first, so the details, when there are any, are placed over home.
        mActivity.replaceFragment(new HomeFragment(), false);
        if (mStringEventID != null) {
            EventDetailsFragment fragment = new EventDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.bundle_event_id), mStringEventID);
            fragment.setArguments(bundle);
            mActivity.replaceFragment(fragment, true);
        }
    }
}
