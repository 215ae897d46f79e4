/*
 * Shows a numeric keypad that builds a passcode in an EditText and checks it against the password
 * held by the application object. Each digit tap in onClick rewrites the field, and that fires the
 * TextWatcher, which is the one place the entry is judged. On a match the activity finishes with
 * result code StaticData.REQUEST_PASSCODE and a "from" extra marking settings. The forgot link
 * finishes with the same code and a forgot-passcode extra, and the finish image closes with no
 * result set. A wrong entry is caught once it reaches the password's length, then it is cleared
 * with a toast and a shake.
 */
package pic.reminder.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pic.reminder.android.MyApplication;
import pic.reminder.android.R;
import pic.reminder.android.utilities.StaticData;

public class PassCodeActivity extends MyFragmentActivity implements View.OnClickListener {

	private EditText mEditTextPassword;
	private TextView mTextView1;
	private TextView mTextView2;
	private TextView mTextView3;
	private TextView mTextView4;
	private TextView mTextView5;
	private TextView mTextView6;
	private TextView mTextView7;
	private TextView mTextView8;
	private TextView mTextView9;
	private TextView mTextView0;
	private TextView mTextViewForgotPassword;
	private ImageView mImageViewBack;
	private ImageView mImageViewClear;
	private ImageView mImageViewFinish;

	/**
	 * Scratch copy of the field's text; onClick reloads it from the EditText before each append,
	 * so deletions and resets made elsewhere are kept.
	 */
	public String mStringPassword = "";
	public SharedPreferences mSharedPreferences;
	public SharedPreferences.Editor mEditor;
	/**
	 * Set to this in onCreate; the watcher uses it as the Context and to reach the application
	 * password.
	 */
	public MyFragmentActivity mActivity;

	private MyApplication myApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode);

		myApplication = (MyApplication) getApplication();

		mActivity = this;

		mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mEditor.apply();

		// Views must be looked up before registerOnClick attaches listeners to them, or those
		// calls would hit null fields.
		getWidgetRefrence();
		registerOnClick();

	}

	private void getWidgetRefrence() {
		mEditTextPassword = (EditText) findViewById(R.id.fragment_passcode_edittext_password);
		mTextView1 = (TextView) findViewById(R.id.fragment_passcode_textview_1);
		mTextView2 = (TextView) findViewById(R.id.fragment_passcode_textview_2);
		mTextView3 = (TextView) findViewById(R.id.fragment_passcode_textview_3);
		mTextView4 = (TextView) findViewById(R.id.fragment_passcode_textview_4);
		mTextView5 = (TextView) findViewById(R.id.fragment_passcode_textview_5);
		mTextView6 = (TextView) findViewById(R.id.fragment_passcode_textview_6);
		mTextView7 = (TextView) findViewById(R.id.fragment_passcode_textview_7);
		mTextView8 = (TextView) findViewById(R.id.fragment_passcode_textview_8);
		mTextView9 = (TextView) findViewById(R.id.fragment_passcode_textview_9);
		mTextView0 = (TextView) findViewById(R.id.fragment_passcode_textview_0);
		mTextViewForgotPassword = (TextView) findViewById(R.id.fragment_passcode_textview_forgot_password);
		mImageViewBack = (ImageView) findViewById(R.id.fragment_passcode_imageview_back);
		mImageViewClear = (ImageView) findViewById(R.id.fragment_passcode_imageview_clear);
		mImageViewFinish = (ImageView) findViewById(R.id.activity_home_imageview_back);

	}

	private void registerOnClick() {

		mTextView1.setOnClickListener(this);
		mTextView2.setOnClickListener(this);
		mTextView3.setOnClickListener(this);
		mTextView4.setOnClickListener(this);
		mTextView5.setOnClickListener(this);
		mTextView6.setOnClickListener(this);
		mTextView7.setOnClickListener(this);
		mTextView8.setOnClickListener(this);
		mTextView9.setOnClickListener(this);
		mTextView0.setOnClickListener(this);
		mTextViewForgotPassword.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);
		mImageViewClear.setOnClickListener(this);
		mImageViewFinish.setOnClickListener(this);

		// Fires on every setText from onClick, so judging the entry here covers every keypad tap.
		mEditTextPassword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Keeps the caret after the last digit when the whole text is replaced.
				mEditTextPassword.setSelection(s.length());
				// Case is ignored in the comparison. Example with password 1234: taps 1, 2, 3 give
				// lengths 1 to 3, below 4, so nothing happens; a fourth tap of 4 gives 1234, which
				// matches and finishes.
				if (s.toString().equalsIgnoreCase(mActivity.getMyApplication().getPassword())) {
					Intent intent = new Intent();
					intent.putExtra(getString(R.string.bundle_from), getString(R.string.bundle_from_settings));
					// The caller gets the request constant as its resultCode, not RESULT_OK, and
					// reads the bundle_from extra to tell this case from the forgot link.
					setResult(StaticData.REQUEST_PASSCODE, intent);
					finish();
				}

				else if (s.length() >= mActivity.getMyApplication().getPassword().length()) {

					// Reached when the entry is as long as the password or longer but differs,
					// e.g. 1235 against 1234. The setText below re-enters this watcher with empty
					// text.
					Toast.makeText(mActivity, getString(R.string.lbl_wrong_passcode), Toast.LENGTH_SHORT).show();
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

	/**
	 * The header, back button, picture and fragment hooks from MyFragmentActivity do nothing on
	 * this screen.
	 */
	@Override
	public void setHeaderTitle(int resourceId) {
	}

	@Override
	public void setBackButtonVisible(int visibility) {
	}

	@Override
	public void onAddPicture(int visibility, View.OnClickListener clickListener) {

	}

	@Override
	public void onBackButton(View.OnClickListener clickListener) {

	}

	@Override
	public void replaceFragment(Fragment fragment, boolean tag) {

	}

	@Override
	public void onClick(View v) {

		// Reread first so the append starts from what the field shows now, including clears done
		// by the watcher.
		mStringPassword = mEditTextPassword.getText().toString();
		if (v == this.mTextView1) {
			mStringPassword += "1";
			mEditTextPassword.setText(mStringPassword);

		} else if (v == this.mTextView2) {
			mStringPassword += "2";
			mEditTextPassword.setText(mStringPassword);

		} else if (v == this.mTextView3) {
			mStringPassword += "3";
			mEditTextPassword.setText(mStringPassword);

		} else if (v == this.mTextView4) {
			mStringPassword += "4";
			mEditTextPassword.setText(mStringPassword);

		} else if (v == this.mTextView5) {
			mStringPassword += "5";
			mEditTextPassword.setText(mStringPassword);

		} else if (v == this.mTextView6) {
			mStringPassword += "6";
			mEditTextPassword.setText(mStringPassword);

		} else if (v == this.mTextView7) {
			mStringPassword += "7";
			mEditTextPassword.setText(mStringPassword);

		} else if (v == this.mTextView8) {
			mStringPassword += "8";
			mEditTextPassword.setText(mStringPassword);

		} else if (v == this.mTextView9) {
			mStringPassword += "9";
			mEditTextPassword.setText(mStringPassword);

		} else if (v == this.mTextView0) {
			mStringPassword += "0";
			mEditTextPassword.setText(mStringPassword);

		} else if (v == this.mImageViewBack) {
			// The back image wipes the whole entry; the clear image below removes only the last
			// digit.
			mEditTextPassword.setText("");

		} else if (v == this.mImageViewClear) {
			// Deletes from the Editable in place; the length guard skips an empty field, where len
			// - 1 would be -1.
			int len = mEditTextPassword.getText().length();
			if (len > 0)
				mEditTextPassword.getText().delete(len - 1, len);

		} else if (v == this.mImageViewFinish) {
			// Closes without setResult, so the caller gets the default canceled result.
			finish();
		} else if (v == this.mTextViewForgotPassword) {
			// Same result code as a correct entry; only the bundle_from extra tells the caller the
			// user chose forgot passcode.
			Intent intent = new Intent();
			intent.putExtra(getString(R.string.bundle_from), getString(R.string.bundle_from_forgot_passcode));
			setResult(StaticData.REQUEST_PASSCODE, intent);
			finish();
		}
	}

	/**
	 * Returns the application cached in onCreate; the watcher reads the stored password through
	 * this.
	 */
	@Override
	public MyApplication getMyApplication() {
		return myApplication;
	}

	/**
	 * onPause and onDestroy only delegate to the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
