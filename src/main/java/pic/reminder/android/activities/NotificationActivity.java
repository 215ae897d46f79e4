/*
 * Full-screen alert shown for a notification: its window flags let it appear over the lock screen,
 * dismiss a non-secure keyguard, wake the screen and keep it on. A flip animation plays on the
 * logo, and a tap anywhere on the layout opens HomeActivity and closes this screen. The fragment
 * and header callbacks required by MyFragmentActivity do nothing here.
 */
package pic.reminder.android.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pic.reminder.android.MyApplication;
import pic.reminder.android.R;

public class NotificationActivity extends MyFragmentActivity {

    public AnimatorSet mAnimatorSet;
    public ImageView mImageViewLogo;
    private LinearLayout mLinearLayout;
    private MyApplication myApplication;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_TURN_SCREEN_ON
                | LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_daily_notification);
        myApplication = (MyApplication) getApplication();
        mImageViewLogo = (ImageView) findViewById(R.id.activity_daily_notification_imageview_logo);
        // The animator loaded from resources is bound to the logo and started once, when the
        // screen is created.
        mAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(),
                R.animator.flip_logo_anim);
        mAnimatorSet.setTarget(mImageViewLogo);
        mAnimatorSet.start();
        mLinearLayout = (LinearLayout) findViewById(R.id.activity_daily_notification_linear);
        mLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no event ID or notification extra, so HomeActivity opens
                // Home, or its passcode screen when one is set. NO_HISTORY keeps HomeActivity out
                // of the history once the user leaves it, and finish removes this alert.
                Intent mIntent = new Intent(NotificationActivity.this, HomeActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                finish();
            }
        });

    }

    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
    }

    @Override
    public void setHeaderTitle(int title) {
    }

    @Override
    public void setBackButtonVisible(int isVisible) {
    }

    @Override
    public void onAddPicture(int isVisible, OnClickListener onClick) {
    }

    @Override
    public MyApplication getMyApplication() {
        return myApplication;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackButton(OnClickListener v) {
    }
}
