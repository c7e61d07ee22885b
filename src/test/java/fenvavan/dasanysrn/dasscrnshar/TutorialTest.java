/*
 * Checks the two drawing tutorial pages, built with a "fromMain" extra. Next on page 1 and Back on
 * page 2 must pass the extra on. Finish on page 2 acts on its value: 1 only closes the page; 2
 * opens DOSFTSS_SettingActivity with settingpath 0; 0 asks for storage permission and opens the
 * main activity once the permission and the battery-optimization exemption are both in place.
 */
package fenvavan.dasanysrn.dasscrnshar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_DrawTutorial1Activity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_DrawTutorial2Activity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_MainActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_SettingActivity;

/**
 * J2: the two tutorial pages and where Finish goes for each fromMain.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Builds an explicit intent for the page with the given fromMain value.
     */
    private static Intent fromMain(Class<? extends Activity> page, int fromMain) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("fromMain", fromMain);
    }

    /**
     * Builds page 2, taps Finish and runs the main looper for 500 ms, so work that Finish posts
     * within that time runs before the checks.
     */
    private static Activity finish(int fromMain) {
        Activity page = Robolectric.buildActivity(DOSFTSS_DrawTutorial2Activity.class,
                fromMain(DOSFTSS_DrawTutorial2Activity.class, fromMain)).setup().get();
        page.findViewById(R.id.btnDrawFinish).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return page;
    }

    @Test
    public void nextAndBackMoveBetweenPagesKeepingFromMain() {
        Activity first = Robolectric.buildActivity(DOSFTSS_DrawTutorial1Activity.class,
                fromMain(DOSFTSS_DrawTutorial1Activity.class, 1)).setup().get();
        first.findViewById(R.id.btnDrawNext).performClick();
        Intent second = shadowOf(first).getNextStartedActivity();
        assertEquals(DOSFTSS_DrawTutorial2Activity.class.getName(), second.getComponent().getClassName());
        // -1 as the default shows whether the extra went missing.
        assertEquals(1, second.getIntExtra("fromMain", -1));
        assertTrue(first.isFinishing());

        Activity page2 = Robolectric.buildActivity(DOSFTSS_DrawTutorial2Activity.class, second).setup().get();
        page2.findViewById(R.id.btnDrawBack).performClick();
        Intent back = shadowOf(page2).getNextStartedActivity();
        assertEquals(DOSFTSS_DrawTutorial1Activity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("fromMain", -1));
    }

    @Test
    public void finishClosesFromHowToUseAndOpensSettingsAfterFirstRun() {
        Activity fromSettings = finish(1);
        assertTrue(fromSettings.isFinishing());
        // Null means nothing was started.
        assertNull(shadowOf(fromSettings).getNextStartedActivity());

        Activity firstRun = finish(2);
        Intent settings = shadowOf(firstRun).getNextStartedActivity();
        assertEquals(DOSFTSS_SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("settingpath", -1));
    }

    @Test
    public void finishFromMainAsksForStorageThenOpensMain() {
        Activity page = finish(0);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // An empty permission result with request code 1 must leave the page open.
        page.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(page.isFinishing());

        // Grants the permission and sets the battery-optimization exemption before the second run,
        // which must then open the main activity and close the page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
        page = finish(0);
        assertEquals(DOSFTSS_MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
