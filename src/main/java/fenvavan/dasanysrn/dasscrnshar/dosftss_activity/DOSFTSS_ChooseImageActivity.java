package fenvavan.dasanysrn.dasscrnshar.dosftss_activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera ("image" extra "camera") or picks one from the gallery
 * ("gallery") for the overlay service. On success the bitmap and a file path of it (read for its
 * EXIF rotation) are handed to the service's static fields and "CLOSE" is broadcast; on cancel or
 * failure "ERROR" is broadcast. Either way this screen closes.
 */
public class DOSFTSS_ChooseImageActivity extends AppCompatActivity {
    static final int CAMERA_REQUEST = 1;
    static final int GALLERY_REQUEST = 2;
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageFile = new File(getExternalCacheDir(), "selected_image.jpg");
        if ("camera".equals(getIntent().getStringExtra("image"))) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(intent, CAMERA_REQUEST);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK) {
            try {
                // A picked image is copied to imageFile, so both sources end as a file path.
                if (requestCode == GALLERY_REQUEST) {
                    try (InputStream in = getContentResolver().openInputStream(data.getData());
                         OutputStream out = new FileOutputStream(imageFile)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            DOSFTSS_CustomFloatingViewService.selectedimg = bitmap;
            DOSFTSS_CustomFloatingViewService.selectedimgPath = imageFile.getAbsolutePath();
            DOSFTSS_CustomFloatingViewService.isimgsel = true;
            sendBroadcast(new Intent("CLOSE"));
        } else {
            sendBroadcast(new Intent("ERROR"));
        }
        finish();
    }
}
