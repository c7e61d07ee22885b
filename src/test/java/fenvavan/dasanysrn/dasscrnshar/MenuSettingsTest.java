/*
 * Tests that change options on settings screens and then check that the overlay menu picks them
 * up. reopenMenu folds and reopens the menu so the service rebuilds it from stored settings, and
 * menuHas reads the service's option list to see which tools it holds.
 */
package fenvavan.dasanysrn.dasscrnshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_DrawSettingActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_MenuVisibilityActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_SettingActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_model.DOSFTSS_DrawOptionModel;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;

/**
 * J4 and J5: the settings sub-screens change the overlay menu the next time the icon is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest extends OverlayTestBase {

    /**
     * Folding then tapping the icon makes the service build its menu again, which is when it reads
     * the stored settings.
     */
    private void reopenMenu() {
        find(DOSFTSS_CustomFloatingViewService.mainrelative, R.id.imgmenu).performClick();
        DOSFTSS_CustomFloatingViewService.iconView.performClick();
        idle();
    }

    private boolean menuHas(int nameRes) {
        // Reads the service's private field by name, so renaming that field breaks these tests.
        List<DOSFTSS_DrawOptionModel> list = ReflectionHelpers.getField(service, "list");
        for (DOSFTSS_DrawOptionModel option : list) {
            if (option.optionName.equals(app.getString(nameRes))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hiddenStickerToolLeavesTheMenuAndComesBack() {
        Activity screen = Robolectric.buildActivity(DOSFTSS_DrawSettingActivity.class).setup().get();
        TextView sticker = screen.findViewById(R.id.tbSticker);
        // The toggle's background drawable shows its state: on before the tap, off after.
        assertEquals(R.drawable.on, shadowOf(sticker.getBackground()).getCreatedFromResId());
        sticker.performClick();
        assertEquals("no", app.getSharedPreferences("setpref", 0).getString("sticker", null));
        assertEquals(R.drawable.off, shadowOf(sticker.getBackground()).getCreatedFromResId());
        reopenMenu();
        // Hiding the sticker tool removes only that option; the text tool stays in the menu.
        assertFalse(menuHas(R.string.stickerOnClick));
        assertTrue(menuHas(R.string.textOnClick));

        sticker.performClick();
        assertEquals("yes", app.getSharedPreferences("setpref", 0).getString("sticker", null));
        reopenMenu();
        assertTrue(menuHas(R.string.stickerOnClick));
    }

    @Test
    public void opacityBarSetsLabelsAndMenuAlpha() {
        Activity screen = Robolectric.buildActivity(DOSFTSS_MenuVisibilityActivity.class).setup().get();
        SeekBar bar = screen.findViewById(R.id.sbMenuOpacity);
        assertEquals(7, bar.getProgress());
        // Progress 2 must read as 50%, starting from the stored default of 7.
        bar.setProgress(2);
        assertEquals("50%", ((TextView) screen.findViewById(R.id.tvOpacityValue)).getText().toString());

        Activity settings = Robolectric.buildActivity(DOSFTSS_SettingActivity.class,
                new Intent(app, DOSFTSS_SettingActivity.class).putExtra("settingpath", 0)).setup().get();
        // The main settings screen reads the same stored opacity into its own label.
        assertEquals("50%", ((TextView) settings.findViewById(R.id.tvMenuOpacity)).getText().toString());

        reopenMenu();
        // The menu only takes the new opacity when it is reopened.
        assertEquals(0.5f, DOSFTSS_CustomFloatingViewService.leftmenu.getAlpha(), 0.001f);
    }
}
