package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_FloatingViewManager;

/**
 * Reached once every permission is in place: starts the overlay service in the foreground and
 * closes, leaving the user on the screen they want to draw over.
 */
public class DOSFTSS_MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent listenerServiceIntent = new Intent(DOSFTSS_MainActivity.this, DOSFTSS_CustomFloatingViewService.class);
        listenerServiceIntent.putExtra(DOSFTSS_CustomFloatingViewService.EXTRA_CUTOUT_SAFE_AREA, DOSFTSS_FloatingViewManager.findCutoutSafeArea(DOSFTSS_MainActivity.this));
        ContextCompat.startForegroundService(DOSFTSS_MainActivity.this, listenerServiceIntent);
        finish();
    }
}
