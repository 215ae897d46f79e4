package pic.reminder.android.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one picture file over the whole screen as soon as it is created; a tap closes it.
 */
public class FullScreenImageDialog extends Dialog {

    public FullScreenImageDialog(Activity activity, String path) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView mImageView = new ImageView(activity);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(mImageView);
        ImageLoader.getInstance().displayImage("file:///" + path, mImageView);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
