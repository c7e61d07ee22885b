/*
 * Walks the permission flow, from the settings screen's floating button to the started overlay
 * service. Each step clicks a button, reads the intent the activity shadow recorded, and builds
 * the next activity from that intent. Device state is faked in four ways: overlay permission
 * through ShadowSettings, storage permission through the application shadow, battery optimisation
 * through the PowerManager shadow, and Build.MANUFACTURER and Build.VERSION.SDK_INT through
 * reflection. The manufacturer is restored after each test, and the SDK level right after the
 * click that needs it.
 */
package fenvavan.dasanysrn.dasscrnshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_DisplayoverlayPermissionActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_DrawTutorialPermission1;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_DrawTutorialPermission2;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_MainActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_SettingActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;

/**
 * J7: from the settings' floating button through the permission screens to the running service.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built. JUnit makes a new instance for each test, so this holds
     * the value from before any test changed it.
     */
    final String manufacturer = Build.MANUFACTURER;

    @After
    public void restoreDevice() {
        // Restores the manufacturer so a later test never sees the value a test set.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /**
     * Puts the app in the state where storage permission and the battery optimisation exemption
     * are already held.
     */
    private void grantStorageAndBattery() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private static String next(Activity activity) {
        // Returns the oldest started activity not yet read. It throws a NullPointerException if
        // none was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the overlay screen's button with the given Android version in place. */
    private Activity grantOnOverlayScreen(int sdk) {
        // The screen is built and set up at the real SDK level. Only the click below sees the
        // chosen level.
        Activity screen = Robolectric.buildActivity(DOSFTSS_DisplayoverlayPermissionActivity.class).setup().get();
        int realSdk = Build.VERSION.SDK_INT;
        // The finally block restores the real level even if the click throws, so later code and
        // tests run at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            screen.findViewById(R.id.btnGrantPermission).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
        }
        return screen;
    }

    @Test
    public void overlayPermissionLeadsToMainWhichStartsTheService() {
        // With overlay drawing not allowed, the settings screen's floating button leads to the
        // overlay permission screen.
        ShadowSettings.setCanDrawOverlays(false);
        Activity settings = Robolectric.buildActivity(DOSFTSS_SettingActivity.class,
                new Intent(app, DOSFTSS_SettingActivity.class).putExtra("settingpath", 0)).setup().get();
        settings.findViewById(R.id.floatingButton).performClick();
        assertEquals(DOSFTSS_DisplayoverlayPermissionActivity.class.getName(), next(settings));

        Activity screen = Robolectric.buildActivity(DOSFTSS_DisplayoverlayPermissionActivity.class).setup().get();
        screen.findViewById(R.id.btnGrantPermission).performClick();
        // The settings screen was started for a result, so its intent can be handed back later
        // through receiveResult.
        Intent overlaySettings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        assertEquals("package:fenvavan.dasanysrn.dasscrnshar", overlaySettings.getDataString());

        // The permission state is changed before the result is delivered, because the screen
        // handles the result inside receiveResult and reads the state then.
        ShadowSettings.setCanDrawOverlays(true);
        grantStorageAndBattery();
        shadowOf(screen).receiveResult(overlaySettings, Activity.RESULT_OK, null);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(DOSFTSS_MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // MainActivity is built from the exact intent the permission screen started.
        Activity mainActivity = Robolectric.buildActivity(DOSFTSS_MainActivity.class, main).setup().get();
        Intent service = shadowOf(mainActivity).getNextStartedService();
        assertEquals(DOSFTSS_CustomFloatingViewService.class.getName(), service.getComponent().getClassName());
        // The service intent must carry a Rect under the cutout key. The typed
        // getParcelableExtra(String, Class) overload is used to read it.
        assertNotNull(service.getParcelableExtra(DOSFTSS_CustomFloatingViewService.EXTRA_CUTOUT_SAFE_AREA, Rect.class));
        assertTrue(mainActivity.isFinishing());
    }

    @Test
    public void xiaomiAtPieSeesItsTutorialOnce() {
        ShadowSettings.setCanDrawOverlays(true);
        grantStorageAndBattery();
        // Overwrites the manufacturer string so the screen takes its device-specific branch.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");

        // At Build.VERSION_CODES.P with this manufacturer, the first pass goes to tutorial page 1
        // instead of MainActivity.
        Activity first = grantOnOverlayScreen(Build.VERSION_CODES.P);
        assertEquals(DOSFTSS_DrawTutorialPermission1.class.getName(), next(first));

        Activity page1 = Robolectric.buildActivity(DOSFTSS_DrawTutorialPermission1.class).setup().get();
        page1.findViewById(R.id.btnPermissionNext).performClick();
        assertEquals(DOSFTSS_DrawTutorialPermission2.class.getName(), next(page1));

        Activity page2 = Robolectric.buildActivity(DOSFTSS_DrawTutorialPermission2.class).setup().get();
        page2.findViewById(R.id.btnPermissionFinish).performClick();
        Intent details = shadowOf(page2).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:fenvavan.dasanysrn.dasscrnshar", details.getDataString());
        // A cancelled result from the app details screen still leads on to MainActivity.
        shadowOf(page2).receiveResult(details, Activity.RESULT_CANCELED, null);
        assertEquals(DOSFTSS_MainActivity.class.getName(), next(page2));

        // A second pass with the same manufacturer and level goes straight to MainActivity, so the
        // tutorial shows only once.
        assertEquals(DOSFTSS_MainActivity.class.getName(), next(grantOnOverlayScreen(Build.VERSION_CODES.P)));
    }

    @Test
    public void deniedStorageShowsToastAndStays() {
        // Overlay drawing is allowed but storage is not granted, so the click requests storage
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        Activity screen = Robolectric.buildActivity(DOSFTSS_DisplayoverlayPermissionActivity.class).setup().get();
        screen.findViewById(R.id.btnGrantPermission).performClick();
        // Checks the first entry of the most recent permission request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // An interrupted request comes back with no results: the screen waits for another tap.
        screen.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(screen.isFinishing());
        // A denial under request code 1 shows a toast and leaves the screen open for another try.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow storage permission", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
