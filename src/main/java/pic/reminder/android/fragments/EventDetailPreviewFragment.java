/*
 * Shows one stored event's title, description and pictures, with a horizontal picture strip that
 * the previous and next arrows step through. onCreateView reads the event id and starting position
 * from the arguments, builds the image options, finds the widgets, wires the clicks and then calls
 * setData, which loads the event and its pictures through the database helper. intCurrentPos and
 * mArrayListFilter are shared by setData, onClick and the adapter: the position picks the selected
 * strip item and decides which arrow is hidden. Tapping a picture opens its stored file path in a
 * full-screen dialog.
 */
package pic.reminder.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.database.DataHolder;
import pic.reminder.android.database.MySQLiteHelper;
import pic.reminder.android.views.FullScreenImageDialog;
import pic.reminder.android.views.HorizontalListView1;

public class EventDetailPreviewFragment extends Fragment implements View.OnClickListener {
    public View rootView;

    public MyFragmentActivity mActivity;

    public String mStringEventID = "", mStringEventTitle = "", mStringEventDescription = "";

    public DataHolder mDataHolderEventList, mDataHolderEventPicList;
    private TextView mTextViewDescription, mTextViewTitle;
    private HorizontalListView1 mHorizontalListView;
    private ImageView mImageViewPrevious, mImageViewNext;

    /**
     * Index into mArrayListFilter of the selected picture; it starts from the bundle argument and
     * moves by one per arrow tap, and hiding the arrow at each end stops taps from pushing it
     * below 0 or past size - 1.
     */
    private int intCurrentPos = 0;
    public EventPictureAdapter mEventPictureAdapter;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Picture rows of the event, each a column-name-to-value map; the adapter, the arrow bounds
     * and the item click all index into this same list.
     */
    private ArrayList<LinkedHashMap<String, String>> mArrayListFilter;
    private DisplayImageOptions mDisplayImageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_preview, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_preview);
        mActivity.setBackButtonVisible(View.VISIBLE);
        mActivity.setAddVisible(View.VISIBLE);
        // Missing or unloadable paths show icon_no_image; images are cached in memory, EXIF
        // orientation is applied, and the view is cleared before each load so a recycled row does
        // not briefly show the previous picture.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_no_image)
                .showImageOnFail(R.drawable.icon_no_image).cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(20)).considerExifParams(true).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(0)).build();
        // getArguments() must be non-null and carry both values under keys taken from string
        // resources, so the caller has to use the same resources; the position is the picture
        // selected first.
        mStringEventID = getArguments().getString(getString(R.string.bundle_event_id));
        intCurrentPos = getArguments().getInt(getString(R.string.bundle_position));
        mySQLiteHelper = mActivity.getMyApplication().getDataBase();
        // Order matters: widgets must be found before registerOnClick and setData touch them, and
        // setData must run after mySQLiteHelper is set.
        getWidgetRefrence(rootView);
        registerOnClick();
        setData();
        return rootView;
    }

    private void getWidgetRefrence(View view) {
        mTextViewTitle = (TextView) view.findViewById(R.id.fragment_event_preview_textview_title);
        mTextViewDescription = (TextView) view.findViewById(R.id.fragment_event_preview_textview_description);
        mHorizontalListView = (HorizontalListView1) view.findViewById(R.id.fragment_event_details_listview_event_picture);
        mImageViewPrevious = (ImageView) view.findViewById(R.id.fragment_event_details_imageview_previous);
        mImageViewNext = (ImageView) view.findViewById(R.id.fragment_event_details_imageview_next);
    }

    private void registerOnClick() {
        mImageViewPrevious.setOnClickListener(this);
        mImageViewNext.setOnClickListener(this);
        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The strip position indexes the same list the adapter shows, so the dialog gets
                // the raw stored path of the tapped picture.
                new FullScreenImageDialog(mActivity, mArrayListFilter.get(position).get(mySQLiteHelper.KEY_PIC_PATH));
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Example with 3 pictures at position 1: previous moves to 0, which hides the previous
        // arrow; next is always shown again because the position has just left the last picture.
        if (view == mImageViewPrevious) {
            intCurrentPos--;
            if (intCurrentPos == 0) {
                mImageViewPrevious.setVisibility(View.INVISIBLE);
            }
            mImageViewNext.setVisibility(View.VISIBLE);
            mHorizontalListView.clearFocus();
            mHorizontalListView.setSelection(intCurrentPos);
        } else if (view == mImageViewNext) {
            intCurrentPos++;
            // Example with 3 pictures at position 1: next moves to 2, which equals size - 1, so
            // the next arrow is hidden and previous is shown again.
            if (intCurrentPos == mArrayListFilter.size() - 1) {
                mImageViewNext.setVisibility(View.INVISIBLE);
            }
            mImageViewPrevious.setVisibility(View.VISIBLE);
            mHorizontalListView.clearFocus();
            mHorizontalListView.setSelection(intCurrentPos);
        }
    }

    private void setData() {
        // Both queries use the event id; row 0 of the details result supplies the title and
        // description, so an id with no event row would throw on get(0).
        mDataHolderEventList = mySQLiteHelper.getEventDetails(mStringEventID);
        mDataHolderEventPicList = mySQLiteHelper.getEventPicture(mStringEventID);
        // Set before the adapter is created because getCount and the arrow checks read its size.
        mArrayListFilter = mDataHolderEventPicList.getRow();
        mStringEventTitle = mDataHolderEventList.getRow().get(0).get(mySQLiteHelper.KEY_EVETN_TITLE);
        mStringEventDescription = mDataHolderEventList.getRow().get(0).get(mySQLiteHelper.KEY_EVETN_DESC);
        mTextViewDescription.setText(mStringEventDescription);
        mTextViewTitle.setText(mStringEventTitle);
        mEventPictureAdapter = new EventPictureAdapter();
        mHorizontalListView.setAdapter(mEventPictureAdapter);
        mHorizontalListView.clearFocus();
        mHorizontalListView.setSelection(intCurrentPos);
        // An arrow shows only where there is a picture to move to.
        mImageViewPrevious.setVisibility(intCurrentPos == 0 ? View.INVISIBLE : View.VISIBLE);
        // With a single picture at position 0, size - 1 is 0, so both arrows end up hidden.
        mImageViewNext.setVisibility(intCurrentPos == mArrayListFilter.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    // Adapter showing the event pictures in the horizontal list
    public class EventPictureAdapter extends BaseAdapter {
        /**
         * Holder of the row being bound right now; each getView call reassigns it before use.
         */
        ViewHolder mViewHolder;

        public int getCount() {
            return mArrayListFilter.size();
        }

        @Override
        public Object getItem(int position) {
            // The item click reads mArrayListFilter by position directly, so it does not use this
            // value or the item id.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is passed in; its holder is stored
            // in the tag so later reuse skips findViewById.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.row_event_picture, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mImageViewEventPic = (ImageView) convertView
                        .findViewById(R.id.row_event_details_imageview_event_pic);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                ViewGroup.LayoutParams params = mViewHolder.mImageViewEventPic.getLayoutParams();
                // The picture is sized to the screen width less 78 pixels on every bind; a
                // 1080-pixel-wide screen gives 1002.
                params.width = screenWidth - 78;
                mViewHolder.mImageViewEventPic.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(
                        "file:///" + mArrayListFilter.get(position).get(mySQLiteHelper.KEY_PIC_PATH),
                        mViewHolder.mImageViewEventPic, mDisplayImageOptions);
            } catch (Exception e) {
                // A failure while sizing or loading is printed and the row is still returned,
                // without its picture.
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Caches the row's ImageView so recycled rows avoid another lookup.
     */
    public class ViewHolder {
        ImageView mImageViewEventPic;
    }

}
