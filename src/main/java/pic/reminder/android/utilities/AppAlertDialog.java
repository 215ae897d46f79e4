/*
 * Builds full-screen, title-less message dialogs over the given Activity from the single
 * dialog_comman layout, and uses them both for plain notices and for form checks. Every method
 * creates a fresh Dialog, stores it in mDialogComman, fills the message and OK text views and
 * wires click handlers before show(). The validation methods show a dialog only when a check fails
 * and then return false, so a caller can chain them and stop at the first false. The yes/no
 * variant reveals the layout's cancel button and reports a confirmed choice through
 * InterfaceDialogClickListener.
 */
package pic.reminder.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import pic.reminder.android.R;

/**
 * The Class AppAlertDialog.
 */
public class AppAlertDialog {
    /**
     * Host activity; it owns every dialog window created here and supplies the string resources
     * for the button labels.
     */
    Activity mActivity;
    /**
     * Most recently created dialog; each show or failed validation overwrites it, so it does not
     * refer to an earlier dialog that may still be on screen.
     */
    Dialog mDialogComman;

    public AppAlertDialog(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Shows the message with one OK button; when isFinish is true, the OK tap calls the activity's
     * onBackPressed before cancelling the dialog.
     */
    public void showDialog(String message, final boolean isFinish) {

        // The PauseDialog theme and a transparent window background let the layout draw its own
        // box; requestWindowFeature must come before setContentView, or Android throws.
        mDialogComman = new Dialog(mActivity, R.style.PauseDialog);
        mDialogComman.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogComman.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogComman.setContentView(R.layout.dialog_comman);
        // Handlers close their own dialog, not a later one held in the field.
        final Dialog mDialog = mDialogComman;
        // Both axes are set to MATCH_PARENT so the dialog window spans the whole screen instead of
        // wrapping its content.
        mDialogComman.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView dialog_comman_textview_msg = mDialogComman.findViewById(R.id.dialog_comman_textview_msg);
        TextView dialog_comman_textview_ok = mDialogComman.findViewById(R.id.dialog_comman_textview_ok);
        dialog_comman_textview_msg.setText(message);
        dialog_comman_textview_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFinish is final so the anonymous listener can read it when the tap happens.
                if (isFinish)
                    mActivity.onBackPressed();
                mDialog.cancel();
            }
        });
        mDialogComman.show();
    }

    /**
     * Asks a yes/no question with the buttons relabelled Yes and No and the cancel view forced
     * visible; Yes closes the dialog and then calls listener.onClick(), while No only cancels, so
     * the listener runs only on confirmation.
     */
    public void showDeleteAlert(final Context mContext, String message, final InterfaceDialogClickListener listener) {
        mDialogComman = new Dialog(mActivity, R.style.PauseDialog);
        mDialogComman.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogComman.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogComman.setContentView(R.layout.dialog_comman);
        final Dialog mDialog = mDialogComman;
        mDialogComman.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView dialog_comman_textview_msg = mDialogComman.findViewById(R.id.dialog_comman_textview_msg);
        TextView dialog_comman_textview_ok = mDialogComman.findViewById(R.id.dialog_comman_textview_ok);
        TextView dialog_comman_textview_cancel = mDialogComman.findViewById(R.id.dialog_comman_textview_cancel);
        dialog_comman_textview_msg.setText(message);
        dialog_comman_textview_cancel.setVisibility(View.VISIBLE);
        dialog_comman_textview_ok.setText(mActivity.getString(R.string.lbl_yes));
        dialog_comman_textview_cancel.setText(mActivity.getString(R.string.lbl_no));
        dialog_comman_textview_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means any dialog the callback opens through this
                // class appears after this one is already gone.
                mDialog.dismiss();
                listener.onClick();

            }
        });
        dialog_comman_textview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialogComman.show();
    }

    /**
     * Uses the default Dialog theme rather than PauseDialog. The caller's listener is the OK
     * button's only handler, so this dialog stays open unless that listener closes it.
     */
    public void showAlertWithSingleButton(final String strMsg, String strButtonText, final View.OnClickListener listener) {
        mDialogComman = new Dialog(mActivity);
        mDialogComman.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogComman.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogComman.setContentView(R.layout.dialog_comman);
        final Dialog mDialog = mDialogComman;
        mDialogComman.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView dialog_comman_textview_msg = mDialogComman.findViewById(R.id.dialog_comman_textview_msg);
        TextView dialog_comman_textview_ok = mDialogComman.findViewById(R.id.dialog_comman_textview_ok);
        TextView dialog_comman_textview_cancel = mDialogComman.findViewById(R.id.dialog_comman_textview_cancel);
        dialog_comman_textview_msg.setText(strMsg);
        // The second button is GONE, which leaves a single button whose text the caller chooses.
        dialog_comman_textview_cancel.setVisibility(View.GONE);
        dialog_comman_textview_ok.setText(strButtonText);
        dialog_comman_textview_cancel.setText(mActivity.getString(R.string.lbl_no));
        dialog_comman_textview_ok.setOnClickListener(listener);
        dialog_comman_textview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialogComman.show();
    }

    /**
     * Method for blank field validation.
     *
     * @param editText     edit text
     * @param context      context
     * @param errorMessage error message on failure
     * @return true, if the field is not blank
     */
    public boolean validateBlankField(final EditText editText, final Context context, final String errorMessage) {
        // Trimming makes whitespace-only input count as blank, e.g. "   " trims to length 0, so
        // the check fails.
        if (editText.getText().toString().trim().length() == 0) {
            mDialogComman = new Dialog(mActivity, R.style.PauseDialog);
            mDialogComman.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialogComman.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialogComman.setContentView(R.layout.dialog_comman);
            final Dialog mDialog = mDialogComman;
            mDialogComman.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            TextView dialog_comman_textview_msg = mDialogComman.findViewById(R.id.dialog_comman_textview_msg);
            TextView dialog_comman_textview_ok = mDialogComman.findViewById(R.id.dialog_comman_textview_ok);
            dialog_comman_textview_msg.setText(errorMessage);
            dialog_comman_textview_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK moves focus back to the empty field before closing, so the user can type
                    // straight away.
                    editText.requestFocus();
                    mDialog.cancel();
                }
            });
            mDialogComman.show();
            return false;

        }
        return true;
    }

    /**
     * Method for email validation.
     *
     * @param emailId   email address
     * @param context   application Context
     * @param mEditText field focused when the address is invalid
     * @return true, if valid email address found
     */
    public boolean checkValidEmail(final String emailId, final Context context, final EditText mEditText) {
        // Android's built-in email pattern; on a match the method returns true without showing
        // anything.
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if (emailPattern.matcher(emailId).matches()) {
            return emailPattern.matcher(emailId).matches();
        } else {
            // No match: shows a fixed English message and focuses mEditText when OK is tapped; the
            // final return re-runs the matcher and yields false.
            mDialogComman = new Dialog(mActivity, R.style.PauseDialog);
            mDialogComman.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialogComman.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialogComman.setContentView(R.layout.dialog_comman);
            final Dialog mDialog = mDialogComman;
            mDialogComman.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            TextView dialog_comman_textview_msg = mDialogComman.findViewById(R.id.dialog_comman_textview_msg);
            TextView dialog_comman_textview_ok = mDialogComman.findViewById(R.id.dialog_comman_textview_ok);
            dialog_comman_textview_msg.setText("Please enter valid email.");
            dialog_comman_textview_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditText.requestFocus();
                    mDialog.cancel();
                }
            });
            mDialogComman.show();

            return emailPattern.matcher(emailId).matches();
        }
    }

    /**
     * Fails when the chosen value equals the placeholder selectString, ignoring case, e.g. "select
     * one" against "Select One" shows errorMessage and returns false; any other value returns
     * true. This method uses the default dialog theme.
     */
    public boolean validateSelectkField(final String editText, final Context context, final String selectString, final String errorMessage) {

        if (editText.equalsIgnoreCase(selectString)) {
            mDialogComman = new Dialog(mActivity);
            mDialogComman.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialogComman.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialogComman.setContentView(R.layout.dialog_comman);
            final Dialog mDialog = mDialogComman;
            mDialogComman.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            TextView dialog_comman_textview_msg = mDialogComman.findViewById(R.id.dialog_comman_textview_msg);
            TextView dialog_comman_textview_ok = mDialogComman.findViewById(R.id.dialog_comman_textview_ok);
            dialog_comman_textview_msg.setText(errorMessage);
            dialog_comman_textview_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.cancel();
                }
            });
            mDialogComman.show();
            return false;
        }
        return true;
    }
}
