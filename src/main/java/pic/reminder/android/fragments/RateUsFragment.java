/*
 * Tab that sends the user to the store listing. Building its view opens the store page at once,
 * and tapping the rate text opens it again through Appirater.rateApp. The header shows the rate-us
 * title, no back button and the add button.
 */
package pic.reminder.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;
import pic.reminder.android.views.Appirater;

/**
 * Rate Us tab: opens the app's store page, and again from its button.
 */
public class RateUsFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    public MyFragmentActivity mActivity;
    private TextView mTextViewRate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rate_us, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_rate_us);
        mActivity.setBackButtonVisible(View.INVISIBLE);
        mActivity.setAddVisible(View.VISIBLE);
        mTextViewRate = (TextView) rootView.findViewById(R.id.fragment_rate_us_textview_rate);
        mTextViewRate.setOnClickListener(this);
        // Runs on each onCreateView, so the store opens again every time this view is rebuilt, not
        // only on the first visit.
        Appirater.rateApp(mActivity);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == mTextViewRate) {
            Appirater.rateApp(mActivity);
        }
    }
}
