/*
 * Shows one image resource chosen by the caller as a page of the help screen layout. The resource
 * id comes from the "imageResource" argument and is saved under KEY_CONTENT, so a recreated
 * fragment gets its id back from saved state, which takes priority over the argument.
 */
package pic.reminder.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pic.reminder.android.R;

public final class EventImageFragment extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";

    private int imageSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageSource = getArguments().getInt("imageResource");
        // Saved state, when present, overrides the argument value read just above.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            imageSource = savedInstanceState.getInt(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.row_help_screen_image, container, false);

        ImageView mImageView = (ImageView) rootView.findViewById(R.id.row_help_screen_imageview);
        // Relies on onCreate having already set imageSource.
        mImageView.setImageResource(imageSource);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, imageSource);
    }
}
