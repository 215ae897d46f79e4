package pic.reminder.android.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import pic.reminder.android.R;

/**
 * A see-through dialog holding only a spinner, shown while a background step runs.
 */
public class TransparentProgressDialog extends Dialog {

    public TransparentProgressDialog(Context context) {
        super(context, R.style.PauseDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The step decides when it ends, so Back does not close the spinner.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
