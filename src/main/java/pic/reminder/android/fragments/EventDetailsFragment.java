/*
 * Shows one reminder event's title, date, time and pictures, and lets the user edit its
 * description, open a time picker, flag a picture as reminder or default, delete pictures, and add
 * new ones from the gallery or camera. setData reloads the event row and its picture rows from the
 * SQLite helper and rebuilds the grid, and each database write made in this class is followed by a
 * call to setData. Adding a picture is a chain: showProfilePicImageDialgo picks a file name,
 * onActivityResult starts BackProcess to load and resize a bitmap, its onPostExecute opens the
 * crop dialog, and Done runs BackProcess again to save the crop before insertEventPicture stores
 * the row. The steps of that chain pass mBitmap, mStringProfilePicName, mIntentData and
 * mStringProfilePicturePath through fields, so they are expected to run in this order. A broadcast
 * receiver, registered in onCreateView and unregistered in onDestroy, highlights the reminder
 * icon.
 */
package pic.reminder.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.activities.PremiumUserActivity;
import pic.reminder.android.database.DataHolder;
import pic.reminder.android.database.MySQLiteHelper;
import pic.reminder.android.utilities.CommonMethod;
import pic.reminder.android.utilities.CustomTimePickerFragment;
import pic.reminder.android.utilities.InterfaceDialogClickListener;
import pic.reminder.android.utilities.StaticData;
import pic.reminder.android.views.TransparentProgressDialog;
import com.edmodo.cropper.CropImageView;

public class EventDetailsFragment extends Fragment implements OnClickListener {

    /**
     * Layout inflated in onCreateView and returned to the fragment framework.
     */
    public View rootView;
    public MyFragmentActivity mActivity;
    /**
     * Query results filled by setData; only the first row of the event list is read, while every
     * row of the picture list feeds the grid.
     */
    public DataHolder mDataHolderEventList, mDataHolderEventPicList;
    public EventPictureAdapter mEventPictureAdapter;
    /**
     * Row id of the event, taken from the fragment arguments; it keys the event and picture
     * queries, the update's where clause and new picture rows.
     */
    public String mStringEventID = "";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * gallery result from a camera result.
     */
    protected final int CAMERA_REQUEST = 111, GALLERY_PICTURE = 222;
    private GridView mGridViewEventPicture;
    private TextView mTextViewTitle, mTextViewDate, mTextViewTime;
    private ImageView mImageViewSetReminder, mImageViewDescription, mImageViewPicImage;
    /**
     * Picture rows of the current event; its size drives the five-picture limit and the grid
     * count, and its positions are the ones the long-press options and preview use.
     */
    private ArrayList<LinkedHashMap<String, String>> mArrayListFilter;
    private MySQLiteHelper mySQLiteHelper;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * The picture name is set per add attempt to the current millisecond count plus ".png"; the
     * path is only set once the cropped image has been saved.
     */
    private String mStringProfilePicturePath = "", mStringProfilePicName = "", mStringEventTitle = "", mStringEventDescription = "", mStringDate = "", mStringTime = "";
    private ImageView mImageViewNoImages;
    private Dialog mDialogDescription, mDialogMoreOption, mDialogAddImage;
    private Bitmap mBitmap;
    private CommonMethod mCommonMethod;
    /**
     * Result Intent from the gallery, kept so the background task can read its content Uri.
     */
    private Intent mIntentData;
    /**
     * Mode tags passed to BackProcess.execute; doInBackground and onPostExecute compare against
     * them, ignoring case, to pick their branch.
     */
    private String mMethodPicFromGallery = "PicFromGallery", mMethodTakePhoto = "TakePhoto", mMethodSetData = "SetData";
    private BackProcess mBackProcess;
    private TransparentProgressDialog mTransparentProgressDialog;
    /**
     * Only switches the reminder icon to its highlighted image when the StaticData broadcast
     * arrives; it does not reload the event data.
     */
    private BroadcastReceiver mBroadcastReceiverChangeIcon = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mImageViewSetReminder.setImageResource(R.drawable.icon_reminder_hover);
        }
    };

    /**
     * Views are looked up before listeners are set and setData runs, because both use the view
     * fields; the event id is read first because setData queries with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_details, container, false);

        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_event_details);
        mActivity.setBackButtonVisible(View.VISIBLE);
        mActivity.setAddVisible(View.VISIBLE);

        // The header add button applies the same picture limit as the in-layout add buttons
        // handled in onClick.
        mActivity.onAddPicture(View.VISIBLE, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-premium users may add up to 5 pictures per event
                if (mArrayListFilter.size() < 5) {
                    showProfilePicImageDialgo();
                } else {
                    if (mActivity.getMyApplication().getPremiumUser()) {
                        showProfilePicImageDialgo();
                    } else {
                        mActivity.getAppAlertDialog().showDeleteAlert(mActivity, getString(R.string.alt_msg_go_premium_user), new InterfaceDialogClickListener() {
                            @Override
                            public void onClick() {
                                Intent i = new Intent(mActivity, PremiumUserActivity.class);
                                startActivity(i);
                            }
                        });
                    }
                }
            }
        });
        // Missing or failing images show icon_no_image; images are cached in memory, scaled
        // exactly to the view and rotated by their EXIF data.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_no_image).showImageOnFail(R.drawable.icon_no_image).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(20)).considerExifParams(true)
                .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(0)).build();

        mTransparentProgressDialog = new TransparentProgressDialog(mActivity);
        // The caller must put the event id in the arguments under the bundle_event_id key.
        mStringEventID = getArguments().getString(getString(R.string.bundle_event_id));
        mySQLiteHelper = mActivity.getMyApplication().getDataBase();
        mCommonMethod = new CommonMethod(mActivity);
        getWidgetRefrence(rootView);
        registerOnClick();
        setData();
        // Registered on the activity rather than the fragment, so onDestroy has to unregister it
        // from the same activity.
        mActivity.registerReceiver(mBroadcastReceiverChangeIcon, new IntentFilter(StaticData.COMPLETE_ACTION_BRODCAST));
        return rootView;
    }

    private void getWidgetRefrence(View v) {
        mGridViewEventPicture = (GridView) v.findViewById(R.id.fragment_event_details_gridview_event_picture);
        mTextViewTitle = (TextView) v.findViewById(R.id.fragment_event_details_textview_title);
        mTextViewDate = (TextView) v.findViewById(R.id.fragment_event_details_textview_date);
        mTextViewTime = (TextView) v.findViewById(R.id.fragment_event_details_textview_time);
        mImageViewSetReminder = (ImageView) v.findViewById(R.id.fragment_event_details_imageview_reminder);
        mImageViewDescription = (ImageView) v.findViewById(R.id.fragment_event_details_imageview_decription);
        mImageViewPicImage = (ImageView) v.findViewById(R.id.fragment_event_details_imageview_add_picture);
        mImageViewNoImages = (ImageView) v.findViewById(R.id.fragment_event_details_imageview_no_image);
    }

    private void registerOnClick() {
        mImageViewSetReminder.setOnClickListener(this);
        mImageViewDescription.setOnClickListener(this);
        mImageViewPicImage.setOnClickListener(this);
        mImageViewNoImages.setOnClickListener(this);

        // Tapping a picture hides the header add button and opens the preview with the event id
        // and the tapped grid position, which indexes the same ordered picture list.
        mGridViewEventPicture.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mActivity.onAddPicture(View.INVISIBLE, null);
                EventDetailPreviewFragment eventDetailPreviewFragment = new EventDetailPreviewFragment();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.bundle_event_id), mStringEventID);
                bundle.putInt(getString(R.string.bundle_position), position);
                eventDetailPreviewFragment.setArguments(bundle);
                mActivity.replaceFragment(eventDetailPreviewFragment, true);
            }
        });

        // Returning true consumes the long press, so the item click handler that opens the preview
        // does not also fire.
        mGridViewEventPicture.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showOptionDialog(position);
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are dispatched by identity against the stored widget fields.
        if (view == mImageViewDescription) {
            showAddDescription();
        } else if (view == mImageViewPicImage) {
            // Up to four pictures the chooser opens for anyone; with five or more only a premium
            // user gets it. For example, with 5 pictures a non-premium user sees the go-premium
            // alert.
            if (mArrayListFilter.size() < 5) {
                showProfilePicImageDialgo();
            } else {
                if (mActivity.getMyApplication().getPremiumUser()) {
                    showProfilePicImageDialgo();
                } else {
                    // The delete-style alert is reused as a confirmation; confirming opens
                    // PremiumUserActivity.
                    mActivity.getAppAlertDialog().showDeleteAlert(mActivity, getString(R.string.alt_msg_go_premium_user), new InterfaceDialogClickListener() {
                        @Override
                        public void onClick() {
                            Intent i = new Intent(mActivity, PremiumUserActivity.class);
                            startActivity(i);
                        }
                    });
                }
            }

        } else if (view == mImageViewSetReminder) {
            // The time picker gets the time TextView and event id; updateEventData later reads the
            // time back from that TextView.
            new CustomTimePickerFragment(mTextViewTime, mStringEventID, mActivity);
        } else if (view == mImageViewNoImages) {
            // The empty-state image is only visible when there are no pictures, so in practice the
            // size is 0 here and the chooser opens directly.
            if (mArrayListFilter.size() < 5) {
                showProfilePicImageDialgo();
            } else {
                if (mActivity.getMyApplication().getPremiumUser()) {
                    showProfilePicImageDialgo();
                } else {
                    mActivity.getAppAlertDialog().showDeleteAlert(mActivity, getString(R.string.alt_msg_go_premium_user), new InterfaceDialogClickListener() {
                        @Override
                        public void onClick() {
                            Intent i = new Intent(mActivity, PremiumUserActivity.class);
                            startActivity(i);
                        }
                    });
                }
            }

        }

    }

    /**
     * Re-queries the database and replaces mArrayListFilter with a fresh list, so positions used
     * afterwards refer to the latest load.
     */
    private void setData() {
        mDataHolderEventList = mySQLiteHelper.getEventDetails(mStringEventID);
        mDataHolderEventPicList = mySQLiteHelper.getEventPicture(mStringEventID);
        mArrayListFilter = mDataHolderEventPicList.getRow();

        // Reads row 0 directly, so the event query is expected to return at least one row for this
        // id.
        mStringEventTitle = mDataHolderEventList.getRow().get(0).get(mySQLiteHelper.KEY_EVETN_TITLE);
        mStringDate = mDataHolderEventList.getRow().get(0).get(mySQLiteHelper.KEY_EVENT_DATE);
        mStringEventDescription = mDataHolderEventList.getRow().get(0).get(mySQLiteHelper.KEY_EVETN_DESC);
        mStringTime = mDataHolderEventList.getRow().get(0).get(mySQLiteHelper.KEY_EVENT_TIME);

        // The stored date is in dd/MM/yyyy and is converted to the display format chosen in the
        // application.
        mTextViewDate.setText(mCommonMethod.getDateInFormateReverse(mStringDate, "dd/MM/yyyy", mActivity.getMyApplication().setDateFormat()));
        mTextViewTitle.setText(mStringEventTitle);
        mTextViewTime.setText(mStringTime);

        // A new adapter is built on every reload; with no pictures the grid is hidden and the
        // tappable placeholder image is shown instead.
        if (mArrayListFilter.size() > 0) {
            mEventPictureAdapter = new EventPictureAdapter();
            mGridViewEventPicture.setAdapter(mEventPictureAdapter);
            mImageViewNoImages.setVisibility(View.GONE);
            mGridViewEventPicture.setVisibility(View.VISIBLE);
        } else {
            mImageViewNoImages.setVisibility(View.VISIBLE);
            mGridViewEventPicture.setVisibility(View.GONE);
        }

        // The description icon reflects whether any description text is stored.
        if (mStringEventDescription.length() > 0) {
            mImageViewDescription.setImageResource(R.drawable.icon_desc_hover);
        } else {
            mImageViewDescription.setImageResource(R.drawable.icon_desc);
        }
        // The reminder icon is only ever switched to its highlighted image here; an empty time
        // leaves it as it was.
        if (mStringTime.length() > 0) {
            mImageViewSetReminder.setImageResource(R.drawable.icon_reminder_hover);
        }
    }

    /**
     * Opens a dialog prefilled with the current description with the cursor at its end; Ok saves,
     * Cancel discards.
     */
    private void showAddDescription() {
        mDialogDescription = new Dialog(mActivity, R.style.PauseDialog);
        mDialogDescription.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogDescription.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogDescription.setContentView(R.layout.dialog_add_description);
        mDialogDescription.setCancelable(true);
        mDialogDescription.show();

        final EditText mEditTextDescription = (EditText) mDialogDescription.findViewById(R.id.dialog_add_description_edittext_desc);
        TextView mTextViewOk = (TextView) mDialogDescription.findViewById(R.id.dialog_add_description_textview_ok);
        TextView mTextViewCancel = (TextView) mDialogDescription.findViewById(R.id.dialog_add_description_textview_cancel);

        mEditTextDescription.setText(mStringEventDescription);
        mEditTextDescription.setSelection(mStringEventDescription.length());

        mTextViewOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed text replaces the stored description, and updateEventData writes the
                // whole event row and reloads.
                mStringEventDescription = mEditTextDescription.getText().toString().trim();
                updateEventData();
                mDialogDescription.dismiss();
            }
        });
        mTextViewCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogDescription.dismiss();
            }
        });

    }

    /**
     * pos is a grid position captured when the dialog opens and is read from mArrayListFilter when
     * an option is chosen.
     */
    private void showOptionDialog(final int pos) {

        mDialogMoreOption = new Dialog(mActivity, R.style.PauseDialog);
        mDialogMoreOption.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogMoreOption.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogMoreOption.setContentView(R.layout.dialog_picture_option);
        mDialogMoreOption.setCancelable(true);
        mDialogMoreOption.show();

        final TextView mTextViewSetReminder, mTextViewSetDefault, mTextViewDelete, mTextViewCancel;
        final RelativeLayout layout;

        mTextViewSetReminder = (TextView) mDialogMoreOption.findViewById(R.id.dialog_option_textview_set_reminders_pic);
        mTextViewSetDefault = (TextView) mDialogMoreOption.findViewById(R.id.dialog_option_textview_set_default_pic);
        mTextViewDelete = (TextView) mDialogMoreOption.findViewById(R.id.dialog_option_textview_delete);
        mTextViewCancel = (TextView) mDialogMoreOption.findViewById(R.id.dialog_option_textview_cancel);
        layout = (RelativeLayout) mDialogMoreOption.findViewById(R.id.dialog_option_view_edit);

        mTextViewSetReminder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Makes the reminder flag exclusive: every listed picture is set to FALSE, then
                // the chosen one to TRUE. With 3 pictures and pos 2, rows 0, 1 and 2 become FALSE
                // and row 2 then TRUE.
                for (int i = 0; i < mArrayListFilter.size(); i++) {
                    mySQLiteHelper.setRemiderPic(mArrayListFilter.get(i).get(mySQLiteHelper.KEY_ROW_ID), "FALSE");
                }
                mySQLiteHelper.setRemiderPic(mArrayListFilter.get(pos).get(mySQLiteHelper.KEY_ROW_ID), "TRUE");
                mDialogMoreOption.dismiss();
                setData();
            }
        });

        // Same exclusive pattern as the reminder option, applied to the default-picture flag.
        mTextViewSetDefault.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < mArrayListFilter.size(); i++) {
                    mySQLiteHelper.setDefaultPic(mArrayListFilter.get(i).get(mySQLiteHelper.KEY_ROW_ID), "FALSE");
                }
                mySQLiteHelper.setDefaultPic(mArrayListFilter.get(pos).get(mySQLiteHelper.KEY_ROW_ID), "TRUE");
                mDialogMoreOption.dismiss();
                setData();
            }
        });

        // The options dialog closes before the confirmation appears; confirming removes the
        // picture row by its row id and then the file at its stored path.
        mTextViewDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogMoreOption.dismiss();
                mActivity.getAppAlertDialog().showDeleteAlert(mActivity, mActivity.getString(R.string.alt_msg_delete), new InterfaceDialogClickListener() {
                    @Override
                    public void onClick() {
                        // The id and path are read from the list before setData replaces it, so
                        // pos still points at the picture that was long-pressed.
                        String mStringPicID = mArrayListFilter.get(pos).get(mySQLiteHelper.KEY_ROW_ID);
                        mySQLiteHelper.deleteRowFromTable(mySQLiteHelper.TABLE_EVENT_PIC, mySQLiteHelper.KEY_ROW_ID, mStringPicID);
                        mCommonMethod.deleteRecursive(new File(mArrayListFilter.get(pos).get(mySQLiteHelper.KEY_PIC_PATH)));
                        setData();
                    }
                });

            }
        });

        mTextViewCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogMoreOption.dismiss();
            }
        });
    }

    /**
     * Grid adapter over mArrayListFilter; it reads the field directly, so its count follows
     * whatever list setData last stored.
     */
    public class EventPictureAdapter extends BaseAdapter {
        ViewHolder mViewHolder;

        @Override
        public int getCount() {
            return mArrayListFilter.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles rows through a ViewHolder kept in the view tag, inflating the row layout only
         * when no recycled view is passed in.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.row_event_details, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mImageViewEventPic = (RoundedImageView) view.findViewById(R.id.row_event_details_imageview_event_pic);
                view.setTag(mViewHolder);

            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            try {
                // The stored path is prefixed with the file scheme so the image loader reads it
                // from local storage; load errors are printed and the row is still returned.
                ImageLoader.getInstance().displayImage("file:///" + mArrayListFilter.get(position).get(mySQLiteHelper.KEY_PIC_PATH), mViewHolder.mImageViewEventPic, mDisplayImageOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Border color precedence: a default picture gets tab_hover even if it is also the
            // reminder picture, a reminder-only picture gets dark_yellow, any other gets app_bg.
            if (mArrayListFilter.get(position).get(mySQLiteHelper.KEY_IS_DEFAULT_PIC).equalsIgnoreCase("TRUE")) {
                mViewHolder.mImageViewEventPic.setBorderColor(ContextCompat.getColor(mActivity, R.color.tab_hover));
            } else if (mArrayListFilter.get(position).get(mySQLiteHelper.KEY_IS_REMINDER_PIC).equalsIgnoreCase("TRUE")) {
                mViewHolder.mImageViewEventPic.setBorderColor(ContextCompat.getColor(mActivity, R.color.dark_yellow));
            } else {
                mViewHolder.mImageViewEventPic.setBorderColor(ContextCompat.getColor(mActivity, R.color.app_bg));
            }

            return view;
        }

    }

    /**
     * Holds the row's image view so getView can reach it from a recycled view without another
     * lookup.
     */
    public class ViewHolder {
        RoundedImageView mImageViewEventPic;
    }

    /**
     * Rewrites every column of the event row: the time comes from the TextView, the event
     * milliseconds and created date are set to now, and the missed, delete, update and completed
     * flags are reset to FALSE.
     */
    public void updateEventData() {
        mStringTime = mTextViewTime.getText().toString().trim();
        ContentValues mValues = new ContentValues();
        mValues.put(mySQLiteHelper.KEY_EVETN_TITLE, mStringEventTitle);
        mValues.put(mySQLiteHelper.KEY_EVETN_DESC, mStringEventDescription);
        mValues.put(mySQLiteHelper.KEY_EVENT_DATE, mStringDate);
        mValues.put(mySQLiteHelper.KEY_EVENT_TIME, mStringTime);
        mValues.put(mySQLiteHelper.KEY_EVENT_MILISECOND, System.currentTimeMillis());
        mValues.put(mySQLiteHelper.KEY_IS_MISSED, "FALSE");
        mValues.put(mySQLiteHelper.KEY_IS_DELETE, "FALSE");
        mValues.put(mySQLiteHelper.KEY_IS_UPDATE, "FALSE");
        mValues.put(mySQLiteHelper.KEY_IS_COMPLETED, "FALSE");
        mValues.put(mySQLiteHelper.KEY_CREATED_DATE, System.currentTimeMillis());
        // Only the row whose id equals mStringEventID is updated; setData then reloads the screen
        // from the stored values.
        mySQLiteHelper.updateRecord(mySQLiteHelper.TABLE_EVENT_REMINDER, mValues, mySQLiteHelper.KEY_ROW_ID + " = ?", new String[] { String.valueOf(mStringEventID) });
        setData();
    }

    /**
     * Stores the picture named and saved by the add flow; mStringProfilePicturePath must already
     * be set by the SetData task. New pictures start as neither default nor reminder.
     */
    public void insertEventPicture() {
        ContentValues mValues = new ContentValues();
        mValues.put(mySQLiteHelper.KEY_EVENT_ID, mStringEventID);
        mValues.put(mySQLiteHelper.KEY_PIC_TITLE, mStringProfilePicName);
        mValues.put(mySQLiteHelper.KEY_PIC_DES, "");
        mValues.put(mySQLiteHelper.KEY_PIC_PATH, mStringProfilePicturePath);
        mValues.put(mySQLiteHelper.KEY_IS_REMINDER_PIC, "FALSE");
        mValues.put(mySQLiteHelper.KEY_IS_DEFAULT_PIC, "FALSE");
        mValues.put(mySQLiteHelper.KEY_IS_DELETE, "FALSE");
        mValues.put(mySQLiteHelper.KEY_IS_UPDATE, "FALSE");
        mValues.put(mySQLiteHelper.KEY_IS_COMPLETED, "FALSE");
        mValues.put(mySQLiteHelper.KEY_CREATED_DATE, System.currentTimeMillis());
        mySQLiteHelper.addRowIntoTable(mySQLiteHelper.TABLE_EVENT_PIC, mValues);
        setData();
    }

    /**
     * Does nothing unless the permission check passes; otherwise it picks a new file name for this
     * add attempt and offers camera or gallery.
     */
    private void showProfilePicImageDialgo() {
        String mStringFileName = "";
        if (mCommonMethod.checkPermission(mActivity)) {
            mStringFileName = String.valueOf(System.currentTimeMillis()) + ".png";
            mStringProfilePicName = mStringFileName;

            final Dialog mDialogCommon = new Dialog(mActivity, R.style.PauseDialog);
            mDialogCommon.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialogCommon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialogCommon.setContentView(R.layout.dialog_add_image);
            mDialogCommon.setCancelable(true);
            mDialogCommon.show();

            TextView mTextViewCamera, mTextViewGallary;
            mTextViewCamera = (TextView) mDialogCommon.findViewById(R.id.dialog_add_image_imageview_camera);
            mTextViewGallary = (TextView) mDialogCommon.findViewById(R.id.dialog_add_image_imageview_gallery);

            // Gallery path: asks any app for image content; the result arrives in onActivityResult
            // under GALLERY_PICTURE.
            mTextViewGallary.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialogCommon.dismiss();
                    Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT, null);
                    pickPhoto.setType("image/*");
                    pickPhoto.putExtra("return-data", true);
                    startActivityForResult(pickPhoto, GALLERY_PICTURE);

                }
            });
            // Camera path: the camera writes straight to the event picture folder under the chosen
            // name, which the TakePhoto task then reads back from the same path.
            mTextViewCamera.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialogCommon.dismiss();
                    File file = new File(mCommonMethod.getImageDirectory(getString(R.string.folder_event_pic)) + "/" + mStringProfilePicName);
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST);

                }
            });
        }
    }

    /**
     * Shows mBitmap full screen in the crop view; Rotate turns it 90 degrees per tap, and Done
     * hands the cropped bitmap to the SetData task.
     */
    public void showImageDisplayDialog() {

        mDialogAddImage = new Dialog(mActivity, R.style.PauseDialog);
        mDialogAddImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogAddImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogAddImage.setContentView(R.layout.view_image);
        mDialogAddImage.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final CropImageView mImageViewRotate;
        TextView mTextViewDone, mTextViewRotate;
        mImageViewRotate = (CropImageView) mDialogAddImage.findViewById(R.id.view_image_imageview_image);
        mTextViewDone = (TextView) mDialogAddImage.findViewById(R.id.view_image_textview_done);
        mTextViewRotate = (TextView) mDialogAddImage.findViewById(R.id.view_image_textview_rotate);

        // mBitmap is non-null here because onPostExecute only opens this dialog when loading
        // succeeded.
        mImageViewRotate.setImageBitmap(mBitmap);

        mTextViewDone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogAddImage.dismiss();
                try {
                    // The cropped result replaces mBitmap, so the SetData task saves the crop
                    // rather than the full loaded image.
                    mBitmap = mImageViewRotate.getCroppedImage();
                    mBackProcess = new BackProcess();
                    mBackProcess.execute(mMethodSetData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mTextViewRotate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mImageViewRotate.rotateImage(90);
            }
        });
        mDialogAddImage.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        super.onActivityResult(requestCode, resultCode, mIntent);

        // The gallery result Intent is stored before the task starts because doInBackground reads
        // its data Uri; a null Intent starts nothing.
        if (requestCode == GALLERY_PICTURE) {
            try {
                mIntentData = mIntent;
                if (resultCode == Activity.RESULT_OK) {
                    if (mIntent != null) {
                        try {
                            mBackProcess = new BackProcess();
                            mBackProcess.execute(mMethodPicFromGallery);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled pick shows a toast; other result codes are ignored.
                    Toast.makeText(getActivity(), getString(R.string.lbl_cancelled), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == CAMERA_REQUEST) {

            // The camera result needs no Intent data, since the photo was written to the file
            // chosen in showProfilePicImageDialgo.
            if (resultCode == Activity.RESULT_OK) {
                mBackProcess = new BackProcess();
                mBackProcess.execute(mMethodTakePhoto);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), getString(R.string.lbl_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs one of three modes off the UI thread with a progress dialog: load a gallery image, load
     * a camera photo, or save the cropped image.
     */
    public class BackProcess extends AsyncTask<String, Void, String> {
        String mCurrentMethod = "";

        @Override
        protected void onPreExecute() {
            // Shown before the work starts and cancelled first thing in onPostExecute, whichever
            // mode ran.
            mTransparentProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The mode is kept in a field so onPostExecute, which gets no parameters from execute,
            // can branch the same way.
            mCurrentMethod = params[0];
            if (mCurrentMethod.equalsIgnoreCase(mMethodPicFromGallery)) {
                try {
                    // Loads the picked image through the content resolver, shrinks it, and writes
                    // a copy under this attempt's file name.
                    mBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mIntentData.getData());
                    mBitmap = mCommonMethod.resizeBitmap(mBitmap);
                    if (mBitmap != null) {
                        mCommonMethod.getImageDirectory(getString(R.string.folder_event_pic));
                        mCommonMethod.copyImageFile(mCommonMethod.getImageDirectory(getString(R.string.folder_event_pic)) + "/" + mStringProfilePicName, mBitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // No bitmap of an earlier pick is left for the crop dialog.
                    mBitmap = null;
                }
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodTakePhoto)) {
                // Decodes the file the camera wrote and shrinks it; if mBitmap ends up null,
                // onPostExecute shows the validation failure dialog instead of the crop view.
                File f = new File(mCommonMethod.getImageDirectory(getString(R.string.folder_event_pic)) + "/" + mStringProfilePicName);
                mBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                mBitmap = mCommonMethod.resizeBitmap(mBitmap);
            } else if (mCurrentMethod.equalsIgnoreCase(mMethodSetData)) {
                // Writes the cropped bitmap under the same file name, replacing any copy saved
                // while loading, and records the full path for insertEventPicture.
                mCommonMethod.copyImageFile(mCommonMethod.getImageDirectory(getString(R.string.folder_event_pic)) + "/" + mStringProfilePicName, mBitmap);
                mStringProfilePicturePath = mCommonMethod.getImageDirectory(getString(R.string.folder_event_pic)) + "/" + mStringProfilePicName;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it can open dialogs and touch the database-backed views.
            mTransparentProgressDialog.cancel();
            try {
                // Both load modes lead to the crop dialog on success; the save mode finishes the
                // chain by inserting the picture row and reloading.
                if (mCurrentMethod.equalsIgnoreCase(mMethodPicFromGallery) || mCurrentMethod.equalsIgnoreCase(mMethodTakePhoto)) {
                    if (mBitmap != null)
                        showImageDisplayDialog();
                    else
                        mActivity.getAppAlertDialog().showDialog(getString(R.string.validation_failed), false);
                } else if (mCurrentMethod.equalsIgnoreCase(mMethodSetData)) {
                    insertEventPicture();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Hides the header add button set up in onCreateView and unregisters the icon receiver from
     * the activity it was registered on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.onAddPicture(View.INVISIBLE, null);
        mActivity.unregisterReceiver(mBroadcastReceiverChangeIcon);
    }
}
