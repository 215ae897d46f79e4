package pic.reminder.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pic.reminder.android.R;

/**
 * The support form under its own title, reached from Settings, so Back is shown.
 */
public class ReportBugsFragment extends SupportFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mActivity.setHeaderTitle(R.string.lbl_report_bugs);
        mActivity.setBackButtonVisible(View.VISIBLE);
        return view;
    }
}
