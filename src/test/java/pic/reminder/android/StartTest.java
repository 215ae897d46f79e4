package pic.reminder.android;

import android.view.View;

import org.junit.Test;

import pic.reminder.android.activities.HomeActivity;
import pic.reminder.android.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestSupport {

    @Test
    public void startsOnTheHomeTab() {
        HomeActivity activity = startHome();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_home_footer).getVisibility());
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals("Home", text(activity.getWindow().getDecorView(), R.id.activity_home_textview_title));
    }
}
