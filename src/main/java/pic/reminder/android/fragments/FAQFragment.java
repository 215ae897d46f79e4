/*
 * Shows the FAQ layout and sets the host activity's header to the FAQ title with the back and add
 * buttons visible. The widget lookup, click registration and onClick bodies are empty, so the
 * screen has no interactive behavior of its own.
 */
package pic.reminder.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pic.reminder.android.R;
import pic.reminder.android.activities.MyFragmentActivity;

public class FAQFragment extends Fragment implements View.OnClickListener {
    public View rootView;

    public MyFragmentActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        // The cast throws ClassCastException if the host is not a MyFragmentActivity.
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_faq);
        mActivity.setBackButtonVisible(View.VISIBLE);
        mActivity.setAddVisible(View.VISIBLE);
        getWidgetRefrence(rootView);
        registerOnClick();
        return rootView;
    }

    private void getWidgetRefrence(View view) {
    }

    private void registerOnClick() {
    }

    @Override
    public void onClick(View view) {
    }
}
