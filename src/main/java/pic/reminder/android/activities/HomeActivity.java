/*
 * Hosts the app's main screen: a header with title, back and camera buttons, a four-tab footer, an
 * ad banner, and one content frame whose fragment is swapped by replaceFragment. onCreate and
 * onNewIntent pick the first fragment from the intent. With an app passcode that is the passcode
 * screen; otherwise a notification launch puts event details over Home, and any other launch shows
 * Home. Fragments steer the header and footer back through the MyFragmentActivity callbacks
 * implemented here. The notification's event ID and the isNotification flag are kept in fields so
 * onResume and onActivityResult can finish routing to that event after the passcode step, and each
 * routing path clears the flag so it runs once.
 */
package pic.reminder.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import pic.reminder.android.MyApplication;
import pic.reminder.android.R;
import pic.reminder.android.fragments.EventDetailsFragment;
import pic.reminder.android.fragments.HomeFragment;
import pic.reminder.android.fragments.PasscodeFragment;
import pic.reminder.android.fragments.RateUsFragment;
import pic.reminder.android.fragments.SettingsFragment;
import pic.reminder.android.fragments.SupportFragment;
import pic.reminder.android.utilities.AppAlertDialog;
import pic.reminder.android.utilities.CommonMethod;
import pic.reminder.android.utilities.StaticData;
import pic.reminder.android.utilities.WebMethod;
import pic.reminder.android.views.Appirater;

public class HomeActivity extends MyFragmentActivity implements OnClickListener {

    /**
     * Same object as this, typed as the base class; used as the Context for drawables and colors
     * and for replaceFragment calls.
     */
    private MyFragmentActivity mActivity;
    /**
     * Event to open for a notification; overwritten from the intent extra in onCreate and
     * onNewIntent, so it is null when the intent carries none, and read again by onResume and
     * onActivityResult.
     */
    public String mStringEventID = "";
    private ImageView mImageViewBack, mImageViewAddPicture;
    /**
     * True while a notification's event still has to be shown; onResume acts on it, and every
     * routing path resets it to false.
     */
    private boolean isNotification = false;
    public WebMethod mWebMethod;
    private TextView mTextViewHome, mTextViewSettings, mTextViewRateUs, mTextViewSupport,
            mTextViewHeaderTitle;
    private LinearLayout mLinearLayoutFooter, mLinearLayoutAds;
    private MyApplication myApplication;
    /**
     * This and mWebMethod are separate from the base class's private instances; the overridden
     * getters below return the ones created here.
     */
    public AppAlertDialog mAppAlertDialog;
    public CommonMethod mCommonMethod;
    public AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mActivity = this;
        myApplication = (MyApplication) getApplication();
        mAppAlertDialog = new AppAlertDialog(this);
        mCommonMethod = new CommonMethod(this);
        mWebMethod = new WebMethod(this);
        getWidgetReference();
        registerClickEvent();
        // Here the extra's boolean value decides the flag, and a missing extra counts as false.
        isNotification = getIntent().getBooleanExtra(getString(R.string.bundle_from), false);
        mStringEventID = getIntent().getStringExtra(getString(R.string.bundle_event_id));
        // With a passcode, isNotification is left as read, so onResume then replaces this bare
        // passcode screen with one that carries the event ID.
        if (myApplication.isPasscode()) {
            mLinearLayoutFooter.setVisibility(View.GONE);
            replaceFragment(new PasscodeFragment(), false);
        } else {
            // notificationView clears isNotification, so onResume does not route a second time.
            if (isNotification) {
                notificationView(mStringEventID);
            } else {
                replaceFragment(new HomeFragment(), false);
            }
            mLinearLayoutFooter.setVisibility(View.VISIBLE);
        }

        // Only storage is checked, but camera and storage are asked for together, on every launch
        // where storage is not yet granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Premium users never load an ad and the banner is hidden; for others the listener hides
        // the banner if loading fails and shows it once an ad arrives.
        if (!getMyApplication().getPremiumUser()) {
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    mAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            mAdView.setVisibility(View.GONE);
        }
        Appirater.appLaunched(this);
    }

    @Override
    public void setAddVisible(int visibility) {
        if (!getMyApplication().getPremiumUser()) {
            mLinearLayoutAds.setVisibility(visibility);
        } else {
            mLinearLayoutAds.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Unlike onCreate, the flag is set by the extra being present at all, whatever boolean
            // it holds.
            isNotification = intent.hasExtra(getString(R.string.bundle_from));
            mStringEventID = intent.getStringExtra(getString(R.string.bundle_event_id));
            // As in onCreate: with a passcode set, onResume sends a notification's event through
            // the passcode screen.
            if (myApplication.isPasscode()) {
                mLinearLayoutFooter.setVisibility(View.GONE);
                // Clearing the back stack first keeps earlier screens from being reachable with
                // Back behind the passcode screen.
                removePreviousFragment();
                replaceFragment(new PasscodeFragment(), false);
            } else {
                if (isNotification) {
                    notificationView(mStringEventID);
                } else {
                    replaceFragment(new HomeFragment(), false);
                }
                mLinearLayoutFooter.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onNewIntent(intent);
    }

    private void getWidgetReference() {

        mImageViewBack = (ImageView) findViewById(R.id.activity_home_imageview_back);
        mImageViewAddPicture = (ImageView) findViewById(R.id.activity_home_imageview_camera);
        mTextViewHeaderTitle = (TextView) findViewById(R.id.activity_home_textview_title);
        mTextViewHome = (TextView) findViewById(R.id.activity_home_textview_home);
        mTextViewSettings = (TextView) findViewById(R.id.activity_home_textview_settings);
        mTextViewRateUs = (TextView) findViewById(R.id.activity_home_textview_rate_us);
        mTextViewSupport = (TextView) findViewById(R.id.activity_home_textview_support);
        mLinearLayoutFooter = (LinearLayout) findViewById(R.id.activity_home_footer);
        mLinearLayoutAds = (LinearLayout) findViewById(R.id.activity_home_linear_ads);
    }

    /**
     * Only the back button and the four tabs are wired here; the camera button's listener comes
     * from onAddPicture.
     */
    private void registerClickEvent() {
        mImageViewBack.setOnClickListener(this);
        mTextViewHome.setOnClickListener(this);
        mTextViewSettings.setOnClickListener(this);
        mTextViewRateUs.setOnClickListener(this);
        mTextViewSupport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mTextViewHome) {
            deSelectTab();
            mTextViewHome.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_home_hover), null, null);
            mTextViewHome.setTextColor(ContextCompat.getColor(mActivity, R.color.tab_hover));
            removePreviousFragment();
            replaceFragment(new HomeFragment(), false);
        } else if (v == mTextViewSettings) {
            deSelectTab();
            mTextViewSettings.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_settings_hover), null, null);
            mTextViewSettings.setTextColor(
                    ContextCompat.getColor(mActivity, R.color.tab_hover));
            removePreviousFragment();
            replaceFragment(new SettingsFragment(), false);
        } else if (v == mTextViewRateUs) {
            deSelectTab();
            mTextViewRateUs.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_rate_hover), null, null);
            mTextViewRateUs.setTextColor(
                    ContextCompat.getColor(mActivity, R.color.tab_hover));
            removePreviousFragment();
            replaceFragment(new RateUsFragment(), false);
        } else if (v == mTextViewSupport) {
            deSelectTab();
            mTextViewSupport.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_support_hover), null, null);
            mTextViewSupport.setTextColor(
                    ContextCompat.getColor(mActivity, R.color.tab_hover));
            removePreviousFragment();
            replaceFragment(new SupportFragment(), false);
        } else if (v == mImageViewBack) {
            onBackPressed();
        }
    }

    /**
     * Restores every tab to its plain icon and white text, so after a tab handler re-highlights
     * its own only one tab stands out.
     */
    private void deSelectTab() {
        mTextViewHome.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_home), null, null);
        mTextViewSettings.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_settings), null, null);
        mTextViewRateUs.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_home_rate), null, null);
        mTextViewSupport.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_support), null, null);
        mTextViewHome.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        mTextViewSettings.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        mTextViewRateUs.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        mTextViewSupport.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
    }

    /**
     * Builds a two-level stack: Home becomes the root without a back-stack entry, then the event
     * details go on top with one, so Back from the details returns to Home. The Home tab is
     * highlighted to match. The parameter shadows the field of the same name; every caller passes
     * the field.
     */
    private void notificationView(String mStringEventID) {
        deSelectTab();
        mTextViewHome.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_home_hover), null, null);
        mTextViewHome.setTextColor(ContextCompat.getColor(mActivity, R.color.tab_hover));
        removePreviousFragment();
        EventDetailsFragment fragment = new EventDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.bundle_event_id), mStringEventID);
        fragment.setArguments(bundle);
        replaceFragment(new HomeFragment(), false);
        mActivity.replaceFragment(fragment, true);
        isNotification = false;
    }

    /**
     * popBackStack only queues a pop, so the entry count does not drop during the loop; with 3
     * entries the loop queues 3 pops and empties the stack.
     */
    private void removePreviousFragment() {
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
    }

    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out, android.R.anim.fade_in,
                android.R.anim.fade_out);
        mFragmentTransaction.replace(R.id.content_frame, fragment);
        if (addToBackStack)
            mFragmentTransaction.addToBackStack(null);
        try {
            mFragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHeaderTitle(int title) {
        mTextViewHeaderTitle.setText(title);
    }

    @Override
    public void setBackButtonVisible(int isVisible) {
        mImageViewBack.setVisibility(isVisible);
    }

    @Override
    public void onAddPicture(int isVisible, OnClickListener onClick) {
        mImageViewAddPicture.setVisibility(isVisible);
        mImageViewAddPicture.setOnClickListener(onClick);
    }

    @Override
    public MyApplication getMyApplication() {
        return myApplication;
    }

    @Override
    public AppAlertDialog getAppAlertDialog() {
        return mAppAlertDialog;
    }

    @Override
    public void footerVisiblity(int isVisible) {
        mLinearLayoutFooter.setVisibility(isVisible);
    }

    @Override
    protected void onResume() {
        if (isNotification) {
            if (myApplication.isPasscode()) {
                deSelectTab();
                mTextViewHome.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_home_hover), null, null);
                mTextViewHome.setTextColor(ContextCompat.getColor(mActivity, R.color.tab_hover));
                PasscodeFragment fragment = new PasscodeFragment();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.bundle_event_id), mStringEventID);
                fragment.setArguments(bundle);
                removePreviousFragment();
                mActivity.replaceFragment(fragment, true);
                isNotification = false;
            } else {
                notificationView(mStringEventID);
            }
        }
        if (getMyApplication().getPremiumUser()) {
            mLinearLayoutAds.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public WebMethod getWebMethod() {
        return mWebMethod;
    }

    @Override
    public void onBackButton(OnClickListener v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticData.REQUEST_PASSCODE) {
            if (data != null) {
                try {
                    deSelectTab();
                    mTextViewHome.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(mActivity, R.drawable.icon_tab_home_hover), null, null);
                    mTextViewHome.setTextColor(ContextCompat.getColor(mActivity, R.color.tab_hover));
                    EventDetailsFragment fragment = new EventDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.bundle_event_id), mStringEventID);
                    fragment.setArguments(bundle);
                    removePreviousFragment();
                    replaceFragment(new HomeFragment(), false);
                    mActivity.replaceFragment(fragment, true);
                    isNotification = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
