/*
 * Full-screen alert for a reminder event that can appear over the lock screen and wake the device.
 * onCreate reads the event id from the launching intent and binds the views, starting the flip
 * animation on the picture container. setData then loads the event title and picture through the
 * database helper held by the application. Tapping View or the picture reopens HomeActivity with
 * the same event id and a boolean flag, then finishes; Cancel only finishes. The navigation hooks
 * inherited from MyFragmentActivity are left empty.
 */
package pic.reminder.android.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import pic.reminder.android.MyApplication;
import pic.reminder.android.R;
import pic.reminder.android.database.DataHolder;
import pic.reminder.android.database.MySQLiteHelper;

public class EventNotificationActivity extends MyFragmentActivity {

    /**
     * Replaced in onCreate by the intent extra, which is null if the launching intent lacks it.
     */
    private String mStringEventID = "";
    /**
     * Results of the three setData queries: event details, the reminder's own picture, and all
     * pictures of the event.
     */
    public DataHolder mDataHolderEventDetails, mDataHolderEventPic, mDataHolderDefaultEventPic;
    private TextView mTextViewView, mTextViewCancel, mTextViewEventName, mTextViewTotalPics;
    public RoundedImageView mImageViewLogo;
    public MySQLiteHelper mySQLiteHelper;

    private DisplayImageOptions mDisplayImageOptions;
    private MyApplication myApplication;

    public AnimatorSet mAnimatorSet;
    public RelativeLayout mRelativeLayoutPic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Show over the lock screen, dismiss the keyguard and keep the screen on */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_event_notification);
        // Missing or failing images show icon_no_image. Loaded images are cached in memory,
        // respect EXIF orientation, and are scaled exactly to the view.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_no_image).showImageOnFail(R.drawable.icon_no_image).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(20))
                .considerExifParams(true).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(0)).build();
        myApplication = (MyApplication) getApplication();
        mySQLiteHelper = myApplication.getDataBase();
        // Must be read before setData, which queries every table by this id.
        mStringEventID = getIntent().getStringExtra(getString(R.string.bundle_event_id));
        // widgetReference must run before setData, because setData writes into the views it looks
        // up.
        widgetReference();
        setData();
        mTextViewView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventNotificationActivity.this, HomeActivity.class);
                // NEW_TASK and CLEAR_TOP bring HomeActivity forward from this alert and clear any
                // activities above an existing instance; NO_HISTORY keeps HomeActivity out of the
                // back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(getString(R.string.bundle_event_id), mStringEventID);
                // Passes true under the bundle_from key alongside the event id.
                intent.putExtra(getString(R.string.bundle_from), true);
                startActivity(intent);
                finish();

            }
        });

        // Tapping the picture does the same as the View button.
        mImageViewLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventNotificationActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(getString(R.string.bundle_event_id), mStringEventID);
                intent.putExtra(getString(R.string.bundle_from), true);
                startActivity(intent);
                finish();
            }
        });
        mTextViewCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the alert without opening the rest of the app.
                finish();
            }
        });

    }

    private void setData() {
        mDataHolderEventDetails = mySQLiteHelper.getEventDetails(mStringEventID);
        mDataHolderEventPic = mySQLiteHelper.getRemiderPicture(mStringEventID);
        mDataHolderDefaultEventPic = mySQLiteHelper.getEventPicture(mStringEventID);

        // The title comes from the first row of the event details result.
        mTextViewEventName.setText(mDataHolderEventDetails.getRow().get(0).get(mySQLiteHelper.KEY_EVETN_TITLE));

        // The count label and a picture are shown only when the event has at least one picture.
        // The label text is followed by the row count, e.g. " 3" for three pictures.
        if (mDataHolderDefaultEventPic.getRow().size() > 0) {
            String picPath = "";
            if (mDataHolderEventPic.getRow().size() > 0)
                picPath = mDataHolderEventPic.getRow().get(0).get(mySQLiteHelper.KEY_PIC_PATH);
            mTextViewTotalPics.setVisibility(View.VISIBLE);
            mTextViewTotalPics
                    .setText(getString(R.string.lbl_total_picture) + " " + mDataHolderDefaultEventPic.getRow().size());
            // The reminder's own picture path is preferred; if it is absent or empty, the first
            // event picture is used. Example: no reminder picture and two event pictures gives a
            // count of 2 and shows the first event picture.
            if (picPath == null || picPath.equalsIgnoreCase(""))
                ImageLoader.getInstance().displayImage(
                        "file:///"
                                + mDataHolderDefaultEventPic.getRow().get(0)
                                .get(mySQLiteHelper.KEY_PIC_PATH), mImageViewLogo, mDisplayImageOptions);
            else
                ImageLoader.getInstance().displayImage(
                        "file:///" + picPath, mImageViewLogo, mDisplayImageOptions);
        } else {
            mTextViewTotalPics.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("file:///" + "", mImageViewLogo, mDisplayImageOptions);
        }
    }

    private void widgetReference() {
        mRelativeLayoutPic = (RelativeLayout) findViewById(R.id.activity_event_notification_relative_event_pic);
        mImageViewLogo = (RoundedImageView) findViewById(R.id.activity_event_notification_imageview_event_pic);
        // The animator is started as soon as the views are found, so the flip plays when the alert
        // opens.
        mAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip_event_image_anim);
        mAnimatorSet.setTarget(mRelativeLayoutPic);
        mAnimatorSet.start();
        mTextViewView = (TextView) findViewById(R.id.activity_event_notification_view);
        mTextViewCancel = (TextView) findViewById(R.id.activity_event_notification_cancel);
        mTextViewEventName = (TextView) findViewById(R.id.activity_event_notification_title);
        mTextViewTotalPics = (TextView) findViewById(R.id.activity_event_notification_total_picture);

    }

    /**
     * This hook and the back-button, add-picture and fragment hooks below are required by
     * MyFragmentActivity, but they do nothing on this screen.
     */
    @Override
    public void setHeaderTitle(int headerTitle) {

    }

    @Override
    public MyApplication getMyApplication() {
        // Returns the application captured in onCreate; null before then.
        return myApplication;
    }

    @Override
    public void setBackButtonVisible(int visibility) {

    }

    @Override
    public void onBackButton(View.OnClickListener onClickListener) {

    }

    @Override
    public void onAddPicture(int visibility, View.OnClickListener onClickListener) {

    }

    @Override
    public void replaceFragment(Fragment fragment, boolean isAddToBackStack) {

    }

    /**
     * These lifecycle overrides add nothing beyond the superclass behaviour.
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
