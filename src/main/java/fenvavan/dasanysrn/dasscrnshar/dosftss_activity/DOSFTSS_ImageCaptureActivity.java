/*
 * Does all its work in onCreate and then closes. It draws the service's mainrelative view into an
 * ARGB_8888 bitmap of the view's current size, writes it as a PNG named by the current time into a
 * folder named after the app, and asks the media scanner to index it. The service is restarted
 * whether or not saving worked; the preview opens only when a path was set.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fenvavan.dasanysrn.dasscrnshar.R;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves what the overlay shows (the service's mainrelative, menus already hidden by ivsave) as a
 * PNG in the public pictures folder, brings the overlay's menus back with a fromCapture start and
 * opens the preview on the file.
 */
public class DOSFTSS_ImageCaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imgPath = null;
        try {
            // createBitmap throws for a width or height of 0, which lands in the catch and shows
            // the toast instead of saving.
            Bitmap bitmap = Bitmap.createBitmap(DOSFTSS_CustomFloatingViewService.mainrelative.getWidth(),
                    DOSFTSS_CustomFloatingViewService.mainrelative.getHeight(), Bitmap.Config.ARGB_8888);
            DOSFTSS_CustomFloatingViewService.mainrelative.draw(new Canvas(bitmap));
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            // mkdirs also returns false when the folder already exists, so its result is not
            // checked; a folder that cannot be made surfaces as an exception from
            // FileOutputStream.
            folder.mkdirs();
            File file = new File(folder, "Drawing_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Set only after the stream closed without an exception, so a non-null path means the
            // file was written.
            imgPath = file.getAbsolutePath();
            MediaScannerConnection.scanFile(this, new String[]{imgPath}, null, null);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to save drawing", Toast.LENGTH_SHORT).show();
        }

        // Runs on success and failure alike, so the overlay's menus come back either way.
        startService(new Intent(DOSFTSS_ImageCaptureActivity.this, DOSFTSS_CustomFloatingViewService.class)
                .putExtra("fromCapture", true));
        if (imgPath != null) {
            startActivity(new Intent(DOSFTSS_ImageCaptureActivity.this, DOSFTSS_ShareDrawActivity.class)
                    .putExtra("imgpath", imgPath));
        }
        finish();
    }
}
