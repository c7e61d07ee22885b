/*
 * Shows five toggles, each tied to a key in the "setpref" preferences, and flips the stored value
 * on each tap. inIt opens the preferences and paints every toggle's on or off background from its
 * current value before clickListener wires the taps. onClick maps the tapped view's id to its key,
 * and flip writes the opposite value, commits it and repaints that one toggle. Only the background
 * shows the state; the toggle's own checked state is never read.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import fenvavan.dasanysrn.dasscrnshar.R;

/**
 * Chooses which optional tools the overlay menu shows. Each toggle stores "yes" or "no" under the
 * key the service reads when the menu opens; a missing key reads "yes".
 */
public class DOSFTSS_DrawSettingActivity extends AppCompatActivity implements View.OnClickListener {
    ToggleButton tbText, tbShape, tbSticker, tbClearScreen, tbImage;
    SharedPreferences settingpref;
    SharedPreferences.Editor settingeditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dosftss_activity_draw_setting);
        inIt();
        clickListener();
    }

    private void inIt() {
        settingpref = getSharedPreferences("setpref", MODE_PRIVATE);
        settingeditor = settingpref.edit();
        tbText = findViewById(R.id.tbText);
        tbShape = findViewById(R.id.tbShape);
        tbSticker = findViewById(R.id.tbSticker);
        tbClearScreen = findViewById(R.id.tbClearScreen);
        tbImage = findViewById(R.id.tbImage);
        showState(tbText, "addtx");
        showState(tbShape, "shape");
        showState(tbSticker, "sticker");
        showState(tbClearScreen, "clearscreen");
        showState(tbImage, "image");
    }

    private void clickListener() {
        tbText.setOnClickListener(this);
        tbShape.setOnClickListener(this);
        tbSticker.setOnClickListener(this);
        tbClearScreen.setOnClickListener(this);
        tbImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed below fall through and change nothing.
        switch (view.getId()) {
            case R.id.tbText:
                flip(tbText, "addtx");
                break;
            case R.id.tbShape:
                flip(tbShape, "shape");
                break;
            case R.id.tbSticker:
                flip(tbSticker, "sticker");
                break;
            case R.id.tbClearScreen:
                flip(tbClearScreen, "clearscreen");
                break;
            case R.id.tbImage:
                flip(tbImage, "image");
                break;
        }
    }

    private void flip(ToggleButton toggleButton, String key) {
        // isShown is read before the write, so a key never stored, which counts as "yes", becomes
        // "no" on the first tap.
        settingeditor.putString(key, isShown(key) ? "no" : "yes");
        // commit writes synchronously and updates the in-memory values, so showState below already
        // sees the flipped value.
        settingeditor.commit();
        showState(toggleButton, key);
    }

    private void showState(ToggleButton toggleButton, String key) {
        toggleButton.setBackgroundResource(isShown(key) ? R.drawable.on : R.drawable.off);
    }

    private boolean isShown(String key) {
        // Any stored value other than "yes", in any letter case, counts as hidden.
        return settingpref.getString(key, "yes").equalsIgnoreCase("yes");
    }
}
