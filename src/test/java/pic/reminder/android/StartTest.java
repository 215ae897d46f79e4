/*
 * Robolectric tests cover what HomeActivity shows at launch and the prompts and screens that
 * depend on launch count or premium state. Each startHome() counts as one launch, and the count
 * carries over between calls in the same test, which the rate-prompt tests depend on.
 * assertNoPromptWithin launches a given number of times and checks that no new alert dialog
 * appeared. Premium tests follow the intent to PremiumUserActivity and build that activity by hand
 * with openPremium.
 */
package pic.reminder.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import pic.reminder.android.activities.HomeActivity;
import pic.reminder.android.activities.PremiumUserActivity;
import pic.reminder.android.fragments.HomeFragment;
import pic.reminder.android.fragments.RateUsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestSupport {

    /**
     * Store link to the app's own package, expected from both the rate prompt and the Rate Us tab.
     */
    private static final String STORE_PAGE = "market://details?id=pic.reminder.android";

    @Test
    public void startsOnTheHomeTab() {
        HomeActivity activity = startHome();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_home_footer).getVisibility());
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals("Home", text(activity.getWindow().getDecorView(), R.id.activity_home_textview_title));
        // No ad network: the failed load hides the banner.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textShowsTheAppFont() {
        HomeActivity activity = startHome();

        Typeface title = ((TextView) activity.findViewById(R.id.activity_home_textview_title)).getTypeface();
        // The title uses the very object that create returns for the "serif" family, the family
        // the app has re-pointed to its font.
        assertSame(Typeface.create("serif", Typeface.NORMAL), title);
        // Typeface.SERIF is the platform's serif face, taken before the app replaced it.
        assertNotSame(Typeface.SERIF, title);
    }

    @Test
    public void ratePromptAfterFiveLaunchesOpensTheStore() {
        // Launches 1 to 4 show no prompt and launch 5 shows it; accepting opens the store, and the
        // next launch stays quiet.
        assertNoPromptWithin(4);
        HomeActivity activity = startHome();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertStorePage(shadowOf(activity).getNextStartedActivity());
        assertNoPromptWithin(1);
    }

    @Test
    public void laterAsksAgainAfterFiveMoreLaunchesNoThanksNeverAgain() {
        // Launches 1 to 4 are quiet and 5 prompts; after Later, launches 6 to 9 are quiet and 10
        // prompts again; after No thanks, launch 11 is quiet.
        assertNoPromptWithin(4);
        startHome();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertNoPromptWithin(4);
        startHome();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNoPromptWithin(1);
    }

    @Test
    public void rateUsTabOpensTheStorePage() {
        HomeActivity activity = startHome();

        // Opening the tab already starts the store intent, and the fragment's Rate button starts
        // it a second time.
        click(activity.findViewById(R.id.activity_home_textview_rate_us));
        assertTrue(shown(activity) instanceof RateUsFragment);
        assertStorePage(shadowOf(activity).getNextStartedActivity());
        click(activity.findViewById(R.id.fragment_rate_us_textview_rate));
        assertStorePage(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goPremiumStaysUnpaidAndTheLimitsStay() {
        HomeActivity home = startHome();
        click(home.findViewById(R.id.activity_home_textview_settings));
        PremiumUserActivity premium = openPremium(home, R.id.fragment_settings_textview_remove_ads);

        View goPremium = premium.findViewById(R.id.activity_go_premium_textview_go_premium);
        // Tapping Go Premium in tests leaves the user unpaid, and the button stays visible.
        click(goPremium);
        assertFalse(((MyApplication) app).getPremiumUser());
        assertEquals(View.VISIBLE, goPremium.getVisibility());

        // Dropbox backup is still premium only: its prompt's Yes opens the premium screen again.
        click(home.findViewById(R.id.fragment_settings_textview_backup));
        click(home.findViewById(R.id.fragment_backup_textview_new_dropbox_backup));
        clickInDialog(R.id.dialog_comman_textview_ok);
        assertEquals(PremiumUserActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumUserSeesNoAdsAndNoGoPremium() {
        // Premium is set before launch, so the home banner and the settings ads row start hidden.
        setPremium();
        HomeActivity home = startHome();
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());

        click(home.findViewById(R.id.activity_home_textview_settings));
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_linear_ads).getVisibility());
        PremiumUserActivity premium = openPremium(home, R.id.fragment_settings_textview_remove_ads);
        assertEquals(View.GONE, premium.findViewById(R.id.activity_go_premium_textview_go_premium).getVisibility());
    }

    /**
     * Robolectric only records started activities, so this checks the intent's target and builds
     * PremiumUserActivity from it; setup() runs it through to resumed.
     */
    private static PremiumUserActivity openPremium(HomeActivity home, int row) {
        click(home.findViewById(row));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PremiumUserActivity.class.getName(), intent.getComponent().getClassName());
        PremiumUserActivity premium = Robolectric.buildActivity(PremiumUserActivity.class, intent).setup().get();
        idle();
        return premium;
    }

    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_PAGE, intent.getDataString());
    }

    private static void assertNoPromptWithin(int launches) {
        // Latest dialog before the launches, possibly null; the same object afterwards means none
        // of these launches showed a prompt.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < launches; i++) {
            startHome();
        }
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
