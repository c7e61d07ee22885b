/*
 * Only sets its layout in onCreate; it keeps no state and handles no input of its own.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fenvavan.dasanysrn.dasscrnshar.R;

/**
 * Shows the privacy policy text from R.string.privacy_policy.
 */
public class DOSFTSS_PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dosftss_activity_privacy_policy);
    }
}
