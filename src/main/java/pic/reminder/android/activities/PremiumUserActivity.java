/*
 * Sells one in-app product through an IabHelper billing wrapper and records premium state when a
 * purchase completes. onCreate turns on StrictMode logging, wires the go-premium and back views,
 * then starts billing setup. Setup's callback queries owned items and consumes any held ITEM_SKU
 * purchase. A go-premium tap launches the purchase flow, whose result comes back through
 * onActivityResult to mPurchaseFinishedListener; that listener saves the premium flag in shared
 * preferences, hides ads and the button, and consumes the purchase. The helper is disposed in
 * onDestroy.
 */
package pic.reminder.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pic.reminder.android.MyApplication;
import pic.reminder.android.R;
import pic.reminder.android.util.IabHelper;
import pic.reminder.android.util.IabResult;
import pic.reminder.android.util.Inventory;
import pic.reminder.android.util.Purchase;
import pic.reminder.android.utilities.CommonMethod;

public class PremiumUserActivity extends MyFragmentActivity implements View.OnClickListener {
	private TextView mTextViewGoPremium;
	private ImageView mImageViewBack;
	public CommonMethod mCommonMethod;
	/**
	 * Order id of the last successful purchase made in this activity; empty until then.
	 */
	public String mStringOrederID = "";
	private IabHelper mHelper;
	public SharedPreferences mSharedPreferences;
	public SharedPreferences.Editor mEditor;
	public MyFragmentActivity mActivity;
	private MyApplication myApplication;
	/**
	 * Product id used to launch the purchase, to check the returned purchase and to find an owned
	 * one in the inventory.
	 */
	static final String ITEM_SKU = "pr_full_app_purchase";

	/**
	 * Main-thread disk reads, disk writes and network use, plus SQLite objects leaked without
	 * close, are only logged; no policy here stops the app.
	 */
	public void enableStrictMode() {
		StrictMode.ThreadPolicy.Builder threadPolicyBuilder =
				new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads()
						.detectDiskWrites()
						.detectNetwork()
						.penaltyLog();

		StrictMode.VmPolicy.Builder vmPolicyBuilder =
				new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects()
						.penaltyLog();

		StrictMode.setThreadPolicy(threadPolicyBuilder.build());
		StrictMode.setVmPolicy(vmPolicyBuilder.build());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the policies cover the rest of creation, including the
		// preference file access below.
		enableStrictMode();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_go_premium);

		myApplication = (MyApplication) getApplication();

		mActivity = this;
		mCommonMethod = new CommonMethod(mActivity);
		mSharedPreferences = mActivity.getSharedPreferences(getString(R.string.sp_file_name), MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mEditor.apply();

		getWidgetRefrence();
		registerOnClick();

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
		// Setup runs asynchronously; consumeItem is called only from this callback, so the
		// inventory query waits until setup has ended.
		mHelper.startSetup(new
									   IabHelper.OnIabSetupFinishedListener() {
										   public void onIabSetupFinished(IabResult result)
										   {

											   if (!result.isSuccess()) {
												   // setup failed; the inventory query still runs
											   }

											   consumeItem();

										   }
									   });
		// Hides the purchase button at once for users the application already marks as premium.
		if (mActivity.getMyApplication().getPremiumUser()) {
			mTextViewGoPremium.setVisibility(View.GONE);
		}

	}

	private void getWidgetRefrence() {
		mTextViewGoPremium = (TextView) findViewById(R.id.activity_go_premium_textview_go_premium);
		mImageViewBack = (ImageView) findViewById(R.id.activity_premium_user_imageview_back);

	}

	private void registerOnClick() {

		mTextViewGoPremium.setOnClickListener(this);
		mImageViewBack.setOnClickListener(this);

	}

	/**
	 * Field initializer, so the listener exists as soon as the activity is built; onClick hands it
	 * to launchPurchaseFlow.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// A failed result or a purchase of another SKU leaves all state untouched.
			if (result.isFailure() || (!purchase.getSku().equals(ITEM_SKU))) {
				// Oh noes, there was a problem.

			} else {
				//ORDER_ID
				mStringOrederID = purchase.getOrderId();

				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

				// The flag goes through the editor and is committed synchronously a few lines
				// below; in between, GONE is passed to setAddVisible to hide ads.
				mEditor.putBoolean(getString(R.string.sp_is_premium_user), true);
				mActivity.setAddVisible(View.GONE);

				mEditor.commit();

				mTextViewGoPremium.setVisibility(View.GONE);
				Toast.makeText(mActivity, getString(R.string.alt_ms_premium_user), Toast.LENGTH_LONG).show();

			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == this.mTextViewGoPremium) {

			// 10001 is the request code the helper sets on the purchase intent, and
			// onActivityResult must forward it back; mypurchasetoken is sent as the developer
			// payload.
			mHelper.launchPurchaseFlow(mActivity, ITEM_SKU, 10001,
					mPurchaseFinishedListener, "mypurchasetoken");

		} else if (v == this.mImageViewBack) {
			finish();
		}

	}

	/**
	 * Disposes the helper after the superclass teardown and drops the reference.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;

	}

	/**
	 * Forwarding is what lets a finished purchase flow reach mPurchaseFinishedListener; results
	 * the helper does not claim go to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after the query from consumeItem; a purchase of ITEM_SKU found in the inventory is
		// consumed, and a failed query does nothing.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {

			} else {
				if (inventory.getPurchase(ITEM_SKU) != null) {
					mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU), mConsumeFinishedListener);

				}
			}
		}
	};

	/**
	 * Both outcomes are ignored; the premium flag is set by the purchase listener, not here.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
				public void onConsumeFinished(Purchase purchase, IabResult result) {

					if (result.isSuccess()) {

					} else {

					}
				}
			};

	/**
	 * Starts the asynchronous owned-items query; called only from the setup-finished callback.
	 */
	public void consumeItem() {
		mHelper.queryInventoryAsync(mReceivedInventoryListener);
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

	/**
	 * Returns the application cached in onCreate; onCreate reads the premium state through it.
	 */
	@Override
	public MyApplication getMyApplication() {
		return myApplication;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
