/*
 * Groups helpers bound to one Context: folder and image-file handling on external storage, date
 * reformatting, keyboard hiding, runtime permission requests, and height animations that expand or
 * collapse a LinearLayout. expandView and collapseView share slideAnimator, which drives the
 * layout's height through its LayoutParams. Several helpers catch exceptions and print them, then
 * return a fallback such as an empty path or the unscaled bitmap.
 */
package pic.reminder.android.utilities;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pic.reminder.android.R;

public class CommonMethod {


    Context mContext;

    public CommonMethod(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the absolute path of the folder for the app name and the given name under external
     * storage, creating any missing folders; if anything throws, the empty string set at the start
     * is returned.
     */
    public String getImageDirectory(String name) {
        String filePath = "";
        try {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root, mContext.getString(R.string.app_name) + "/" + name);
            if (!file.exists())
                file.mkdirs();
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public Bitmap resizeBitmap(Bitmap bmp) {
        try {
            // Scales each side to 80% and truncates, e.g. 1001x333 becomes 800x266; on any
            // exception the input bitmap is returned unchanged.
            int resize_width = (int) (bmp.getWidth() * .8);
            int resize_height = (int) (bmp.getHeight() * .8);
            bmp = Bitmap.createScaledBitmap(bmp, resize_width, resize_height, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public void copyImageFile(String imagePath, Bitmap bmp) {
        File file = new File(imagePath);
        try {
            OutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect; an existing file at
            // imagePath is overwritten.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void HideKeyboard(final View v) {
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {

            // new Handler() posts to the calling thread's Looper, so the caller must be on a
            // thread that has one, such as the UI thread; the keyboard hides 200 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }
            }, 200);

        }
    }

    /**
     * Parses currDate with inputFormate and prints it again with outputFormate, both in the
     * device's default locale, e.g. "05/03" with "dd/MM" and "MMM d" gives "Mar 5" in English.
     */
    public String getDateInFormate(String currDate, String inputFormate, String outputFormate) {
        SimpleDateFormat spf = new SimpleDateFormat(inputFormate);
        Date newDate = null;
        try {
            newDate = spf.parse(currDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        spf = new SimpleDateFormat(outputFormate);
        return spf.format(newDate);
    }


    public void expandView(final LinearLayout layout) {
        layout.setVisibility(View.VISIBLE);
        // UNSPECIFIED specs let the layout measure its full natural height regardless of parent
        // limits, and that height becomes the animation's end value.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, heightSpec);
        // Animates from 0 to the measured height, e.g. 0 to 240 px; when it ends, the height stays
        // at that fixed pixel value rather than WRAP_CONTENT.
        final ValueAnimator mAnimator = slideAnimator(0, layout.getMeasuredHeight(), layout);
        mAnimator.start();
    }

    public void collapseView(final LinearLayout layout) {
        // Starts from the height of the last measure pass, so the view must already have been laid
        // out.
        int finalHeight = layout.getMeasuredHeight();

        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, layout);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * Returns an unstarted int animator; on each frame it writes the current value into the
     * layout's height and reapplies the LayoutParams, which requests a new layout pass.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout layout) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.height = value;
                layout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Same as getDateInFormate, but both patterns use Locale.US, so month and day names come out
     * in English whatever the device language.
     */
    public String getDateInFormateReverse(String currDate, String inputFormate, String outputFormate) {
        SimpleDateFormat spf = new SimpleDateFormat(inputFormate, Locale.US);
        Date newDate = null;
        try {
            newDate = spf.parse(currDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        spf = new SimpleDateFormat(outputFormate, Locale.US);
        return spf.format(newDate);
    }

    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // Day, month and four-digit year in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Checks only the write-storage permission. When it is missing, it requests camera and storage
     * together with code 123, which reaches the activity's onRequestPermissionsResult, and returns
     * false at once without waiting for the answer.
     */
    public boolean checkPermission(Activity mActivity) {
        if (ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    123);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Depth-first: a directory's children are deleted before the directory itself, because a
     * non-empty directory cannot be removed.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

}
