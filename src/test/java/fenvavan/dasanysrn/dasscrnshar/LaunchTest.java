/*
 * Launches the app through the manifest's launcher intent twice and checks where the splash screen
 * sends the user each time. The first run must open the tutorial and store that the first run is
 * over; the second, with that stored flag, must open settings.
 */
package fenvavan.dasanysrn.dasscrnshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_DrawTutorial1Activity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_SettingActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_SplashActivity;

/**
 * J1: the manifest's launcher opens the tutorial on the first run and settings afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Building from the real launcher intent means the test fails if the manifest's launcher
        // activity changes.
        DOSFTSS_SplashActivity splash = (DOSFTSS_SplashActivity) Robolectric.buildActivity(
                DOSFTSS_SplashActivity.class, launcher).setup().get();
        assertFalse(splash.isFinishing());
        // Two seconds of looper time must cover the splash's delayed hand-off; a longer delay
        // would leave the splash unfinished at the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTutorialThenLaterRunsOpenSettings() {
        Intent first = launch();
        assertEquals(DOSFTSS_DrawTutorial1Activity.class.getName(), first.getComponent().getClassName());
        // The extra values are read as they stand: 2 for the tutorial here, 0 for settings below.
        assertEquals(2, first.getIntExtra("fromMain", -1));
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("setpref", 0);
        // The flag defaults to true when absent, so false proves the first launch wrote it.
        assertFalse(pref.getBoolean("first_time", true));

        Intent next = launch();
        assertEquals(DOSFTSS_SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("settingpath", -1));
    }
}
