/*
 * Runs a started foreground service that lays a drawing overlay over other apps. The overlay is a
 * small floating icon plus a full-screen layout that holds a canvas, a sticker container, an
 * option grid and a toolbar. The first full onStartCommand pass inflates the views, loads fonts
 * and sticker assets from assets, builds the option list from the "setpref" preferences and hands
 * the icon and layout to DOSFTSS_FloatingViewManager. Later start commands, the CLOSE and ERROR
 * broadcasts, and the option, toolbar and shape clicks only switch visibility, canvas mode and
 * drawer, and add or remove stickers. Views, the canvas, the manager and the picked image sit in
 * static fields that other classes share. The selected option, colour, sticker and font are static
 * adapter fields, reset to 0 or -1 whenever a dialog closes.
 */
package fenvavan.dasanysrn.dasscrnshar.dosftss_service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fenvavan.dasanysrn.dasscrnshar.R;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_ChooseImageActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_ImageCaptureActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_activity.DOSFTSS_SettingActivity;
import fenvavan.dasanysrn.dasscrnshar.dosftss_adapter.DOSFTSS_BrushColorAdapter;
import fenvavan.dasanysrn.dasscrnshar.dosftss_adapter.DOSFTSS_DrawOptionAdapter;
import fenvavan.dasanysrn.dasscrnshar.dosftss_adapter.DOSFTSS_SpinnerAdapter;
import fenvavan.dasanysrn.dasscrnshar.dosftss_adapter.DOSFTSS_StickerAdapter;
import fenvavan.dasanysrn.dasscrnshar.dosftss_adapter.DOSFTSS_TextColorAdapter;
import fenvavan.dasanysrn.dasscrnshar.dosftss_model.DOSFTSS_DrawOptionModel;
import fenvavan.dasanysrn.dasscrnshar.dosftss_sticker.DOSFTSS_StickerView;
import fenvavan.dasanysrn.dasscrnshar.dosftss_sticker.DOSFTSS_TextSticker;
import fenvavan.dasanysrn.dasscrnshar.dosftss_view.DOSFTSS_CanvasView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The service is its own listener for several interfaces: onClick handles the toolbar and shape
 * buttons, onEdit and onDelete come from text stickers, onItemSelected comes from the font
 * spinner, onDraw comes from the canvas, and onFinishFloatingView and onTouchFinished come from
 * the floating view manager.
 */
public class DOSFTSS_CustomFloatingViewService extends Service implements DOSFTSS_FloatingViewListener, View.OnClickListener, DOSFTSS_TextSticker.TextStickerListener, AdapterView.OnItemSelectedListener, DOSFTSS_CanvasView.DrawListener {
    /**
     * Read from the start intent only on the first full setup pass and passed straight to
     * setSafeInsetRect; when the extra is absent, getParcelableExtra yields null and that null is
     * what the manager receives.
     */
    public static final String EXTRA_CUTOUT_SAFE_AREA = "cutout_safe_area";

    /**
     * Grid of drawing options inside mainrelative; adapterSetup gives it a two-column
     * GridLayoutManager and binds it to drawOptionAdapter.
     */
    RecyclerView rvDrawOption;
    DOSFTSS_DrawOptionAdapter drawOptionAdapter;
    /**
     * Backing list for drawOptionAdapter; entries are matched by optionName, so the same option
     * never appears twice as long as additions go through isNotInList.
     */
    ArrayList<DOSFTSS_DrawOptionModel> list;

    ImageView ivEye, ivsave, ivSettings, ivExit;

//    Draw Shapes Start
    ImageView ivShapePen, ivShapeLine, ivShapeRectangle, ivShapeCircule, ivShapeEllipse, ivShapeQubicBezier, ivShapeQuadraticBezier;
//    Draw Shapes End

//    Define Main View Start
    public static RelativeLayout mainrelative;
    /**
     * Canvas inside mainrelative; static so it stays reachable while the layout is moved in and
     * out of the window manager.
     */
    public static DOSFTSS_CanvasView drawviewmain;
//    Define Main View End

    String stdeleteaction = "deleteaction";
    /**
     * iconView is the collapsed floating button shown while the menu is closed; imgmenu is the
     * toggle that swaps between that icon and the open menu.
     */
    public static ImageView iconView, imgmenu;
    /**
     * Panel holding the option grid and toolbar; its alpha follows the stored opacity preference.
     */
    public static LinearLayout leftmenu;
    /**
     * Shared by the brush-size and eraser-size dialogs, which both read and write the single
     * "brushvalue" preference, so one setting drives the canvas stroke width for pen and eraser
     * alike.
     */
    float brushval = 20;
    /**
     * Alpha for leftmenu, from 0 to 1; reread from preferences on setup and each time the floating
     * icon is tapped.
     */
    float opacityValue = 1;

    /**
     * Used only to open sticker files when the sticker dialog is confirmed; assigned during the
     * first full setup pass.
     */
    AssetManager asstmgr;

    /**
     * Palette string picked in the brush dialog when the colour adapter's static position is not
     * 0.
     */
    String selcolor;

    /**
     * Container for image and text stickers, separate from the canvas so clearing the drawing and
     * clearing stickers are distinct steps.
     */
    public static RelativeLayout rlMain;
    /**
     * Static, so it outlives a single service instance; null means no overlay is built, and
     * onStartCommand tests it to decide between full setup and just handling extras.
     */
    public static DOSFTSS_FloatingViewManager mFloatingViewManager;

    Button upclick;
//    Shared Preference Object Start
    SharedPreferences settingpref;
    /**
     * Every write through this editor is followed by commit(), so values such as shapeindexval are
     * on disk before shapeviewSetup reads them back.
     */
    SharedPreferences.Editor settingeditor;
//    Shared Preference Object End

    String[] colorpallete = { "#e87dff", "#C6FF00", "#E64A19", "#A5D6A7", "#00BCD4",
           "#4A148C", "#B39DDB", "#FFF59D", "#00838F", "#FFFFFF", "#00C853",
           "#E91E63", "#8D6E63", "#4DD0E1", "#FF7043", "#FFEB3B", "#2196F3",
           "#00695C", "#7986CB", "#F06292", "#1B5E20", "#616161", "#212121",
           "#AEEA00", "#BA68C8", "#AD1457", "#4527A0", "#9E9D24", "#3F51B5",
           "#D4E157", "#FF6F00", "#4DB6AC", "#673AB7", "#69F0AE", "#3E2723",
           "#1565C0", "#BBDEFB", "#AEEA00", "#8E24AA", "#1A237E", "#000000",
           "#00897B"};

    /**
     * Parsed from a string preference with Integer.parseInt, which throws NumberFormatException if
     * the stored text is not a whole number.
     */
    int positionval = 1;

    /**
     * Incremented before each text sticker is created and used as that sticker's view id, so the
     * first text sticker gets id 1, the second id 2.
     */
    int counter = 0;
    int imgcounter = 0;
    /**
     * When true, selectedimg holds a picked image waiting to become a sticker; both the setup pass
     * and the CLOSE broadcast clear the flag before using the bitmap, so each picked image is
     * added once.
     */
    public static boolean isimgsel;
    public static Bitmap selectedimg;
    /**
     * File path of selectedimg, read only to get its EXIF orientation in rotateImageIfRequired.
     */
    public static String selectedimgPath;

    int animcounter = 1;
    int selcolorposition = 0;
    /**
     * Sticker view currently in edit mode; setCurrentEdit turns the previous one off before
     * switching.
     */
    public static DOSFTSS_StickerView mCurrentView;

    String staddtx, stshape, stdrawmode, stmenubar;
    String stmbp, stshakedevice;

    ArrayList<String> stickerlist = new ArrayList<>();
    ArrayList<String> stickerpathlist = new ArrayList<>();
    ImageLoader imageLoader;
    int colorselval = -1;
    int textfontselval = -1;
    /**
     * Typefaces in the order getAssets().list("drawingfont") returned them; the font spinner's
     * position indexes straight into this list.
     */
    ArrayList<Typeface> fontnameslist = new ArrayList<>();
    /**
     * Starts true because the menu is visible right after setup; every collapse or expand flips
     * it.
     */
    boolean ismenuopen = true;

    /**
     * Shape picker card, made visible only by the shapes option and hidden by most other options.
     */
    CardView cadrviewShapes;
    MyReceiver myReceiver;
    /**
     * Stickers and text stickers added to rlMain, in insertion order; the clear option removes
     * each one from rlMain, and onTop reorders entries only within this list.
     */
    ArrayList<View> mViews = new ArrayList<>();
    /**
     * Text sticker that is the target of onEdit and onDelete: the most recently created one, or
     * the last one tapped.
     */
    DOSFTSS_TextSticker currentTextSticker;

    String ststicker, stcleardraw, stimage;
    /**
     * Index into stickerlist and stickerpathlist chosen in the sticker dialog; -1 means nothing
     * chosen, and it is reset each time the dialog opens.
     */
    int selstickerval = -1;
    private static final int NOTIFICATION_ID = 908114;
    /**
     * These position keys live in the default shared preferences, not in "setpref";
     * onTouchFinished writes them and loadOptions reads them.
     */
    private static final String PREF_KEY_LAST_POSITION_X = "last_position_x";
    private static final String PREF_KEY_LAST_POSITION_Y = "last_position_y";

    /**
     * Works in three phases: reacting to fromCapture, fromPreview or the delete action on any
     * intent, returning early when the overlay already exists, and otherwise building the whole
     * overlay and going foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("DIVYANG", "START_SERVICE");

        // The system can pass a null intent when restarting a sticky service, so the extras are
        // read only inside this check, and the setup below then reads an empty intent.
        if (intent != null) {
            // Set when returning from a capture; it puts the menu back in draw mode with option 0
            // highlighted, undoing what the save button hid.
            boolean fromCapture = intent.getBooleanExtra("fromCapture",false);

            if (fromCapture) {
                if (mFloatingViewManager!=null){
                    // Static index of the highlighted option; 0 is the pen option because
                    // adapterSetup adds it first.
                    DOSFTSS_DrawOptionAdapter.position = 0;
                    drawOptionAdapter.notifyDataSetChanged();
                    imgmenu.setVisibility(View.VISIBLE);
                    leftmenu.setVisibility(View.VISIBLE);
                    drawviewmain.setVisibility(View.VISIBLE);
                    drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                    cadrviewShapes.setVisibility(View.GONE);
                    // Clears the highlight the save button set on ivsave before the capture
                    // started.
                    ivsave.setBackgroundColor(Color.parseColor("#151d27"));
                    Toast.makeText(DOSFTSS_CustomFloatingViewService.this, "Draw mode selected", Toast.LENGTH_SHORT).show();
                    // getdisabledrawtouch is true after the eye toggle or settings turned drawing
                    // off; enableWindowView switches the overlay back to taking touches and resets
                    // the flag.
                    if (mFloatingViewManager.getdisabledrawtouch()){
                        enableWindowView();
                    }
                }
            }else{
                // Only checked when fromCapture is false; it reopens the menu and hides the
                // collapsed icon without changing the canvas mode.
                boolean fromPreview = intent.getBooleanExtra("fromPreview",false);
                if (fromPreview){
                    if (mFloatingViewManager!=null){
                        iconView.setVisibility(View.GONE);
                        leftmenu.setVisibility(View.VISIBLE);
                        imgmenu.setVisibility(View.VISIBLE);
                        if (mFloatingViewManager.getdisabledrawtouch()){
                            enableWindowView();
                        }
                    }
                }
            }

            String action = intent.getAction();
            // stdeleteaction is the action of the notification's Cancel PendingIntent, so this
            // branch is the notification path for shutting the overlay down.
            if (action != null && action.equalsIgnoreCase(stdeleteaction)){
                try {
                    if (mFloatingViewManager != null) {
                        // Sticker and text views are dropped from rlMain before the manager takes
                        // the windows down.
                        rlMain.removeAllViews();
                        mFloatingViewManager.removeAllViewToWindow();
                        mFloatingViewManager.removedrawview();
                    }
                    // stopForeground(false) leaves the notification posted, which is why it is
                    // cancelled explicitly with the same NOTIFICATION_ID.
                    stopForeground(false);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(NOTIFICATION_ID);
                    // stopSelf leads to onDestroy, where destroyFloatingView sets
                    // mFloatingViewManager back to null.
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // mFloatingViewManager is static, so it outlives any one service instance. Once it exists,
        // a later start command only handles the extras above and returns here. All the setup
        // below runs again only after destroyFloatingView has set it back to null in onDestroy.
        // Returning here also skips startForeground, which the first full pass has already called.
        if (mFloatingViewManager != null) {
            return START_STICKY;
        }
        // A blank Intent lets the getBooleanExtra and getParcelableExtra calls below run on a
        // sticky restart; they then return false and null.
        if (intent == null) {
            intent = new Intent();
        }

        // Screen metrics are needed only by loadOptions, to turn fractional initial x and y
        // settings into pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Private "setpref" store for brush width, selected shape index, opacity and the on/off
        // flags of optional menu items.
        settingpref = getSharedPreferences("setpref", MODE_PRIVATE);
        settingeditor = settingpref.edit();

        LayoutInflater inflater = LayoutInflater.from(DOSFTSS_CustomFloatingViewService.this);

        // On a fromCapture start the existing static mainrelative is kept instead of inflating a
        // fresh layout, and the lookups below read from it.
        if (!intent.getBooleanExtra("fromCapture",false))
            mainrelative = (RelativeLayout) inflater.inflate(R.layout.dosftss_draw_options_layout, null, false);

        iconView = (ImageView) inflater.inflate(R.layout.dosftss_drawfloatingview, null, false);

        // These lookups need mainrelative to be set, so they have to follow the inflation step.
        drawviewmain = mainrelative.findViewById(R.id.canvas);
        rlMain = mainrelative.findViewById(R.id.rlMain);

        // Transparent base so the screen underneath stays visible through the canvas.
        drawviewmain.setBaseColor(Color.TRANSPARENT);
        drawviewmain.setPaintStrokeColor(getResources().getColor(R.color.drawdefaultcolor));
        drawviewmain.drawListener(this);
        drawviewmain.setDrawer(DOSFTSS_CanvasView.Drawer.PEN);

        // Each full setup starts with the pen shape: shapeindexval 1 matches the PEN drawer set
        // just above, and shapeviewSetup later highlights the pen button from this value.
        settingeditor.putInt("shapeindexval", 1);
        settingeditor.commit();

        // Stroke width comes back from the last confirmed size dialog, defaulting to 20 when none
        // was saved.
        brushval = settingpref.getFloat("brushvalue", 20f);
        drawviewmain.setPaintStrokeWidth(brushval);
        leftmenu = mainrelative.findViewById(R.id.leftmenu);

        imgmenu = mainrelative.findViewById(R.id.imgmenu);

        // Toggles between the open menu and the collapsed floating icon, tracked by ismenuopen.
        imgmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing hides the panel and its toggle, shows the icon, and asks the manager
                // to show the floating button and take mainrelative out of the window.
                if (ismenuopen) {
                    imgmenu.setImageResource(R.drawable.menudown);
                    ismenuopen = false;
                    leftmenu.setVisibility(View.GONE);
                    imgmenu.setVisibility(View.GONE);

                    iconView.setVisibility(View.VISIBLE);

                    if (mFloatingViewManager != null) {
                        mFloatingViewManager.showfloatingbutton();
                        mFloatingViewManager.removeview(mainrelative);
                    }
                } else {
                    // Expanding slides the panel in over 500 ms and asks the manager to remove the
                    // floating icon window.
                    imgmenu.setImageResource(R.drawable.ic_floating_off);
                    ismenuopen = true;
                    ViewAnimator.animate(leftmenu).slideTopIn().duration(500).start();

                    leftmenu.setVisibility(View.VISIBLE);
                    imgmenu.setVisibility(View.VISIBLE);

                    if (mFloatingViewManager != null){
                        mFloatingViewManager.removefloatingWindow();
                    }
                }
            }
        });

        // The preference key is a string resource; the default 1 means fully opaque.
        opacityValue = settingpref.getFloat(getResources().getString(R.string.opacity_value), 1);
        leftmenu.setAlpha(opacityValue);

        // Order matters: inIt creates list and finds the views, adapterSetup fills list and binds
        // rvDrawOption, clickListener needs the buttons, and shapeviewSetup reads the
        // shapeindexval committed above.
        inIt();
        adapterSetup();
        clickListener();
        shapeviewSetup();

        // Resets the shared static selections: option 0 (pen), brush colour 0, no sticker (-1),
        // text colour 0.
        DOSFTSS_DrawOptionAdapter.position = 0;
        drawOptionAdapter.notifyDataSetChanged();

        DOSFTSS_BrushColorAdapter.brushColorPosition = 0;
        DOSFTSS_StickerAdapter.StickerPosition = -1;
        DOSFTSS_TextColorAdapter.textColorPosition = 0;

        // The image loader caches in memory and on disk, decodes as RGB_565 and fades images in
        // over 400 ms; ImageLoader is a process-wide singleton configured here.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions);
        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

            // Each file under assets/drawingfont becomes a Typeface; if listing fails with
            // IOException the font list keeps whatever was added before the failure.
            String[] flist;
            try {
                flist = getAssets().list("drawingfont");
                for (int i = 0; i < flist.length; i++) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(),
                            "drawingfont/" + flist[i]);
                    fontnameslist.add(typeface);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            asstmgr = getAssets();
            String[] f;
            // Both sticker lists grow in the same loop, which keeps their indices aligned for the
            // sticker dialog.
            stickerpathlist.clear();

            try {
                f = getAssets().list("drawsticker");
                for (int i = 0; i < f.length; i++) {
                    stickerlist.add("assets://drawsticker/" + f[i]);
                    stickerpathlist.add("drawsticker/" + f[i]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        // The parsed number is stored in positionval.
        positionval = Integer.parseInt(settingpref.getString("positionvalue","1"));
        // The service is passed both as Context and as DOSFTSS_FloatingViewListener, so the
        // manager calls back into onFinishFloatingView and onTouchFinished.
        mFloatingViewManager = new DOSFTSS_FloatingViewManager(DOSFTSS_CustomFloatingViewService.this, DOSFTSS_CustomFloatingViewService.this);
        mFloatingViewManager.setFixedTrashIconImage(R.drawable.crossimg);
        mFloatingViewManager.setActionTrashIconImage(R.drawable.floating_rouned);
        // The cutout rectangle comes from EXTRA_CUTOUT_SAFE_AREA on the start intent, or null when
        // that extra is absent.
        mFloatingViewManager.setSafeInsetRect(intent.getParcelableExtra(EXTRA_CUTOUT_SAFE_AREA));

            // Each optional option follows one rule: a stored "yes" (any case, and also the
            // default) appends it if no entry of that name exists; any other value removes it.
            // Appended options follow the six fixed ones in the order text, shapes, sticker,
            // clear, image.
            staddtx = settingpref.getString("addtx","yes");
            if (staddtx.equalsIgnoreCase("yes")){
                if (isNotInList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_text)))
                    list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_text));
            }else {
                removeFromList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_text));
            }

            stshape = settingpref.getString("shape","yes");
            if (stshape.equalsIgnoreCase("yes")){
                if (isNotInList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_shapes)))
                    list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_shapes));
            }else {
                removeFromList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_shapes));
            }

            ststicker = settingpref.getString("sticker","yes");
            if (ststicker.equalsIgnoreCase("yes")){
                if (isNotInList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_sticker)))
                    list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_sticker));
            }else {
                removeFromList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_sticker));
            }

            stcleardraw = settingpref.getString("clearscreen","yes");
            if (stcleardraw.equalsIgnoreCase("yes")){
                if (isNotInList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_reset_draw)))
                    list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_reset_draw));
            }else {
                removeFromList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_reset_draw));
            }

            stimage = settingpref.getString("image","yes");
            if (stimage.equalsIgnoreCase("yes")){
                if (isNotInList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.addImageOnClick), R.drawable.ic_select_image)))
                    list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.addImageOnClick), R.drawable.ic_select_image));
            }else {
                removeFromList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.addImageOnClick), R.drawable.ic_select_image));
            }

            // One refresh after all five optional entries have been added or removed.
            drawOptionAdapter.notifyDataSetChanged();

            // Both values default to "no" and are stored in fields.
            stdrawmode = settingpref.getString("drawmode","no");
            stmenubar = settingpref.getString("menubar","no");

        // Tapping the collapsed icon reruns the option-list rules, so changes made in the settings
        // screen show up when the menu reopens, then expands the overlay.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                opacityValue = settingpref.getFloat(getResources().getString(R.string.opacity_value), 1);
                leftmenu.setAlpha(opacityValue);

                staddtx = settingpref.getString("addtx","yes");
                if (staddtx.equalsIgnoreCase("yes")){
                    if (isNotInList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_text)))
                        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_text));
                }else {
                    removeFromList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_text));
                }

                stshape = settingpref.getString("shape","yes");
                if (stshape.equalsIgnoreCase("yes")){
                    if (isNotInList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_shapes)))
                        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_shapes));
                }else {
                    removeFromList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_shapes));
                }

                ststicker = settingpref.getString("sticker","yes");
                if (ststicker.equalsIgnoreCase("yes")){
                    if (isNotInList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_sticker)))
                        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_sticker));
                }else {
                    removeFromList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_sticker));
                }

                stcleardraw = settingpref.getString("clearscreen","yes");
                if (stcleardraw.equalsIgnoreCase("yes")){
                    if (isNotInList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_reset_draw)))
                        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_reset_draw));
                }else {
                    removeFromList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_reset_draw));
                }

                stimage = settingpref.getString("image","yes");
                if (stimage.equalsIgnoreCase("yes")){
                    if (isNotInList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.addImageOnClick), R.drawable.ic_select_image)))
                        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.addImageOnClick), R.drawable.ic_select_image));
                }else {
                    removeFromList(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.addImageOnClick), R.drawable.ic_select_image));
                }

                drawOptionAdapter.notifyDataSetChanged();

                stdrawmode = settingpref.getString("drawmode","no");
                stmenubar = settingpref.getString("menubar","no");

                // Reopening always starts with the menu open and the canvas taking touches,
                // whatever state the eye toggle left.
                imgmenu.setImageResource(R.drawable.ic_floating_off);
                ismenuopen = true;

                leftmenu.setVisibility(View.VISIBLE);
                imgmenu.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);

                // The icon hides and the full layout goes back into the window through the
                // manager.
                if (mFloatingViewManager != null) {
                    mFloatingViewManager.hidefloatingbutton();
                    mFloatingViewManager.adddrawview(mainrelative);
                }

                // Slides the panel down from 300 px above its resting place to 0 over 500 ms.
                ViewAnimator.animate(leftmenu).translationY(-300, 0).duration(500).start();

                enableWindowView();
            }
        });

        // Tapping an empty part of the layout hides text sticker borders and ends sticker editing;
        // only direct children of mainrelative are checked, not views inside rlMain.
        mainrelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < mainrelative.getChildCount(); i++) {
                    View childView = mainrelative.getChildAt(i);
                    if (childView instanceof DOSFTSS_TextSticker) {
                        ( (DOSFTSS_TextSticker) childView).setBorderVisibility(false);
                    }
                }

                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            }
        });

        // Handles an image picked before this setup pass ran; same steps as the CLOSE broadcast,
        // but without re-adding the layout, which is attached a few lines below.
        if (isimgsel) {
            isimgsel = false;
            if (selectedimg != null) {
                // For EXIF rotations of 90, 180 or 270 the original bitmap is recycled and
                // replaced; otherwise the same bitmap comes back.
                selectedimg = rotateImageIfRequired(selectedimg, selectedimgPath);
                addImageSticker(selectedimg);
            }
        }

        // Window attachment happens only on a plain start; iconView is hidden at once because the
        // menu starts open.
        if (!intent.getBooleanExtra("fromCapture",false)) {
            loadDynamicOptions();
            // Options are built after loadDynamicOptions has set the display mode and before
            // addViewToWindow uses them.
            final DOSFTSS_FloatingViewManager.Options options = loadOptions(metrics);
            mFloatingViewManager.addViewToWindow(iconView, mainrelative, options);
            iconView.setVisibility(View.GONE);
        }

        ViewAnimator.animate(leftmenu).translationY(-300, 0).duration(500).start();

        if ((leftmenu.getVisibility()) == View.VISIBLE) {
            Log.e("DIVYANG_VIEW", "VISIBLE");
        } else {
            Log.e("DIVYANG_VIEW", "GONE");
        }

        // Reached only on a full setup pass; the notification's Cancel action leads back into the
        // delete branch above.
        startForeground(NOTIFICATION_ID, createNotification(DOSFTSS_CustomFloatingViewService.this));
        return START_STICKY;
    }

    /**
     * Called by the canvas through DrawListener; drawing on the canvas hides the selection borders
     * of every text sticker in rlMain.
     */
    @Override
    public void onDraw() {
        for (int i = 0; i < rlMain.getChildCount(); i++) {
            View childView = rlMain.getChildAt(i);
            if (childView instanceof DOSFTSS_TextSticker) {
                ( (DOSFTSS_TextSticker) childView).setBorderVisibility(false);
            }
        }
    }

    /**
     * Only the three plain rotation tags (90, 180, 270) produce a new bitmap. Every other
     * orientation value, including mirrored ones and ORIENTATION_NORMAL, and a file whose EXIF
     * can't be read, returns img unchanged and does not recycle it.
     */
    public static Bitmap rotateImageIfRequired(Bitmap img, String selectedImage) {

        ExifInterface ei = null;
        try {
            // Reads EXIF from the file path; an unreadable file returns img unchanged, without
            // recycling it.
            ei = new ExifInterface(selectedImage);
        } catch (IOException e) {
            e.printStackTrace();
            return img;
        }

        // A missing orientation tag counts as ORIENTATION_NORMAL and falls to the default branch.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        // Rotate the bitmap
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImageCamera(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImageCamera(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImageCamera(img, 270);
            default:
                return img;
        }
    }
    /**
     * Rotates with bitmap filtering and recycles source, so callers must use only the returned
     * bitmap; for example a 100x200 source rotated by 90 gives a 200x100 result.
     */
    public static Bitmap rotateImageCamera(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        source.recycle();
        return rotatedBitmap;
    }

    /**
     * Highlights the button matching the stored shapeindexval and clears the other six
     * backgrounds: 1 pen, 2 line, 3 rectangle, 4 circle, 5 ellipse, 6 cubic Bezier, 7 quadratic
     * Bezier, the same numbers onClick stores. Any other value leaves all backgrounds as they
     * were.
     */
    private void shapeviewSetup() {
        int shapeindexval = settingpref.getInt("shapeindexval", 1);

        switch (shapeindexval) {
            case 1:
                ivShapePen.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 2:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 3:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 4:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 5:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 6:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 7:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                break;

        }
    }

    /**
     * Scans list for an entry with the same optionName and reports true only when the scan runs
     * off the end; with 8 entries and no match, i ends at 8 == size and the result is true, and an
     * empty list also gives true.
     */
    private boolean isNotInList(DOSFTSS_DrawOptionModel drawOption) {
        int size = this.list.size();

        int i = 0;
        while ((i < this.list.size()) && !(this.list.get(i).optionName.equals(drawOption.optionName))) {
            i++;
        }
        if (size == i) {
            return true;
        }
        return false;
    }


    /**
     * Removes only the first entry whose optionName matches and refreshes the adapter; with no
     * match, nothing happens.
     */
    private void removeFromList(DOSFTSS_DrawOptionModel addedOption) {
        for (int i = 0; i < list.size(); ++i)
            if (list.get(i).optionName.equals(addedOption.optionName)) {
                list.remove(i);
                drawOptionAdapter.notifyDataSetChanged();
                break;
            }
    }
    /**
     * Every button is wired to this service, so onClick dispatches on the view id.
     */
    private void clickListener() {
        ivEye.setOnClickListener(this);
        ivsave.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
        ivExit.setOnClickListener(this);

//        Draw Shapes Start
        ivShapePen.setOnClickListener(this);
        ivShapeLine.setOnClickListener(this);
        ivShapeRectangle.setOnClickListener(this);
        ivShapeCircule.setOnClickListener(this);
        ivShapeEllipse.setOnClickListener(this);
        ivShapeQubicBezier.setOnClickListener(this);
        ivShapeQuadraticBezier.setOnClickListener(this);
//        Draw Shapes End
    }

    /**
     * The six fixed options always sit in this order: draw 0, brush size 1, eraser 2, eraser size
     * 3, undo 4, redo 5; resetting DOSFTSS_DrawOptionAdapter.position to 0 therefore highlights
     * draw.
     */
    private void adapterSetup() {
        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.drawOnClick), R.drawable.ic_draw_pen_tool));
        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.drawBrushsizeClick), R.drawable.ic_draw_pen_color_size));
        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.eraserOnClick), R.drawable.ic_eraser));
        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.eraserSizeOnClick), R.drawable.ic_eraser_size));
        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.undoOnClick), R.drawable.ic_undo));
        list.add(new DOSFTSS_DrawOptionModel(getResources().getString(R.string.redoOnClick), R.drawable.ic_redo));

        // Each option is recognised by comparing its name with the string resources, so display
        // names must stay in step with the strings used in adapterSetup and in the preference
        // rules.
        drawOptionAdapter = new DOSFTSS_DrawOptionAdapter(DOSFTSS_CustomFloatingViewService.this, list, new DOSFTSS_DrawOptionAdapter.DrawItemClick() {
            @Override
            public void onClick(String option, int imgId) {
                // Every option click first resets the eye button to its drawing look and clears
                // the settings and exit highlights.
                ivEye.setImageResource(R.drawable.ic_draw_mode_on);
                ivEye.setBackgroundResource(R.color.draw_item_unselected);
                ivSettings.setBackgroundResource(0);
                ivExit.setBackgroundResource(0);

                if (option.equals(getResources().getString(R.string.drawOnClick))){
                    drawviewmain.setVisibility(View.VISIBLE);
                    drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                    cadrviewShapes.setVisibility(View.GONE);
                    Toast.makeText(DOSFTSS_CustomFloatingViewService.this, "Draw mode selected", Toast.LENGTH_SHORT).show();
                    if (mFloatingViewManager.getdisabledrawtouch()){
                        enableWindowView();
                    }
                }else if (option.equals(getResources().getString(R.string.drawBrushsizeClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    // Not cancelable by back or outside touch, so only OK or Cancel closes it; the
                    // window type is set in showcustomdialog.
                    final Dialog brushdialog = new Dialog(DOSFTSS_CustomFloatingViewService.this);
                    brushdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    brushdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    brushdialog.setContentView(R.layout.dosftss_draw_color_size_dialog);
                    brushdialog.setCanceledOnTouchOutside(false);
                    brushdialog.setCancelable(false);

                    SeekBar seekBar = brushdialog.findViewById(R.id.paintseekbar);
                    TextView dialogcancel = brushdialog.findViewById(R.id.dialogCancel);
                    TextView dialogok = brushdialog.findViewById(R.id.dialogok);
                    TextView tvDrawCurrentSize = brushdialog.findViewById(R.id.tvDrawCurrentSize);

                    RecyclerView rvBrushColor = brushdialog.findViewById(R.id.rvBrushColor);
                    // One-element array so the anonymous listener can update the colour; it starts
                    // at palette entry 0.
                    int[] selectedcolor = {Color.parseColor(colorpallete[0])};
                    DOSFTSS_BrushColorAdapter drawColorAdapter = new DOSFTSS_BrushColorAdapter(DOSFTSS_CustomFloatingViewService.this, colorpallete, new DOSFTSS_BrushColorAdapter.BrushColorClick() {
                        @Override
                        public void OnBrushColorClick(int color) {
                            // A tapped colour goes to the canvas at once and sets the static
                            // position to 0, which makes OK use selectedcolor[0].
                            selectedcolor[0] = color;
                            DOSFTSS_BrushColorAdapter.brushColorPosition = 0;
                            drawviewmain.setPaintStrokeColor(color);
                        }
                    });
                    rvBrushColor.setHasFixedSize(true);
                    rvBrushColor.setLayoutManager(new LinearLayoutManager(DOSFTSS_CustomFloatingViewService.this, LinearLayoutManager.HORIZONTAL, false));
                    rvBrushColor.setAdapter(drawColorAdapter);

                    // The dialog opens at the stored width, and the canvas is set to it even if
                    // the user cancels.
                    brushval = settingpref.getFloat("brushvalue", 20f);
                    tvDrawCurrentSize.setText((int) brushval + "");
                    drawviewmain.setPaintStrokeWidth(brushval);
                    seekBar.setProgress((int) brushval);
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean fromuser) {
                            // Progress 0 is ignored, so dragging to zero keeps the previous width
                            // and label.
                            if (i > 0) {
                                tvDrawCurrentSize.setText(i + "");
                                brushval = i;
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });

                    dialogok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Position 0 means a colour was tapped here, so selectedcolor applies;
                            // any other position picks that palette entry, e.g. position 3 gives
                            // colorpallete[3].
                            if (DOSFTSS_BrushColorAdapter.brushColorPosition == 0) {
                                drawviewmain.setPaintStrokeColor(selectedcolor[0]);
                            } else {
                                selcolor = colorpallete[DOSFTSS_BrushColorAdapter.brushColorPosition];
                                drawviewmain.setPaintStrokeColor(Color.parseColor(selcolor));
                            }
                            drawviewmain.setPaintStrokeWidth(brushval);
                            Toast.makeText(DOSFTSS_CustomFloatingViewService.this, "Paint Stroke Width Changed", Toast.LENGTH_SHORT).show();
                            // Saving the width makes the next dialog, the eraser dialog and the
                            // next full setup start from it.
                            settingeditor.putFloat("brushvalue", brushval);
                            settingeditor.commit();
                            brushdialog.dismiss();
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);

                            if (mFloatingViewManager.getdisabledrawtouch()){
                                enableWindowView();
                            }
                        }
                    });

                    dialogcancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            brushdialog.dismiss();
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);

                            if (mFloatingViewManager.getdisabledrawtouch()){
                                enableWindowView();
                            }
                        }
                    });
                    // Dismiss runs after OK and Cancel as well, so this reset to draw option and
                    // DRAW mode happens on every close.
                    brushdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                        }
                    });

                    showcustomdialog(brushdialog);

                }else if (option.equals(getResources().getString(R.string.eraserOnClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    // Erasing always uses freehand strokes: the drawer returns to PEN and the pen
                    // button is highlighted again.
                    drawviewmain.setDrawer(DOSFTSS_CanvasView.Drawer.PEN);
                    settingeditor.putInt("shapeindexval", 1);
                    settingeditor.commit();
                    shapeviewSetup();
                    Toast.makeText(DOSFTSS_CustomFloatingViewService.this, "Erase mode selected", Toast.LENGTH_SHORT).show();
                    drawviewmain.setMode(DOSFTSS_CanvasView.Mode.ERASER);
                    if (mFloatingViewManager.getdisabledrawtouch()){
                        enableWindowView();
                    }
                } else if (option.equals(getResources().getString(R.string.eraserSizeOnClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    // Shares "brushvalue" and brushval with the brush dialog, so the eraser size
                    // set here is also the pen width afterwards.
                    final Dialog brushdialog = new Dialog(DOSFTSS_CustomFloatingViewService.this);
                    brushdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    brushdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    brushdialog.setContentView(R.layout.dosftss_eraser_size_dialog);
                    brushdialog.setCanceledOnTouchOutside(false);
                    brushdialog.setCancelable(false);

                    SeekBar seekBar = brushdialog.findViewById(R.id.paintseekbar);
                    TextView dialogcancel = brushdialog.findViewById(R.id.dialogCancel);
                    TextView dialogok = brushdialog.findViewById(R.id.dialogok);
                    TextView tvCurrentSize = brushdialog.findViewById(R.id.tvCurrentSize);

                    brushval = settingpref.getFloat("brushvalue", 20f);
                    tvCurrentSize.setText((int) brushval + "");
                    drawviewmain.setPaintStrokeWidth(brushval);
                    seekBar.setProgress((int) brushval);
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean fromuser) {
                            if (i > 0) {
                                tvCurrentSize.setText(i + "");
                                brushval = i;
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) { }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) { }
                    });

                    dialogok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawviewmain.setPaintStrokeWidth(brushval);
                            Toast.makeText(DOSFTSS_CustomFloatingViewService.this, "Paint Stroke Width Changed", Toast.LENGTH_SHORT).show();
                            settingeditor.putFloat("brushvalue", brushval);
                            settingeditor.commit();
                            brushdialog.dismiss();
                            // Finds the eraser entry so it stays highlighted after the dialog; the
                            // loop stops at the first match, giving 2 with the fixed order, and
                            // index is -1 only when no entry has that name.
                            int index = -1;
                            for (int i=0;i<list.size();i++){
                                if (list.get(i).optionName.equals(getResources().getString(R.string.eraserOnClick))){
                                    index = i;
                                    break;
                                }else {
                                    index = -1;
                                }
                            }
                            DOSFTSS_DrawOptionAdapter.position = index;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.ERASER);
                            if (mFloatingViewManager.getdisabledrawtouch()){
                                enableWindowView();
                            }
                        }
                    });

                    dialogcancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            brushdialog.dismiss();
                            int index = -1;
                            for (int i=0;i<list.size();i++){
                                if (list.get(i).optionName.equals(getResources().getString(R.string.eraserOnClick))){
                                    index = i;
                                    break;
                                }else {
                                    index = -1;
                                }
                            }
                            DOSFTSS_DrawOptionAdapter.position = index;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.ERASER);
                            if (mFloatingViewManager.getdisabledrawtouch()){
                                enableWindowView();
                            }
                        }
                    });
                    brushdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int index = -1;
                            for (int i=0;i<list.size();i++){
                                if (list.get(i).optionName.equals(getResources().getString(R.string.eraserOnClick))){
                                    index = i;
                                    break;
                                }else {
                                    index = -1;
                                }
                            }
                            DOSFTSS_DrawOptionAdapter.position = index;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.ERASER);
                        }
                    });

                    showcustomdialog(brushdialog);

                } else if (option.equals(getResources().getString(R.string.undoOnClick))) {
                    // Remembers the highlighted option and restores it 200 ms later through a
                    // Handler on this thread's looper, so the highlight goes back to the option
                    // selected before undo was tapped.
                    final int lastPos = DOSFTSS_DrawOptionAdapter.position;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DOSFTSS_DrawOptionAdapter.position = lastPos;
                            drawOptionAdapter.notifyDataSetChanged();
                        }
                    },200);
                    cadrviewShapes.setVisibility(View.GONE);
                    drawviewmain.undo();
                    drawviewmain.setVisibility(View.VISIBLE);

                    if (mFloatingViewManager.getdisabledrawtouch()){
                        enableWindowView();
                    }
                }
                else if (option.equals(getResources().getString(R.string.redoOnClick))) {
                    // Same 200 ms highlight restore as undo.
                    final int lastPosRedo = DOSFTSS_DrawOptionAdapter.position;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DOSFTSS_DrawOptionAdapter.position = lastPosRedo;
                            drawOptionAdapter.notifyDataSetChanged();
                        }
                    },200);
                    cadrviewShapes.setVisibility(View.GONE);
                    drawviewmain.redo();
                    drawviewmain.setVisibility(View.VISIBLE);
                    if (mFloatingViewManager.getdisabledrawtouch()){
                        enableWindowView();
                    }
                }
                else if (option.equals(getResources().getString(R.string.drawShapeOnClick))) {
                    // Only shows the shape picker; the actual drawer changes in the shape cases of
                    // onClick.
                    cadrviewShapes.setVisibility(View.VISIBLE);
                    drawviewmain.setVisibility(View.VISIBLE);
                    if (mFloatingViewManager.getdisabledrawtouch()){
                        enableWindowView();
                    }
                }
                else if (option.equals(getResources().getString(R.string.stickerOnClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    final Dialog addstickerdialog = new Dialog(DOSFTSS_CustomFloatingViewService.this);
                    addstickerdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    addstickerdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    addstickerdialog.setContentView(R.layout.dosftss_sticker_dialog);
                    addstickerdialog.setCanceledOnTouchOutside(false);
                    addstickerdialog.setCancelable(false);
                    // Reset on every open, so OK without a fresh tap shows the "Please select
                    // sticker" toast.
                    selstickerval = -1;

                    final RecyclerView stickergrid = addstickerdialog.findViewById(R.id.gvSticker);
                    final TextView dialogcancel=addstickerdialog.findViewById(R.id.dialogCancel);
                    TextView dialogok=addstickerdialog.findViewById(R.id.dialogok);

                    // The grid is built after layout so its measured width is known; the listener
                    // removes itself first so the adapter is created only once.
                    stickergrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < 16) {
                                stickergrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                stickergrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            int screenWidth = stickergrid.getMeasuredWidth();

                            DOSFTSS_StickerAdapter stickerAdapter=new DOSFTSS_StickerAdapter(DOSFTSS_CustomFloatingViewService.this, stickerlist, new DOSFTSS_StickerAdapter.OnStickerClick() {
                                @Override
                                public void onClick(int pos) {
                                    selstickerval = pos;
                                }
                            }, screenWidth);
                            stickergrid.setHasFixedSize(true);
                            // Three columns; the adapter receives the measured grid width.
                            stickergrid.setLayoutManager(new GridLayoutManager(DOSFTSS_CustomFloatingViewService.this, 3,GridLayoutManager.VERTICAL, false));
                            stickergrid.setAdapter(stickerAdapter);
                        }
                    });

                    dialogok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selstickerval == -1) {
                                Toast.makeText(DOSFTSS_CustomFloatingViewService.this, "Please select sticker", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                DOSFTSS_StickerAdapter.StickerPosition = -1;
                                // selstickerval indexes stickerpathlist, which lines up with
                                // stickerlist shown in the grid. On IOException nothing happens and
                                // the dialog stays open.
                                InputStream stickerstream = asstmgr.open(stickerpathlist.get(selstickerval));
                                Bitmap bmpsticker = BitmapFactory.decodeStream(stickerstream);
                                stickerstream.close();
                                addImageSticker(bmpsticker);
                                addstickerdialog.dismiss();
                            }
                            catch (IOException e) {

                            }
                        }
                    });
                    dialogcancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DOSFTSS_StickerAdapter.StickerPosition = -1;
                            addstickerdialog.dismiss();
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                            if (mFloatingViewManager.getdisabledrawtouch()){
                                enableWindowView();
                            }
                        }
                    });
                    addstickerdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DOSFTSS_StickerAdapter.StickerPosition = -1;
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                        }
                    });

                    showcustomdialog(addstickerdialog);

                }  else if (option.equals(getResources().getString(R.string.textOnClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    final Dialog addtextdialog = new Dialog(DOSFTSS_CustomFloatingViewService.this);
                    addtextdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    addtextdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    addtextdialog.setContentView(R.layout.dosftss_addedtext_dialog);
                    addtextdialog.setCanceledOnTouchOutside(false);
                    addtextdialog.setCancelable(false);

                    final EditText edittext=addtextdialog.findViewById(R.id.edittext);
                    final TextView dialogcancel=addtextdialog.findViewById(R.id.dialogCancel);
                    TextView dialogok=addtextdialog.findViewById(R.id.dialogok);

                    dialogok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only a completely empty field is rejected here; the edit dialog
                            // later trims before checking.
                            if (edittext.getText().toString().equalsIgnoreCase("")) {
                                Toast.makeText(DOSFTSS_CustomFloatingViewService.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                            } else {
                                // addtextfun creates and places the sticker; touch is then
                                // re-enabled if drawing was off, so the new text can be handled.
                                addtextfun(edittext.getText().toString());
                                if (mFloatingViewManager.getdisabledrawtouch()){
                                    enableWindowView();
                                }
                                addtextdialog.dismiss();
                            }
                        }
                    });
                    dialogcancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addtextdialog.dismiss();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();

                            if (mFloatingViewManager.getdisabledrawtouch()){
                                enableWindowView();
                            }
                        }
                    });
                    addtextdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                        }
                    });
                    showcustomdialog(addtextdialog);
                }
                else if (option.equals(getResources().getString(R.string.addImageOnClick))) {
                    // Camera and gallery both open DOSFTSS_ChooseImageActivity with an "image"
                    // extra; the CLOSE branch of MyReceiver adds the picked bitmap as a sticker
                    // when isimgsel is set.
                    final Dialog camera_gallerydialog = new Dialog(DOSFTSS_CustomFloatingViewService.this);
                    camera_gallerydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    camera_gallerydialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    camera_gallerydialog.setContentView(R.layout.dosftss_image_picker_dialog);
                    camera_gallerydialog.setCanceledOnTouchOutside(false);
                    camera_gallerydialog.setCancelable(false);

                    ImageView dialogclose=camera_gallerydialog.findViewById(R.id.dlClose);
                    ImageView ivcamera=camera_gallerydialog.findViewById(R.id.ivcamera);
                    ImageView ivgallery=camera_gallerydialog.findViewById(R.id.ivgallery);

                    ivcamera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When removedrawview returns false, mainrelative is added back
                            // through adddrawview before the activity starts.
                            if (mFloatingViewManager != null && !mFloatingViewManager.removedrawview()) {
                                mFloatingViewManager.adddrawview(mainrelative);
                            }
                            Intent it = new Intent(DOSFTSS_CustomFloatingViewService.this, DOSFTSS_ChooseImageActivity.class);
                            it.putExtra("image", "camera");
                            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                            // service context.
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(it);
                            camera_gallerydialog.dismiss();
                        }
                    });

                    ivgallery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mFloatingViewManager != null && !mFloatingViewManager.removedrawview()) {
                                mFloatingViewManager.adddrawview(mainrelative);
                            }
                            Intent i = new Intent(DOSFTSS_CustomFloatingViewService.this, DOSFTSS_ChooseImageActivity.class);
                            i.putExtra("image", "gallery");
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            camera_gallerydialog.dismiss();
                        }
                    });

                    dialogclose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            camera_gallerydialog.dismiss();
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                            if (mFloatingViewManager.getdisabledrawtouch()){
                                enableWindowView();
                            }
                        }
                    });

                    camera_gallerydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                        }
                    });

                    showcustomdialog(camera_gallerydialog);

                }else if (option.equals(getResources().getString(R.string.clearDrawingOnClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    final Dialog resetdialog= new Dialog(DOSFTSS_CustomFloatingViewService.this);
                    resetdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    resetdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    resetdialog.setContentView(R.layout.dosftss_reset_dialog);
                    resetdialog.setCanceledOnTouchOutside(false);
                    resetdialog.setCancelable(false);

                    TextView dialogcancel=resetdialog.findViewById(R.id.dialogCancel);
                    TextView dialogok=resetdialog.findViewById(R.id.dialogok);

                    dialogok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // undo() is called until it returns false, which empties the canvas
                            // history and leaves a blank canvas.
                            while (drawviewmain.undo()){

                            }
                            brushval = 20f;
                            try {
                                // Stickers and text added through this service are removed from
                                // rlMain one by one, then the tracking list is emptied.
                                for (int index=0; index<mViews.size(); index++){
                                    rlMain.removeView(mViews.get(index));
                                }
                                mViews.clear();
                            } catch (Exception e) {

                            }
                            drawviewmain.setBaseColor(Color.TRANSPARENT);

                            drawviewmain.setPaintStrokeColor(getResources().getColor(R.color.drawdefaultcolor));
                            // The final width is the stored preference value, not the 20 set just
                            // above.
                            brushval = settingpref.getFloat("brushvalue", 20f);
                            drawviewmain.setPaintStrokeWidth(brushval);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                            Toast.makeText(DOSFTSS_CustomFloatingViewService.this, "Drawing cleared", Toast.LENGTH_SHORT).show();
                            resetdialog.dismiss();

                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();

                            if (mFloatingViewManager.getdisabledrawtouch()){
                                enableWindowView();
                                Toast.makeText(DOSFTSS_CustomFloatingViewService.this, "Draw mode enabled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    dialogcancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resetdialog.dismiss();
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                            if (mFloatingViewManager.getdisabledrawtouch()){
                                enableWindowView();
                            }
                        }
                    });

                    resetdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DOSFTSS_DrawOptionAdapter.position = 0;
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                            // Unlike the other dismiss listeners, this one also sets the manager's
                            // disabled-touch flag to false.
                            mFloatingViewManager.setdisabledrawtouch(false);
                        }
                    });

                    showcustomdialog(resetdialog);

                }
            
            }
        });

        rvDrawOption.setHasFixedSize(true);
        // Two columns, vertical scroll.
        rvDrawOption.setLayoutManager(new GridLayoutManager(this,2, GridLayoutManager.VERTICAL, false));
        rvDrawOption.setAdapter(drawOptionAdapter);

    }

    /**
     * Must run after mainrelative exists; it also creates a fresh empty list, which adapterSetup
     * then fills.
     */
    private void inIt() {
        rvDrawOption = mainrelative.findViewById(R.id.rvDrawOption);
        list = new ArrayList<>();

        ivEye = mainrelative.findViewById(R.id.ivEye);
        ivsave = mainrelative.findViewById(R.id.ivsave);
        ivSettings = mainrelative.findViewById(R.id.ivSettings);
        ivExit = mainrelative.findViewById(R.id.ivExit);

        cadrviewShapes = mainrelative.findViewById(R.id.cadrviewShapes);
        ivShapePen = mainrelative.findViewById(R.id.ivShapePen);
        ivShapeLine = mainrelative.findViewById(R.id.ivShapeLine);
        ivShapeRectangle = mainrelative.findViewById(R.id.ivShapeRectangle);
        ivShapeCircule = mainrelative.findViewById(R.id.ivShapeCircule);
        ivShapeEllipse = mainrelative.findViewById(R.id.ivShapeEllipse);
        ivShapeQubicBezier = mainrelative.findViewById(R.id.ivShapeQubicBezier);
        ivShapeQuadraticBezier = mainrelative.findViewById(R.id.ivShapeQuadraticBezier);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Handles the toolbar buttons and the seven shape buttons registered in clickListener.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.ivEye:
                // The eye toggle flips the overlay between taking touches and being disabled,
                // keyed on the manager's flag.
                if (mFloatingViewManager != null) {
                    if (!mFloatingViewManager.getdisabledrawtouch()) {
                        disableWindowView();
                        Toast.makeText(this, "Draw mode disabled", Toast.LENGTH_SHORT).show();
                    } else {
                        enableWindowView();
                        Toast.makeText(this, "Draw mode enabled", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.ivsave:
                // Position -1 highlights no option while a capture runs.
                DOSFTSS_DrawOptionAdapter.position = -1;
                drawOptionAdapter.notifyDataSetChanged();
                ivsave.setBackgroundResource(R.color.draw_item_selected);
                // The menu, shape card and sticker edit frames are hidden before capture so they
                // do not appear in the capture; the fromCapture branch of onStartCommand shows
                // them again.
                imgmenu.setVisibility(View.GONE);
                leftmenu.setVisibility(View.GONE);
                cadrviewShapes.setVisibility(View.GONE);

                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                for (int i = 0; i < rlMain.getChildCount(); i++) {
                    View childView = rlMain.getChildAt(i);
                    if (childView instanceof DOSFTSS_TextSticker) {
                        ((DOSFTSS_TextSticker)childView).setBorderVisibility(false);
                    }
                }

                Intent it = new Intent(DOSFTSS_CustomFloatingViewService.this, DOSFTSS_ImageCaptureActivity.class);
                // NEW_TASK lets the service start the activity; CLEAR_TASK starts it in a fresh
                // task.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
                break;

            case R.id.ivSettings:
                DOSFTSS_DrawOptionAdapter.position = -1;
                drawOptionAdapter.notifyDataSetChanged();
                ivSettings.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivExit.setBackgroundResource(0);

                // Before opening settings, drawing touches are turned off if they were on, and the
                // canvas is hidden.
                if (!mFloatingViewManager.getdisabledrawtouch()) {
                    mFloatingViewManager.removedrawview();
                    mFloatingViewManager.disabledrawview(mainrelative);
                    mFloatingViewManager.setdisabledrawtouch(true);
                    drawviewmain.setVisibility(View.GONE);
                    Toast.makeText(this, "Draw mode disabled", Toast.LENGTH_SHORT).show();
                }

                // Same open/collapse toggle as the imgmenu click handler.
                if (ismenuopen) {
                    imgmenu.setImageResource(R.drawable.menudown);
                    ismenuopen = false;
                    leftmenu.setVisibility(View.GONE);
                    imgmenu.setVisibility(View.GONE);

                    iconView.setVisibility(View.VISIBLE);

                    if (mFloatingViewManager != null) {
                        mFloatingViewManager.showfloatingbutton();
                        mFloatingViewManager.removeview(mainrelative);
                    }
                } else {
                    imgmenu.setImageResource(R.drawable.ic_floating_off);
                    ismenuopen = true;
                    ViewAnimator.animate(leftmenu).slideTopIn().duration(500).start();
                    leftmenu.setVisibility(View.VISIBLE);
                    imgmenu.setVisibility(View.VISIBLE);

                    if (mFloatingViewManager != null){
                        mFloatingViewManager.removefloatingWindow();
                    }
                }

                Intent settingsIntent = new Intent(DOSFTSS_CustomFloatingViewService.this, DOSFTSS_SettingActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The extra's key is read from a string resource, and its value is 1.
                settingsIntent.putExtra(getResources().getString(R.string.settingpath), 1);
                startActivity(settingsIntent);
                break;
            case R.id.ivExit:
                DOSFTSS_DrawOptionAdapter.position = -1;
                drawOptionAdapter.notifyDataSetChanged();
                ivExit.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivSettings.setBackgroundResource(0);

                // Exit asks for confirmation through an overlay dialog built the same way as the
                // option dialogs.
                final Dialog exitdialog= new Dialog(DOSFTSS_CustomFloatingViewService.this);
                exitdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                exitdialog.setContentView(R.layout.dosftss_exit_dialog);
                exitdialog.setCanceledOnTouchOutside(false);
                exitdialog.setCancelable(false);

                TextView dialogcancel=exitdialog.findViewById(R.id.dialogCancel);
                TextView dialogok=exitdialog.findViewById(R.id.dialogok);

                dialogok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The views are removed here, and onDestroy removes them again through
                        // destroyFloatingView before setting the manager to null.
                        if (mFloatingViewManager != null) {
                            if (!mFloatingViewManager.removedrawview()) {
                                mFloatingViewManager.adddrawview(mainrelative);
                            }
                            // The overlay windows are removed before the service stops; the
                            // notification is then cancelled because stopForeground(false) keeps
                            // it posted.
                            mFloatingViewManager.removeAllViewToWindow();
                        }
                        stopForeground(false);
                        stopSelf();
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(NOTIFICATION_ID);
                        exitdialog.dismiss();
                    }
                });

                dialogcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling returns to draw mode and re-enables drawing touches if they
                        // were off.
                        DOSFTSS_DrawOptionAdapter.position = 0;
                        drawOptionAdapter.notifyDataSetChanged();
                        drawviewmain.setVisibility(View.VISIBLE);
                        drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                        if (mFloatingViewManager.getdisabledrawtouch()){
                            enableWindowView();
                        }
                        ivExit.setBackgroundResource(0);
                        exitdialog.dismiss();
                    }
                });
                exitdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DOSFTSS_DrawOptionAdapter.position = 0;
                        drawOptionAdapter.notifyDataSetChanged();
                        drawviewmain.setVisibility(View.VISIBLE);
                        drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                        ivExit.setBackgroundResource(0);
                    }
                });
                showcustomdialog(exitdialog);
                break;

//            Draw Shapes Start
            case R.id.ivShapePen:
                // Each shape case sets the drawer, commits its index from 1 to 7 for
                // shapeviewSetup, switches to DRAW mode and re-enables touches if they were off.
                drawviewmain.setDrawer(DOSFTSS_CanvasView.Drawer.PEN);
                settingeditor.putInt("shapeindexval", 1);
                settingeditor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (mFloatingViewManager.getdisabledrawtouch()){
                    enableWindowView();
                }
                break;
            case R.id.ivShapeLine:
                drawviewmain.setDrawer(DOSFTSS_CanvasView.Drawer.LINE);
                settingeditor.putInt("shapeindexval", 2);
                settingeditor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (mFloatingViewManager.getdisabledrawtouch()){
                    enableWindowView();
                }
                break;
            case R.id.ivShapeRectangle:
                drawviewmain.setDrawer(DOSFTSS_CanvasView.Drawer.RECTANGLE);
                settingeditor.putInt("shapeindexval", 3);
                settingeditor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (mFloatingViewManager.getdisabledrawtouch()){
                    enableWindowView();
                }
                break;
            case R.id.ivShapeCircule:
                drawviewmain.setDrawer(DOSFTSS_CanvasView.Drawer.CIRCLE);
                settingeditor.putInt("shapeindexval", 4);
                settingeditor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (mFloatingViewManager.getdisabledrawtouch()){
                    enableWindowView();
                }
                break;
            case R.id.ivShapeEllipse:
                drawviewmain.setDrawer(DOSFTSS_CanvasView.Drawer.ELLIPSE);
                settingeditor.putInt("shapeindexval", 5);
                settingeditor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (mFloatingViewManager.getdisabledrawtouch()){
                    enableWindowView();
                }
                break;
            case R.id.ivShapeQubicBezier:
                drawviewmain.setDrawer(DOSFTSS_CanvasView.Drawer.QUBIC_BEZIER);
                settingeditor.putInt("shapeindexval", 6);
                settingeditor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (mFloatingViewManager.getdisabledrawtouch()){
                    enableWindowView();
                }
                break;
            case R.id.ivShapeQuadraticBezier:
                drawviewmain.setDrawer(DOSFTSS_CanvasView.Drawer.QUADRATIC_BEZIER);
                settingeditor.putInt("shapeindexval", 7);
                settingeditor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (mFloatingViewManager.getdisabledrawtouch()){
                    enableWindowView();
                }
                break;
//            Draw Shapes End
        }
    }

    /**
     * Shrinks sticker views that are direct children of mainrelative to wrap content, hides the
     * sticker container and canvas, and has the manager re-add the layout through disabledrawview
     * while setting its disabled flag.
     */
    private void disableWindowView() {
        for (int i = 0; i < mainrelative.getChildCount(); i++) {
            View childView = mainrelative.getChildAt(i);
            if (childView instanceof DOSFTSS_StickerView) {
                childView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        rlMain.setVisibility(View.GONE);
        mFloatingViewManager.removedrawview();
        mFloatingViewManager.disabledrawview(mainrelative);
        mFloatingViewManager.setdisabledrawtouch(true);
        drawviewmain.setVisibility(View.GONE);

        ivEye.setImageResource(R.drawable.ic_draw_display_mode_on);
        ivEye.setBackgroundResource(R.color.draw_item_selected);
    }

    /**
     * Undoes disableWindowView: stickers fill the parent again, rlMain and the canvas show, and
     * the manager removes the current window view before re-adding it with adddrawviewtowindow and
     * clearing its flag.
     */
    private void enableWindowView() {
        for (int i = 0; i < mainrelative.getChildCount(); i++) {
            View childView = mainrelative.getChildAt(i);
            if (childView instanceof DOSFTSS_StickerView) {
                childView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            }
        }
        rlMain.setVisibility(View.VISIBLE);
        mFloatingViewManager.removedrawview();
        mFloatingViewManager.setdisabledrawtouch(false);
        mFloatingViewManager.adddrawviewtowindow(mainrelative);
        drawviewmain.setVisibility(View.VISIBLE);

        ivEye.setImageResource(R.drawable.ic_draw_mode_on);
        ivEye.setBackgroundResource(R.color.draw_item_unselected);
    }

    /**
     * A service has no activity window, so every dialog here must be an overlay window:
     * TYPE_APPLICATION_OVERLAY from Android O, TYPE_SYSTEM_ALERT before. The type and animation
     * style must be set before show().
     */
    void showcustomdialog(Dialog d) {
        d.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            d.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        d.show();
    }

    /**
     * The new sticker fills rlMain, is appended to mViews and becomes the one in edit mode;
     * drawing touches are re-enabled first so it can be handled.
     */
    void addImageSticker(Bitmap stickerBitmap) {
        final DOSFTSS_StickerView stickerView = new DOSFTSS_StickerView(this);
        stickerView.setBitmap(stickerBitmap);
        stickerView.setOperationListener(new DOSFTSS_StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Deleting takes the sticker out of both the tracking list and the container, then
                // returns the menu to draw mode.
                mViews.remove(stickerView);
                rlMain.removeView(stickerView);
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                cadrviewShapes.setVisibility(View.GONE);
                DOSFTSS_DrawOptionAdapter.position = 0;
                drawOptionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEdit(DOSFTSS_StickerView stickerView) {
                // mCurrentView is non-null here because setCurrentEdit ran when this sticker was
                // added.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(DOSFTSS_StickerView stickerView) {
                // Moves the sticker to the end of mViews; e.g. [A,B,C] with A on top becomes
                // [B,C,A]. The last entry returns at once. Only the list order changes, not the
                // child order in rlMain.
                int index = mViews.indexOf(stickerView);
                if (index == mViews.size() - 1) {
                    return;
                }
                DOSFTSS_StickerView stv = (DOSFTSS_StickerView) mViews.remove(index);
                mViews.add(mViews.size(), stv);
            }
        });

        if (mFloatingViewManager.getdisabledrawtouch()){
            enableWindowView();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        rlMain.addView(stickerView, layoutParams);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Keeps only one sticker in edit mode at a time.
     */
    void setCurrentEdit(DOSFTSS_StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * New text gets palette colour 0, the next counter id and this service as edit listener, and
     * becomes currentTextSticker. Its font comes from a fixed asset path, not from fontnameslist.
     */
    void addtextfun(String msgtext) {
        counter ++;
        final DOSFTSS_TextSticker textArt = new DOSFTSS_TextSticker(getApplicationContext());
        textArt.textViewArt.setText(msgtext);
            textArt.setColorText(Color.parseColor(colorpallete[0]));

        textArt.setId(counter);
        textArt.setOnEditListner(this);
        rlMain.addView(textArt);
        mViews.add(textArt);
        textArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping text brings it to the front, makes it the edit target and hides the
                // borders of the other text stickers in rlMain.
                textArt.bringToFront();
                textArt.clearFocus();
                currentTextSticker = textArt;
                for (int i = 0; i < rlMain.getChildCount(); i++) {
                    View childView = rlMain.getChildAt(i);
                    if (childView instanceof DOSFTSS_TextSticker) {
                        if(childView != textArt) {
                            ((DOSFTSS_TextSticker) childView).setBorderVisibility(false);
                        }
                    }
                }
            }
        });

        currentTextSticker = textArt;
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "drawingfont/drawingfont10.ttf");
        currentTextSticker.setFont(typeface);
    }

    /**
     * Style dialog for currentTextSticker, filled with its current text; the font spinner reports
     * into onItemSelected, and Done applies colour, font and text together.
     */
    @Override
    public void onEdit() {
        final Dialog edit_text_dialog = new Dialog(this);
        edit_text_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        edit_text_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        edit_text_dialog.setContentView(R.layout.dosftss_text_style_dialog);

        RecyclerView rv_text_color = edit_text_dialog.findViewById(R.id.rvTextColor);
        TextView cancelBtn = edit_text_dialog.findViewById(R.id.dialogCancel);
        TextView doneBtn = edit_text_dialog.findViewById(R.id.dialogok);
        final EditText edittext = edit_text_dialog.findViewById(R.id.edText);
        final Spinner spinner_font = edit_text_dialog.findViewById(R.id.spTextFont);

        // Starts at the same colour as palette entry 0; a tapped colour replaces it and sets the
        // colour position to 0.
        final int[] selectedcolor = {Color.parseColor("#e87dff")};

        if (currentTextSticker != null) {
            edittext.setText(currentTextSticker.textViewArt.getText().toString());
        }
        DOSFTSS_SpinnerAdapter spinneradapter=new DOSFTSS_SpinnerAdapter(DOSFTSS_CustomFloatingViewService.this, fontnameslist);
        spinner_font.setAdapter(spinneradapter);
        spinner_font.setOnItemSelectedListener(this);

        DOSFTSS_TextColorAdapter textColorAdapter = new DOSFTSS_TextColorAdapter(this, colorpallete, new DOSFTSS_TextColorAdapter.OnTextColorClick() {
            @Override
            public void onColorClick(int color) {
                selectedcolor[0] = color;
                DOSFTSS_TextColorAdapter.textColorPosition = 0;
            }
        });
        rv_text_color.setHasFixedSize(true);
        rv_text_color.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_text_color.setAdapter(textColorAdapter);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTextSticker != null) {
                    // Whitespace-only text is rejected; accepted text is stored trimmed.
                    if (edittext.getText().toString().trim().length() == 0) {
                        Toast.makeText(DOSFTSS_CustomFloatingViewService.this, "Please enter text", Toast.LENGTH_SHORT).show();
                    } else {
                        // Same colour rule as the brush dialog: position 0 uses the tapped colour,
                        // otherwise the palette entry at that position. The font is fontnameslist
                        // at the spinner's last index.
                        if (DOSFTSS_TextColorAdapter.textColorPosition == 0) {
                            currentTextSticker.setColorText(selectedcolor[0]);
                            currentTextSticker.setFont(fontnameslist.get(DOSFTSS_SpinnerAdapter.fontPosition));
                            currentTextSticker.setText(edittext.getText().toString().trim());
                            edit_text_dialog.dismiss();
                        } else {
                            currentTextSticker.setColorText(Color.parseColor(colorpallete[DOSFTSS_TextColorAdapter.textColorPosition]));
                            currentTextSticker.setFont(fontnameslist.get(DOSFTSS_SpinnerAdapter.fontPosition));
                            currentTextSticker.setText(edittext.getText().toString().trim());
                            edit_text_dialog.dismiss();
                        }
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_text_dialog.dismiss();
            }
        });
        showcustomdialog(edit_text_dialog);
    }

    @Override
    public void onDelete() {
        // Removes whichever text sticker was last tapped or created, since that is the one
        // currentTextSticker refers to.
        mViews.remove(currentTextSticker);
    }

    /**
     * Stores the spinner index in a static field, which the Done button of the edit dialog reads.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        DOSFTSS_SpinnerAdapter.fontPosition = i;
    }

//    FLOATING CHAT HEAD VIEW START

    @Override
    public void onFinishFloatingView() {
        // Called by the manager; stopForeground(true) also removes the notification, then the
        // service stops itself and the calling thread sleeps one second. Any exception is caught
        // and dropped.
        try {
            stopForeground(true);
            stopSelf();
            stopService(new Intent(DOSFTSS_CustomFloatingViewService.this,DOSFTSS_CustomFloatingViewService.class));
            Thread.sleep(1000);
        }catch (Exception e){

        }

    }
    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
        // The last icon position is saved only when the drag is not finishing the view;
        // loadOptions reads it back when "settings_save_last_position" is on.
        if (!isFinishing) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putInt(PREF_KEY_LAST_POSITION_X, x);
            edit.putInt(PREF_KEY_LAST_POSITION_Y, y);
            edit.apply();
        }
    }
    /**
     * Clearing the static manager is what makes the next onStartCommand run full setup again.
     */
    private void destroyFloatingView() {
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

    /**
     * Builds the ongoing notification for startForeground; its Cancel action is a service
     * PendingIntent carrying stdeleteaction, which lands in the delete branch of onStartCommand.
     * From Android O the "default" channel is created first, since a channel must exist before
     * posting.
     */
    Notification createNotification(Context context) {
        Intent intent = new Intent(this, DOSFTSS_CustomFloatingViewService.class);
        intent.setAction(stdeleteaction);
        PendingIntent pIntent = PendingIntent.getService(this, NOTIFICATION_ID, intent, 0);

        String channelId = "default";
        String title = context.getString(R.string.app_name);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, "Channel name", importance);
            notificationChannel.setDescription("Channel description");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon))
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.content_text))
                .setOngoing(true)
                .addAction(R.drawable.dialogclose, "Cancel", pIntent)
                .setCategory(Notification.CATEGORY_SERVICE);

        return builder.build();
    }

    /**
     * Maps the stored display mode text to the manager's integer modes; any other value, including
     * the empty default, leaves the manager's own setting untouched.
     */
    private void loadDynamicOptions() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        final String ossStr = "Always";
        final String fssStr = "FullScreen";
        final String hhsStr = "Hide";

        String displayMode = sharedPrefs.getString("settings_display_mode", "");
        if (ossStr.equals(displayMode)) {
            mFloatingViewManager.setDisplayMode(1);
        } else if (fssStr.equals(displayMode)) {
            mFloatingViewManager.setDisplayMode(3);
        } else if (hhsStr.equals(displayMode)) {
            mFloatingViewManager.setDisplayMode(2);
        }
    }

    /**
     * Starts from the defaults in a new Options object and overrides only what the default
     * preferences specify; unknown shape or direction text leaves that field at its default.
     */
    private DOSFTSS_FloatingViewManager.Options loadOptions(DisplayMetrics metrics) {
        final DOSFTSS_FloatingViewManager.Options options = new DOSFTSS_FloatingViewManager.Options();

        final String circleStr = "Circle";
        final String rectStr = "Rectangle";

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Shape
        String shapeStr = sharedPrefs.getString("settings_shape", "");
        if (circleStr.equals(shapeStr)) {
            options.shape = 1.0f;
        } else if (rectStr.equals(shapeStr)) {
            options.shape = 1.4142f;
        }
        /* Margin */
        options.overMargin = Integer.parseInt(sharedPrefs.getString("settings_margin", String.valueOf(options.overMargin)));

        // Move direction
        final String dMoveDirectionDefault = "Default";
        final String dMoveDirectionLeft = "Left";
        final String dMoveDirectionRight = "Right";
        String moveDirection = sharedPrefs.getString("settings_move_direction", "");
        if (dMoveDirectionDefault.equals(moveDirection)) {
            options.moveDirection = 0;
        } else if (dMoveDirectionLeft.equals(moveDirection)) {
            options.moveDirection = 1;
        } else if (dMoveDirectionRight.equals(moveDirection)) {
            options.moveDirection = 2;
        } else if ("Nearest".equals(moveDirection)) {
            options.moveDirection = 4;
        } else if ("Fix".equals(moveDirection)) {
            options.moveDirection = 3;
        } else if ("Thrown".equals(moveDirection)) {
            options.moveDirection = 5;
        }

        options.usePhysics = sharedPrefs.getBoolean("settings_use_physics", true);

        // Initial position
        if (sharedPrefs.getBoolean("settings_save_last_position", false)) {
            int defaultX = options.floatingViewX;
            int defaultY = options.floatingViewY;

            options.floatingViewX = sharedPrefs.getInt(PREF_KEY_LAST_POSITION_X, defaultX);
            options.floatingViewY = sharedPrefs.getInt(PREF_KEY_LAST_POSITION_Y, defaultY);
        } else {
            String initXStr = sharedPrefs.getString("settings_init_x", "");
            String initYStr = sharedPrefs.getString("settings_init_y", "");
            if (!TextUtils.isEmpty(initXStr) && !TextUtils.isEmpty(initYStr)) {
                // Fractions of the screen minus a fixed offset: with density 3 the offset is
                // 3*8+48 = 72, so x "0.5" on a 1080 px width gives 540-72 = 468 and y "1.0" on
                // 1920 px gives 1848. Both strings must be present, or the defaults stay.
                int size = (int) (metrics.density * 8.0f + 48.0f);
                options.floatingViewX = (int) (metrics.widthPixels * Float.parseFloat(initXStr) - size);
                options.floatingViewY = (int) (metrics.heightPixels * Float.parseFloat(initYStr) - size);
            }
        }

        options.animateInitialMove = sharedPrefs.getBoolean("settings_animation", options.animateInitialMove);
        return options;
    }

//    FLOATING CHAT HEAD VIEW END

    @Override
    public void onCreate() {
        // The receiver is registered for the CLOSE and ERROR actions for the service's whole life
        // and unregistered in onDestroy.
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE");
        intentFilter.addAction("ERROR");
        myReceiver = new MyReceiver();
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Log.e("DIVYANG","SERVICE_CLOSE");
        // Removes the windows and nulls the static manager before the service goes away.
        destroyFloatingView();
        super.onDestroy();
        // Unregistering comes after destroyFloatingView and super.onDestroy. Moving it earlier is
        // harmless, but it must stay paired with the registration in onCreate.
        unregisterReceiver(myReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    /**
     * Inner class so it can reach the service's views, adapters and manager directly.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // CLOSE turns a pending picked image into a sticker, rotating it by its EXIF data
            // first, then reopens the full layout and re-enables drawing if it was off.
            if (intent.getAction().equals("CLOSE")) {
                if (isimgsel) {
                    isimgsel = false;

                    if (selectedimg != null) {
                        selectedimg = rotateImageIfRequired(selectedimg, selectedimgPath);
                        addImageSticker(selectedimg);
                        if (mFloatingViewManager != null){
                            mFloatingViewManager.hidefloatingbutton();
                            mFloatingViewManager.adddrawview(mainrelative);
                        }

                        if (mFloatingViewManager.getdisabledrawtouch()){
                            enableWindowView();
                        }
                    }
                }
            }else if (intent.getAction().equals("ERROR")) {
                // ERROR puts the layout back in the window and returns the menu to draw mode with
                // the shape card hidden.
                if (mFloatingViewManager != null){
                    mFloatingViewManager.hidefloatingbutton();
                    mFloatingViewManager.adddrawview(mainrelative);
                }

                DOSFTSS_DrawOptionAdapter.position = 0;
                drawOptionAdapter.notifyDataSetChanged();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(DOSFTSS_CanvasView.Mode.DRAW);
                cadrviewShapes.setVisibility(View.GONE);

                if (mFloatingViewManager.getdisabledrawtouch()){
                    enableWindowView();
                }
            }
        }
    }
}
