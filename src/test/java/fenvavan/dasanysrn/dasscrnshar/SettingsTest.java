/*
 * Checks the settings home screen's rows and the privacy policy screen. Each test builds a fresh
 * settings activity with "settingpath" 0 and clicks a row. It then reads what changed: values in
 * the "setpref" and "app_rater" preferences, a toggle's background resource, the rating dialog, or
 * the next started activity. Some rows start their screen only after the main looper's clock is
 * advanced.
 */
package fenvavan.dasanysrn.dasscrnshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_DrawSettingActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_DrawTutorial1Activity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_MenuVisibilityActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_PrivacyPolicyActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_SettingActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_ShareDrawActivity;

/**
 * J3 and J6: the settings home's rows, and the privacy policy screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The same preferences file the activity reads. Values committed here are seen by activities
     * built afterwards.
     */
    final SharedPreferences setpref = RuntimeEnvironment.getApplication().getSharedPreferences("setpref", 0);

    /**
     * Each call builds a new activity, so it reads the preferences as they are at that moment.
     */
    private static Activity settings() {
        return Robolectric.buildActivity(DOSFTSS_SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DOSFTSS_SettingActivity.class).putExtra("settingpath", 0)).setup().get();
    }

    private static String opened(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        // Advances the paused main looper's clock by 500 ms, so work posted with up to that delay
        // runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opacityLabelShowsStoredFraction() {
        // With no stored value the label reads "100%". After 0.5 is committed, a freshly built
        // activity shows "50%", the stored fraction times 100.
        assertEquals("100%", ((TextView) settings().findViewById(R.id.tvMenuOpacity)).getText().toString());
        setpref.edit().putFloat("opacity_value", 0.5f).commit();
        assertEquals("50%", ((TextView) settings().findViewById(R.id.tvMenuOpacity)).getText().toString());
    }

    @Test
    public void clearDrawingToggleFlipsSettingAndItsLook() {
        Activity activity = settings();
        TextView toggle = activity.findViewById(R.id.tbClearDrawingSave);
        // getCreatedFromResId tells which drawable resource the background was inflated from, so
        // the on/off look can be checked.
        assertEquals(R.drawable.off, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        // Each tap writes the new value straight away, and the test reads it back from the same
        // file.
        assertTrue(setpref.getBoolean("clearDrawing", false));
        assertEquals(R.drawable.on, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        assertFalse(setpref.getBoolean("clearDrawing", true));
        assertEquals(R.drawable.off, shadowOf(toggle.getBackground()).getCreatedFromResId());
    }

    @Test
    public void shareAppSendsStoreLink() {
        Activity activity = settings();
        activity.findViewById(R.id.llShareApp).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end of the shared text is checked, so any text may come before the store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=fenvavan.dasanysrn.dasscrnshar"));
    }

    @Test
    public void rateNowStoresCountAndOpensMarket() {
        Activity activity = settings();
        activity.findViewById(R.id.llRateUs).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rate_now).performClick();
        assertFalse(rate.isShowing());
        // The expected count is the static rate_count plus one. The default of -1 makes a missing
        // key fail.
        assertEquals(DOSFTSS_ShareDrawActivity.rate_count + 1,
                RuntimeEnvironment.getApplication().getSharedPreferences("app_rater", 0).getInt("rate_count", -1));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=fenvavan.dasanysrn.dasscrnshar", market.getDataString());
    }

    @Test
    public void rowsOpenTheirScreens() {
        Activity activity = settings();
        // This row's screen is read straight after the click, without advancing the clock.
        activity.findViewById(R.id.llHowToUse).performClick();
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(DOSFTSS_DrawTutorial1Activity.class.getName(), tutorial.getComponent().getClassName());
        // The default of -1 makes a missing "fromMain" extra fail the check.
        assertEquals(1, tutorial.getIntExtra("fromMain", -1));

        assertEquals(DOSFTSS_DrawSettingActivity.class.getName(), opened(activity, R.id.llHideMenuIcon));
        assertEquals(DOSFTSS_MenuVisibilityActivity.class.getName(), opened(activity, R.id.llMenuVisibility));
        assertEquals(DOSFTSS_PrivacyPolicyActivity.class.getName(), opened(activity, R.id.llPrivacyPolicy));
    }

    @Test
    public void privacyPolicyShowsItsText() {
        Activity policy = Robolectric.buildActivity(DOSFTSS_PrivacyPolicyActivity.class).setup().get();
        TextView text = policy.findViewById(R.id.tvPrivacyPolicy);
        assertEquals(policy.getString(R.string.privacy_policy), text.getText().toString());
        // The length check rejects an empty or very short policy string.
        assertTrue(text.getText().length() > 100);
    }
}
