/*
 * Shows the events stored for one date, taken from the fragment arguments, as a list under an
 * auto-cycling image slider, and lets the user open, add, rename or delete events. onCreateView
 * binds the views and listeners, then setData loads the date's events and all stored pictures from
 * the database, and setSlider builds slides from those pictures. Add, rename and delete write to
 * the database and then call setData again. mArrayListFilter, mStringEventID and mStringEventTitle
 * are shared between the list, the dialogs and insertData. onResume reloads everything, and onStop
 * pauses the slider.
 */
package pic.reminder.android.fragments;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.activities.PremiumUserActivity;
import pic.reminder.android.database.DataHolder;
import pic.reminder.android.database.MySQLiteHelper;
import pic.reminder.android.services.MyAlarmServices;
import pic.reminder.android.utilities.CommonMethod;
import pic.reminder.android.utilities.InterfaceDialogClickListener;

public class AddEventFragment extends Fragment implements android.view.View.OnClickListener {

	public MyFragmentActivity mActivity;
	public View rootView;
	private SliderLayout mDemoSlider;
	private TextView mTextViewDate;
	public CommonMethod mCommonMethod;
	/**
	 * mDataHolderEventPicList holds every stored picture row, not only this date's; setSlider
	 * reads it, so setData must run before setSlider.
	 */
	public DataHolder mDataHolderEventList, mDataHolderEventPicList;
	/**
	 * Rows of mDataHolderEventList; a list position is an index here for the adapter, the click
	 * handlers and both dialogs.
	 */
	private ArrayList<LinkedHashMap<String, String>> mArrayListFilter;
	private ListView mListViewEvents;
	private MySQLiteHelper mySQLiteHelper;
	public EventAdapter mEventAdapter;
	private ImageView mImageViewAddEvent;
	private Dialog mDialogDescription, mDialogMoreOption;
	/**
	 * mStringEventID and mStringEventTitle carry the chosen event from the dialogs to insertData;
	 * mStringDate is both shown and written as the event date.
	 */
	private String mStringEventID = "", mStringEventTitle = "", mStringDate = "";
	private DisplayImageOptions mDisplayImageOptions;
	private LinearLayout mLinearLayoutNoDataFound;

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		rootView = aInflater.inflate(R.layout.fragment_add_event, aContainer, false);
		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_add_event);
		mActivity.setBackButtonVisible(View.VISIBLE);
		mActivity.setAddVisible(View.VISIBLE);
		mCommonMethod = new CommonMethod(mActivity);
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_no_image).showImageOnFail(R.drawable.icon_no_image).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(20)).considerExifParams(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(0)).build();
		mySQLiteHelper = mActivity.getMyApplication().getDataBase();
		// The arguments must hold this key; setData later parses the value with the pattern
		// "dd/MM/yyyy".
		mStringDate = getArguments().getString(getString(R.string.bundle_date));
		getWidgetRefrence(rootView);
		registerOnClick();
		setData();
		setSlider();
		return rootView;
	}

	private void getWidgetRefrence(View aView) {
		mDemoSlider = (SliderLayout) aView.findViewById(R.id.slider);
		mTextViewDate = (TextView) aView.findViewById(R.id.fragment_add_event_textview_date);
		mListViewEvents = (ListView) aView.findViewById(R.id.fragment_add_event_listview_events);
		mImageViewAddEvent = (ImageView) aView.findViewById(R.id.fragment_add_event_imageview_add_event);
		mLinearLayoutNoDataFound = (LinearLayout) aView.findViewById(R.id.fragment_add_event_linear_nodata);
	}

	private void registerOnClick() {
		mImageViewAddEvent.setOnClickListener(this);

		// Returning true consumes the long press, so the plain item click below does not also
		// fire.
		mListViewEvents.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				showOptionDialog(aPosition);
				return true;
			}
		});
		mListViewEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {

				// The row id is read by position because the adapter's getItem returns null and
				// getItemId returns 0.
				mStringEventID = mArrayListFilter.get(aPosition).get(mySQLiteHelper.KEY_ROW_ID);
				EventDetailsFragment mFragDetails = new EventDetailsFragment();
				Bundle mBundle = new Bundle();
				mBundle.putString(getString(R.string.bundle_event_id), mStringEventID);
				mFragDetails.setArguments(mBundle);
				mActivity.replaceFragment(mFragDetails, true);

			}
		});
	}

	@Override
	public void onClick(View aView) {
		if (aView == mImageViewAddEvent) {
			// Counts only this date's events. With 2 events the dialog opens; with 3 or more it
			// opens only for premium users.
			if (mArrayListFilter.size() < 3) {
				showAddEvent(false, -1);
			} else {
				if (mActivity.getMyApplication().getPremiumUser()) {
					showAddEvent(false, -1);
				} else {
					// The delete-style confirm dialog is reused here; its positive callback opens
					// PremiumUserActivity.
					mActivity.getAppAlertDialog().showDeleteAlert(mActivity, getString(R.string.alt_msg_go_premium_user), new InterfaceDialogClickListener() {

						@Override
						public void onClick() {
							Intent mIntent = new Intent(mActivity, PremiumUserActivity.class);
							startActivity(mIntent);
						}
					});
				}
			}
		}

	}

	private void setSlider() {
		// The slides are built again on each call, so the earlier ones go first.
		mDemoSlider.removeAllSliders();
		// Fallback slides used when there are 3 or fewer stored pictures. HashMap iteration does
		// not follow key order, so slide order is not fixed.
		HashMap<String, Integer> HashMapBigImages = new HashMap<String, Integer>();
		HashMapBigImages.put("1", R.drawable.event_1);
		HashMapBigImages.put("2", R.drawable.event_2);
		HashMapBigImages.put("3", R.drawable.event_3);
		HashMapBigImages.put("4", R.drawable.event_4);
		HashMapBigImages.put("5", R.drawable.event_5);
		HashMapBigImages.put("6", R.drawable.event_6);

		mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
		mDemoSlider.setCustomAnimation(new DescriptionAnimation());
		mDemoSlider.setDuration(4000);
		mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		HashMap<String, String> HashMapUrl = new HashMap<String, String>();
		// Stored pictures are used only when there are more than 3. Indices run from 1, so row 0
		// is never shown. With 5 rows, [1,2,3,4] is shuffled and the second loop makes 4 slides.
		if (mDataHolderEventPicList.getRow().size() > 3) {
			ArrayList<Integer> mArrayListRand = new ArrayList<Integer>();
			for (int i = 1; i < mDataHolderEventPicList.getRow().size(); i++) {
				mArrayListRand.add(i);
			}
			Collections.shuffle(mArrayListRand);
			// Runs size-1 times, exactly the length of mArrayListRand, so every index is read
			// once.
			for (int i = 0; i < mDataHolderEventPicList.getRow().size() - 1; i++) {
				File mFile = new File(mDataHolderEventPicList.getRow().get(mArrayListRand.get(i)).get(mySQLiteHelper.KEY_PIC_PATH));
				HashMapUrl.put(String.valueOf(i), mFile.getAbsolutePath());
			}
			
			for (String name : HashMapUrl.keySet()) {
				TextSliderView textSliderView = new TextSliderView(mActivity);
				textSliderView.image(new File(HashMapUrl.get(name))).setScaleType(BaseSliderView.ScaleType.Fit);
				mDemoSlider.addSlider(textSliderView);
			}
		} else {
			for (String name : HashMapBigImages.keySet()) {
				TextSliderView textSliderView = new TextSliderView(mActivity);
				textSliderView.image(HashMapBigImages.get(name)).setScaleType(BaseSliderView.ScaleType.Fit);
				mDemoSlider.addSlider(textSliderView);
			}
		}
	}

	private void setData() {
		// Converts the stored "dd/MM/yyyy" date into the display format the application returns.
		mTextViewDate.setText(mCommonMethod.getDateInFormateReverse(mStringDate, "dd/MM/yyyy", mActivity.getMyApplication().setDateFormat()));
		
		// Each call queries again and replaces the list, so changes made by the dialogs show up.
		mDataHolderEventList = mySQLiteHelper.getEventListDateWise(mStringDate);
		mDataHolderEventPicList = mySQLiteHelper.getRemiderPicture();
		mArrayListFilter = mDataHolderEventList.getRow();
		// An empty result clears the adapter and shows the no-data layout instead of the list.
		if (mArrayListFilter.size() > 0) {
			mEventAdapter = new EventAdapter();
			mListViewEvents.setAdapter(mEventAdapter);
			mLinearLayoutNoDataFound.setVisibility(View.GONE);
		} else {
			mListViewEvents.setAdapter(null);
			mLinearLayoutNoDataFound.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads mArrayListFilter directly, so setData builds a new adapter whenever that list is
	 * replaced.
	 */
	public class EventAdapter extends BaseAdapter {

		/**
		 * Overwritten on each getView call; it only carries the current row's holder within that
		 * call.
		 */
		ViewHolder mViewHolder;

		@Override
		public int getCount() {
			return mArrayListFilter.size();
		}

		@Override
		public Object getItem(int aPosition) {
			return null;
		}

		@Override
		public long getItemId(int aPosition) {
			return 0;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			// A recycled row already has its holder in the tag, so inflating and view lookups
			// happen only for new rows.
			if (aConvertView == null) {
				aConvertView = mActivity.getLayoutInflater().inflate(R.layout.row_events, null);
				mViewHolder = new ViewHolder();
				mViewHolder.mTextViewName = (TextView) aConvertView.findViewById(R.id.row_events_textview_event_title);
				mViewHolder.mTextViewTotalPics = (TextView) aConvertView.findViewById(R.id.row_events_textview_event_total_picture);
				mViewHolder.mRoundedImageView = (RoundedImageView) aConvertView.findViewById(R.id.row_event_imageview_event_pic);
				aConvertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) aConvertView.getTag();
			}
			mViewHolder.mTextViewName.setText(mArrayListFilter.get(aPosition).get(mySQLiteHelper.KEY_EVETN_TITLE));
			// The "count" column must hold an integer, or parseInt throws. For example, 150 shows
			// "99+" and 42 shows "42".
			if(Integer.parseInt(mArrayListFilter.get(aPosition).get("count"))>99){
				mViewHolder.mTextViewTotalPics.setText("99+");
			}else{
				mViewHolder.mTextViewTotalPics.setText(mArrayListFilter.get(aPosition).get("count"));
			}
			String mPicPath = mArrayListFilter.get(aPosition).get(mySQLiteHelper.KEY_PIC_PATH);
			// Prefixing the stored path makes a file URI for Picasso; a missing file shows
			// icon_no_image.
			Picasso.with(mActivity).load("file:///" + mPicPath).placeholder(R.drawable.icon_no_image).error(R.drawable.icon_no_image).into(mViewHolder.mRoundedImageView);
			return aConvertView;
		}
	}

	public class ViewHolder {
		TextView mTextViewName, mTextViewTotalPics;
		RoundedImageView mRoundedImageView;
	}
	
	/**
	 * Add calls pass false with position -1; the position is only read when aIsEdit is true.
	 */
	private void showAddEvent(final boolean aIsEdit, final int aPosition) {
		mDialogDescription = new Dialog(mActivity, R.style.PauseDialog);
		mDialogDescription.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogDescription.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialogDescription.setContentView(R.layout.dialog_add_event);
		mDialogDescription.setCancelable(true);
		mDialogDescription.show();

		final EditText mEditTextDescription = (EditText) mDialogDescription.findViewById(R.id.dialog_add_event_edittext_desc);
		TextView mTextViewOk = (TextView) mDialogDescription.findViewById(R.id.dialog_add_event_textview_ok);
		TextView mTextViewCancel = (TextView) mDialogDescription.findViewById(R.id.dialog_add_event_textview_cancel);

		if (aIsEdit) {
			// Editing fills in the current title and moves the cursor to its end; the row id stays
			// in the field for insertData.
			mStringEventID = mArrayListFilter.get(aPosition).get(mySQLiteHelper.KEY_ROW_ID);
			mStringEventTitle = mArrayListFilter.get(aPosition).get(mySQLiteHelper.KEY_EVETN_TITLE);
			mEditTextDescription.setText(mStringEventTitle);
			mEditTextDescription.setSelection(mStringEventTitle.length());
		}
		mTextViewOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aV) {
				// The title is trimmed, so whitespace-only input is rejected and the dialog stays
				// open.
				mStringEventTitle = mEditTextDescription.getText().toString().trim();
				if (mStringEventTitle.length() > 0) {
					// insertData reads mStringEventTitle and mStringEventID from the fields, so
					// they must be set before this call.
					insertData(aIsEdit);
					mDialogDescription.dismiss();
				} else {
					mActivity.getAppAlertDialog().showDialog(getString(R.string.validation_enter_title), false);
				}
			}
		});
		mTextViewCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aV) {
				mDialogDescription.dismiss();
			}
		});

	}
	
	/**
	 * Builds a full new row. The event time in milliseconds and the created date both get the
	 * current time, and the flags start as "FALSE".
	 */
	public void insertData(boolean aIsEdit) {
		ContentValues values = new ContentValues();
		values.put(mySQLiteHelper.KEY_EVETN_TITLE, mStringEventTitle);
		values.put(mySQLiteHelper.KEY_EVETN_DESC, "");
		values.put(mySQLiteHelper.KEY_EVENT_DATE, mStringDate);
		values.put(mySQLiteHelper.KEY_EVENT_TIME, "");
		values.put(mySQLiteHelper.KEY_EVENT_MILISECOND, System.currentTimeMillis());
		values.put(mySQLiteHelper.KEY_IS_MISSED, "FALSE");
		values.put(mySQLiteHelper.KEY_IS_DELETE, "FALSE");
		values.put(mySQLiteHelper.KEY_IS_UPDATE, "FALSE");
		values.put(mySQLiteHelper.KEY_IS_COMPLETED, "FALSE");
		values.put(mySQLiteHelper.KEY_CREATED_DATE, System.currentTimeMillis());

		if (aIsEdit) {
			// On edit only the title changes.
			values = new ContentValues();
			values.put(mySQLiteHelper.KEY_EVETN_TITLE, mStringEventTitle);
			// Matches the row whose id equals the mStringEventID set when the edit dialog opened.
			mySQLiteHelper.updateRecord(mySQLiteHelper.TABLE_EVENT_REMINDER, values, mySQLiteHelper.KEY_ROW_ID + " = ?", new String[] { String.valueOf(mStringEventID) });
		} else {
			mySQLiteHelper.addRowIntoTable(mySQLiteHelper.TABLE_EVENT_REMINDER, values);
		}
		// Reloads the list only; the slider is rebuilt in onResume.
		setData();

	}
	
	
	/**
	 * pos is captured when the dialog opens and is later used to index mArrayListFilter for edit
	 * and delete.
	 */
	private void showOptionDialog(final int pos) {

		mDialogMoreOption = new Dialog(mActivity, R.style.PauseDialog);
		mDialogMoreOption.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogMoreOption.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialogMoreOption.setContentView(R.layout.dialog_option);
		mDialogMoreOption.setCancelable(true);
		mDialogMoreOption.show();
		TextView mTextViewEdit = (TextView) mDialogMoreOption.findViewById(R.id.dialog_option_textview_edit);
		TextView mTextViewDelete = (TextView) mDialogMoreOption.findViewById(R.id.dialog_option_textview_delete);
		TextView mTextViewCancel = (TextView) mDialogMoreOption.findViewById(R.id.dialog_option_textview_cancel);

		mTextViewEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddEvent(true, pos);
				mDialogMoreOption.dismiss();
			}
		});

		mTextViewDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The options dialog closes before the confirm alert opens, so only one dialog is
				// shown at a time.
				mDialogMoreOption.dismiss();
				mActivity.getAppAlertDialog().showDeleteAlert(mActivity, mActivity.getString(R.string.alt_msg_delete), new InterfaceDialogClickListener() {

					@Override
					public void onClick() {
						// This local variable hides the field, so mStringEventID keeps its earlier
						// value.
						String mStringEventID = mArrayListFilter.get(pos).get(mySQLiteHelper.KEY_ROW_ID);
						mySQLiteHelper.deleteRowFromTable(mySQLiteHelper.TABLE_EVENT_REMINDER, mySQLiteHelper.KEY_ROW_ID, mStringEventID);
						// The picture rows are read from the picture table, so they are still
						// there after the event row is gone.
						DataHolder mDataHolderEventPic = mySQLiteHelper.getEventPicture(mStringEventID);
						for (int i = 0; i < mDataHolderEventPic.getRow().size(); i++) {
							mCommonMethod.deleteRecursive(new File(mDataHolderEventPic.getRow().get(i).get(mySQLiteHelper.KEY_PIC_PATH)));
						}
						// Picture rows are removed only after their files, because the loop above
						// needs their paths.
						mySQLiteHelper.deleteRowFromTable(mySQLiteHelper.TABLE_EVENT_PIC, mySQLiteHelper.KEY_EVENT_ID, mStringEventID);
						Intent mIntentAlarm = new Intent(mActivity, MyAlarmServices.class);
						// The request code is the numeric event id, so this yields a PendingIntent
						// matching one made for MyAlarmServices with the same code; cancelling it
						// removes that pending alarm. parseInt needs the id to be numeric.
						PendingIntent mPendingIntentNew = PendingIntent.getService(mActivity, Integer.parseInt(mStringEventID), mIntentAlarm, 0);
						mPendingIntentNew.cancel();
						setData();
					}
				});
			}
		});
		mTextViewCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogMoreOption.dismiss();
			}
		});
	}

	@Override
	public void onResume() {

		// Reloads after returning from the details or premium screen. On first display this
		// repeats the setData and setSlider work done in onCreateView.
		setData();
		setSlider();
		// Started again, as onStop stops it.
		mDemoSlider.startAutoCycle();
		super.onResume();
	}

	@Override
	public void onStop() {
		// Stops auto-cycling while the fragment is not visible.
		mDemoSlider.stopAutoCycle();
		super.onStop();
	}

}
