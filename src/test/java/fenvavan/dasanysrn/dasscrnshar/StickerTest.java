/*
 * Exercises the floating overlay's text, asset-sticker and picture tools end to end, using helpers
 * from OverlayTestBase to tap a drawing option, fill in the dialog it opens and let queued work
 * run. Results are read from the static views of DOSFTSS_CustomFloatingViewService: rlMain holds
 * the placed stickers, while mainrelative and drawviewmain are rendered to bitmaps so pixels can
 * be checked. Within a test each step acts on what the previous one left on the overlay, so their
 * order matters. The picture tests go through DOSFTSS_ChooseImageActivity with a JPEG written by
 * writeImage, which carries a chosen EXIF orientation.
 */
package fenvavan.dasanysrn.dasscrnshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_ChooseImageActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_adapter.DOSFTSS_DrawOptionAdapter;
import fenvavan.dasanysrn.dasscrnshar.dosftss_service.DOSFTSS_CustomFloatingViewService;
import fenvavan.dasanysrn.dasscrnshar.dosftss_sticker.DOSFTSS_StickerView;
import fenvavan.dasanysrn.dasscrnshar.dosftss_sticker.DOSFTSS_TextSticker;

/**
 * J11 to J13: text, stickers from the assets and pictures from the camera or gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest extends OverlayTestBase {

    /**
     * Read anew on each call because the service keeps the sticker container in a static field.
     */
    private ViewGroup rlMain() {
        return DOSFTSS_CustomFloatingViewService.rlMain;
    }

    /**
     * Returns the first child of rlMain that is an instance of the given type, or null when none
     * is, which the tests use to show a sticker was removed.
     */
    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < rlMain().getChildCount(); i++) {
            if (type.isInstance(rlMain().getChildAt(i))) {
                return type.cast(rlMain().getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Opens the text dialog, types the text and confirms; idle() then runs the posted work so the
     * sticker exists before the caller looks for it.
     */
    private void addText(String text) {
        tapOption(R.string.textOnClick);
        Dialog dialog = lastDialog();
        ((EditText) dialogView(dialog, R.id.edittext)).setText(text);
        dialogView(dialog, R.id.dialogok).performClick();
        idle();
    }

    @Test
    public void textIsAddedEditedAndDeleted() throws Exception {
        // An empty entry must give the toast and add no sticker.
        addText("");
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertEquals(null, child(DOSFTSS_TextSticker.class));
        // Closes the dialog the empty entry left open, so the next addText works on a fresh one.
        lastDialog().dismiss();

        addText("Hello");
        DOSFTSS_TextSticker sticker = child(DOSFTSS_TextSticker.class);
        assertEquals("Hello", sticker.textViewArt.getText().toString());
        assertEquals(Color.parseColor("#e87dff"), sticker.textViewArt.getCurrentTextColor());
        // A Typeface can't be compared by value, so widths are compared instead: a paint set to
        // drawingfont10 at the same size measures a string of wide and narrow letters, which
        // differs between fonts, within 0.01 px.
        Paint font10 = new Paint();
        font10.setTypeface(Typeface.createFromAsset(app.getAssets(), "drawingfont/drawingfont10.ttf"));
        font10.setTextSize(sticker.textViewArt.getTextSize());
        assertEquals(font10.measureText("Hello WWW iii"), sticker.textViewArt.getPaint().measureText("Hello WWW iii"), 0.01f);

        // The finger moves by (50, 60), from (30, 30) to (80, 90), and the asserted position
        // equals that offset, so the sticker is expected to start at the origin and follow the
        // finger.
        drag(sticker, 30, 30, 80, 90);
        assertEquals(50f, sticker.getX(), 0);
        assertEquals(60f, sticker.getY(), 0);

        ((ViewGroup) sticker).getChildAt(2).performClick();
        // The third child of the sticker (index 2) opens this style dialog.
        Dialog style = lastDialog();
        ((EditText) dialogView(style, R.id.edText)).setText("World");
        // Colour item 3 is expected to give #A5D6A7, checked after OK.
        tapItem((RecyclerView) dialogView(style, R.id.rvTextColor), 3, R.id.imageViewColor2);
        // Read from the service by reflection so the chosen font can be checked with assertSame
        // against the exact instance the spinner picks.
        List<Typeface> fonts = ReflectionHelpers.getField(service, "fontnameslist");
        assertEquals(2, fonts.size());
        Spinner spinner = (Spinner) dialogView(style, R.id.spTextFont);
        spinner.setSelection(1);
        // Lets the spinner's selection reach its listener before OK is pressed.
        idle();
        dialogView(style, R.id.dialogok).performClick();
        assertEquals("World", sticker.textViewArt.getText().toString());
        assertEquals(Color.parseColor("#A5D6A7"), sticker.textViewArt.getCurrentTextColor());
        assertSame(fonts.get(1), sticker.textViewArt.getTypeface());

        ((ViewGroup) sticker).getChildAt(1).performClick();
        // The second child (index 1) removes the text sticker from rlMain.
        assertEquals(null, child(DOSFTSS_TextSticker.class));
    }

    @Test
    public void stickerFromAssetsIsPlacedMovedAndDeleted() {
        tapOption(R.string.stickerOnClick);
        Dialog dialog = lastDialog();
        RecyclerView grid = (RecyclerView) dialogView(dialog, R.id.gvSticker);
        // Lets the grid lay out its adapter before the item count is read.
        idle();
        assertEquals(3, grid.getAdapter().getItemCount());
        // With nothing tapped, OK must keep the dialog up and show a toast.
        dialogView(dialog, R.id.dialogok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Please select sticker", ShadowToast.getTextOfLatestToast());
        tapItem(grid, 1, R.id.image);
        dialogView(dialog, R.id.dialogok).performClick();
        idle();
        DOSFTSS_StickerView sticker = child(DOSFTSS_StickerView.class);
        assertNotNull(sticker);
        // 128 px square centred on the 320 x 470 overlay: 96..224 by 171..299.
        int blue = Color.parseColor("#03A9F4");
        // (160, 235) is the centre of the square given above: (96 + 224) / 2 by (171 + 299) / 2.
        assertEquals(blue, render(DOSFTSS_CustomFloatingViewService.mainrelative).getPixel(160, 235));

        // Moves the sticker by (50, 100), so its square becomes 146..274 by 271..399 around (210,
        // 335), and (160, 200) falls outside it.
        drag(DOSFTSS_CustomFloatingViewService.mainrelative, 160, 235, 200, 300, 210, 335);
        Bitmap moved = render(DOSFTSS_CustomFloatingViewService.mainrelative);
        assertEquals(blue, moved.getPixel(210, 335));
        assertFalse(moved.getPixel(160, 200) == blue);

        // This stroke runs below the moved square (bottom 399), so it lands on the drawing layer;
        // its middle point (280, 440) must have some alpha.
        drag(DOSFTSS_CustomFloatingViewService.mainrelative, 250, 440, 310, 440);
        assertTrue(Color.alpha(render(DOSFTSS_CustomFloatingViewService.drawviewmain).getPixel(280, 440)) > 0);

        // The bottom-right handle, now at (274, 399), scales the diamond about its centre (210, 335).
        assertFalse(render(DOSFTSS_CustomFloatingViewService.mainrelative).getPixel(210, 415) == blue);
        // Dragging the handle by (30, 30) takes it from 64 to 94 px from the centre on each axis,
        // so the image now reaches about 94 px below the centre and (210, 415), 80 px below it,
        // turns blue.
        drag(DOSFTSS_CustomFloatingViewService.mainrelative, 274, 399, 304, 429);
        assertEquals(blue, render(DOSFTSS_CustomFloatingViewService.mainrelative).getPixel(210, 415));

        // The delete corner is the image's top left, now at (116, 241).
        drag(DOSFTSS_CustomFloatingViewService.mainrelative, 116, 241);
        // Touching the delete corner removes the sticker, and the drawing layer must show again.
        assertEquals(null, child(DOSFTSS_StickerView.class));
        assertEquals(View.VISIBLE, DOSFTSS_CustomFloatingViewService.drawviewmain.getVisibility());

        // A new dialog has no choice until one is tapped.
        tapOption(R.string.stickerOnClick);
        // OK on a new dialog without a tap must place nothing: the earlier choice is not kept.
        dialogView(lastDialog(), R.id.dialogok).performClick();
        assertEquals(null, child(DOSFTSS_StickerView.class));
    }

    @Test
    public void clearDrawingTakesTextAndStickersOff() {
        addText("Hello");
        tapOption(R.string.stickerOnClick);
        Dialog dialog = lastDialog();
        tapItem((RecyclerView) dialogView(dialog, R.id.gvSticker), 0, R.id.image);
        dialogView(dialog, R.id.dialogok).performClick();
        // Both the text sticker and the asset sticker sit in rlMain.
        assertEquals(2, rlMain().getChildCount());

        tapOption(R.string.clearDrawingOnClick);
        // Confirming the clear dialog must also empty rlMain, not only the drawing.
        dialogView(lastDialog(), R.id.dialogok).performClick();
        assertEquals(0, rlMain().getChildCount());
    }

    /**
     * Writes a 1600 x 800 red JPEG, then sets its EXIF orientation and saves it again; a 90 degree
     * turn should therefore arrive as 800 x 1600.
     */
    private File writeImage(File file, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /**
     * Opens Add Image, taps the camera or gallery button and checks the service started
     * DOSFTSS_ChooseImageActivity with the matching "image" extra; that activity is then built
     * with the same intent so it sees the extra.
     */
    private Activity choose(int pickerId, String source) {
        tapOption(R.string.addImageOnClick);
        dialogView(lastDialog(), pickerId).performClick();
        Intent choose = shadowOf(service).getNextStartedActivity();
        assertEquals(DOSFTSS_ChooseImageActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(source, choose.getStringExtra("image"));
        return Robolectric.buildActivity(DOSFTSS_ChooseImageActivity.class, choose).setup().get();
    }

    @Test
    public void galleryPictureArrivesTurnedByItsExif() throws Exception {
        Activity activity = choose(R.id.ivgallery, "gallery");
        // The activity asks for a picture with ACTION_PICK for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = writeImage(new File(app.getCacheDir(), "picked.jpg"), ExifInterface.ORIENTATION_ROTATE_90);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Makes the content resolver hand out the written file for this content URI, as the media
        // store would.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(picked));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // After a picked picture the chooser activity must close itself.
        assertTrue(activity.isFinishing());
        idle();

        DOSFTSS_StickerView sticker = child(DOSFTSS_StickerView.class);
        // The placed bitmap is read by reflection; 800 by 1600 shows the 90 degree EXIF turn was
        // applied to the 1600 x 800 source.
        Bitmap placed = ReflectionHelpers.getField(sticker, "bitmap");
        assertEquals(800, placed.getWidth());
        assertEquals(1600, placed.getHeight());
        // Larger than the 320 x 470 overlay, it is scaled down to fit whole.
        float[] corners = ReflectionHelpers.callInstanceMethod(sticker, "corners");
        for (int i = 0; i < 8; i += 2) {
            assertTrue(corners[i] >= 0 && corners[i] <= 320.5f && corners[i + 1] >= 0 && corners[i + 1] <= 470.5f);
        }
        // For a path with no file, so no EXIF to read, the same bitmap instance must come back
        // unturned.
        assertSame(placed, DOSFTSS_CustomFloatingViewService.rotateImageIfRequired(placed, new File(app.getCacheDir(), "gone.jpg").getPath()));
    }

    /** The media store that scans the camera's file:// output; it hands the file back. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Whatever method is asked, answers with the given path as a file URI under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPictureIsPlacedAndCancelGoesBackToDrawing() throws Exception {
        // Registered under the media store authority so the app's calls to it reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Activity activity = choose(R.id.ivcamera, "camera");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test plays the camera: it writes the image itself to the output URI the intent
        // names.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(output.getPath()), ExifInterface.ORIENTATION_NORMAL);
        // The camera result carries no data intent, since the picture is in the output file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        Bitmap placed = ReflectionHelpers.getField(child(DOSFTSS_StickerView.class), "bitmap");
        // Normal orientation keeps the 1600 px width.
        assertEquals(1600, placed.getWidth());

        // Set to a non-zero value so the cancel can be seen resetting it to 0.
        DOSFTSS_DrawOptionAdapter.position = 3;
        activity = choose(R.id.ivcamera, "camera");
        // A cancelled capture must put the overlay back into drawing: option 0, drawing layer
        // shown and drawing touch enabled.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(0, DOSFTSS_DrawOptionAdapter.position);
        assertEquals(View.VISIBLE, DOSFTSS_CustomFloatingViewService.drawviewmain.getVisibility());
        assertFalse(DOSFTSS_CustomFloatingViewService.mFloatingViewManager.getdisabledrawtouch());
    }
}
