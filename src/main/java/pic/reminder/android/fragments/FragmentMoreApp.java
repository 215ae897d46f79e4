/*
 * Lists other apps from an XML feed and opens an app's link when its row is tapped. onCreateView
 * starts BackProcess, which downloads the feed behind a progress dialog and runs it through
 * MySAXParser. The parser builds a MoreAppData for each product element and appends it to
 * moreAppDataList, the list that the adapter and the click handler read; onPostExecute then shows
 * an error or attaches the adapter. Products whose link contains this app's package name are left
 * out.
 */
package pic.reminder.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.parsers.MoreAppData;
import pic.reminder.android.views.TransparentProgressDialog;

public class FragmentMoreApp extends Fragment {
    public View rootView;

    private MyFragmentActivity mActivity;

    private ListView mListView;

    /**
     * Shared by the parser, adapter and click handler; the parser replaces it when the feed's apps
     * element starts, so the adapter is attached only after parsing ends.
     */
    private List<MoreAppData> moreAppDataList;

    private TransparentProgressDialog mTransparentProgressDialog;

    public AppListAdapter mAppListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_more_app, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_more_app);
        mActivity.setBackButtonVisible(View.VISIBLE);
        mActivity.setAddVisible(View.VISIBLE);
        mTransparentProgressDialog = new TransparentProgressDialog(mActivity);
        getWidgetRefrence(rootView);
        // Created here so the list is not null while the task is still running.
        moreAppDataList = new ArrayList<MoreAppData>();
        new BackProcess().execute("");
        return rootView;
    }

    private void getWidgetRefrence(View view) {
        mListView = (ListView) view.findViewById(R.id.fragment_more_app);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                // The position indexes moreAppDataList, and that product's url_android value
                // becomes the data of the view intent.
                i.setData(Uri.parse(moreAppDataList.get(position).getUrl()));
                startActivity(i);
            }
        });
    }

    public class ViewHolder {
        TextView mTextViewTitle, mTextViewDescription;

        ImageView mImageViewAppIcon;
    }

    public class BackProcess extends AsyncTask<String, Void, Void> {
        /**
         * Set in doInBackground and read in onPostExecute to choose between the error dialog and
         * the list.
         */
        boolean isError = false;

        @Override
        protected void onPreExecute() {
            mTransparentProgressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Namespace awareness makes the parser fill localName, which every check in
                // MySAXParser compares.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // Do not resolve external entities from the downloaded document
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                URL url = new URL("http://moreapps.example/webapi/more_apps.xml");
                MySAXParser myXMLHandler = new MySAXParser();
                xr.setContentHandler(myXMLHandler);
                InputStream in = url.openStream();
                try {
                    xr.parse(new InputSource(in));
                } finally {
                    // Closing in finally releases the stream even when parsing throws.
                    in.close();
                }
            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + e);
                // Any failure, whether network, malformed XML or an exception from the handler,
                // ends here and marks the whole load as failed.
                isError = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mTransparentProgressDialog.cancel();
            if (isError) {
                mActivity.getAppAlertDialog().showDialog(getString(R.string.validation_failed), false);
            } else if (moreAppDataList.size() > 0) {
                mAppListAdapter = new AppListAdapter();
                mListView.setAdapter(mAppListAdapter);
            }
            super.onPostExecute(result);
        }

    }

    // Adapter showing the other apps in the list
    public class AppListAdapter extends BaseAdapter {
        ViewHolder mViewHolder;

        @Override
        public int getCount() {
            return moreAppDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.row_more_app, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.row_more_app_list_textview_name);
                mViewHolder.mTextViewDescription = (TextView) convertView
                        .findViewById(R.id.row_contact_list_textview_phone);
                mViewHolder.mImageViewAppIcon = (ImageView) convertView.findViewById(R.id.row_more_app_list_image_dp);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            mViewHolder.mTextViewTitle.setText(moreAppDataList.get(position).getTitle());
            mViewHolder.mTextViewDescription.setText(moreAppDataList.get(position).getDescription());
            // The feed's image value is passed to the loader as the icon address, with its default
            // options.
            ImageLoader.getInstance().displayImage(moreAppDataList.get(position).getImage(),
                    mViewHolder.mImageViewAppIcon);
            return convertView;
        }
    }

    /**
     * Builds MoreAppData items from the feed's flat product fields. mStringCurrentTag holds the
     * last started element and is reset to empty after each end tag, so for the product end tag
     * the field checks all fail and the localName check adds the item. Trace for product, title
     * "X", url_android "U": product start creates the item, title end sets "X", url_android end
     * sets "U", product end adds it.
     */
    public class MySAXParser extends DefaultHandler {
        MoreAppData moreAppData;

        String mStringCurrentTag = "", mStringCurrentValue = "";

        /**
         * True from a start tag until the next end tag, so only text inside an element is
         * collected.
         */
        boolean currentElement = false;

        public void characters(char[] ch, int start, int length) throws SAXException {
            if (currentElement) {
                // Text may come in several chunks; startElement empties the value.
                mStringCurrentValue += new String(ch, start, length);
            }
            super.characters(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            // Cleared first so text after this end tag is not appended to any value.
            currentElement = false;
            if (mStringCurrentTag.equalsIgnoreCase("title")) {
                moreAppData.setTitle(mStringCurrentValue);
            } else if (mStringCurrentTag.equalsIgnoreCase("description")) {
                moreAppData.setDescription(mStringCurrentValue);
            } else if (mStringCurrentTag.equalsIgnoreCase("image")) {
                moreAppData.setImage(mStringCurrentValue);
            } else if (mStringCurrentTag.equalsIgnoreCase("url_android")) {
                moreAppData.setUrl(mStringCurrentValue);
            } else if (localName.equalsIgnoreCase("product")) {
                // A product whose link contains this app's package name is dropped, so the app
                // never lists itself.
                if (!moreAppData.getUrl().contains(mActivity.getPackageName())) {
                    moreAppDataList.add(moreAppData);
                }
            }
            mStringCurrentTag = "";

            super.endElement(uri, localName, name);
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes)
                throws SAXException {
            currentElement = true;
            mStringCurrentTag = localName;
            mStringCurrentValue = "";

            // The apps root starts a fresh list, replacing the one made in onCreateView; each
            // product start begins a new item that the following field end tags fill in.
            if (localName.equalsIgnoreCase("apps")) {
                moreAppDataList = new ArrayList<MoreAppData>();
            } else if (mStringCurrentTag.equalsIgnoreCase("product")) {
                moreAppData = new MoreAppData();
            }

            super.startElement(uri, localName, name, attributes);
        }
    }
}
