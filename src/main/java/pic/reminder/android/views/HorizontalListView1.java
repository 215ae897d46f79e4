package pic.reminder.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal list of adapter views; setSelection scrolls the given item into view.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView1 extends Gallery {

    public HorizontalListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
