/*
 * Turns a photo into an editable picture with painted eyes. It decodes the photo named by the
 * intent at a reduced size, fits it to the screen width, turns landscape images upright and
 * mirrors them. The Play Services face detector then finds each eye, and the eye image chosen by
 * the "gridNo" extra is painted into the photo at every eye found. The photo becomes the
 * background of a layout where the user adds sticker overlays and emoji text. Saving renders that
 * layout to a temp JPEG, copies it to a numbered file and opens ShareActivity with its path. The
 * static overlays, sorterView and activityInstance are set in onCreate and cleared in onDestroy,
 * so addOverlay works only between those calls.
 */
package com.melneria.eyecolourchanger.facetracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melneria.eyecolourchanger.GridCameraLayoutActivity;
import com.melneria.eyecolourchanger.InterstitialAdManager;
import com.melneria.eyecolourchanger.R;
import com.melneria.eyecolourchanger.ShareActivity;
import com.melneria.eyecolourchanger.StickerAdapter;
import com.melneria.eyecolourchanger.StickerAdapter2;
import com.melneria.eyecolourchanger.overlay.BitmapOverlay;
import com.melneria.eyecolourchanger.overlay.Overlay;
import com.melneria.eyecolourchanger.photosortr.PhotoSortrView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CamMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * JPEG written from the layout's drawing cache on save. onCreate creates it empty on external
     * storage when that is mounted, otherwise in the app's files directory.
     */
    public File tempFile = null;
    /**
     * Numbered copy of tempFile made on each save; its absolute path is what ShareActivity
     * receives.
     */
    public File outputFile = null;
    private Bitmap selectedSticker;
    private Bitmap photo;
    private RelativeLayout photoLayout;
    private Canvas canvas;
    private Paint paint;
    /**
     * Eye image picked by gridNumber; drawEyes draws this same bitmap, scaled, on every eye it
     * finds.
     */
    private Bitmap eyeBitmap;
    InterstitialAdManager adManager;
    private int screenWidth;
    /**
     * Width of the face drawEyes is working on; each eye on that face is drawn one fourteenth of
     * this wide.
     */
    private int faceWidth;
    private Point screenSize;
    private Display display;
    /**
     * Detector results keyed by face id. This stays null when the detector is not operational, and
     * onCreate then skips drawEyes.
     */
    private SparseArray<Face> faces;
    private EditText textInput = null;
    private TextView textView = null;
    private Gallery emojiGallery;
    private Dialog textDialog;
    /**
     * Index into eyeIds from the "gridNo" extra, defaulting to 1, which selects the second entry.
     * Values outside 0 to 54 make the lookup in onCreate throw.
     */
    public int gridNumber;
    private static CamMainActivity activityInstance;
    public static ArrayList<Overlay> overlays = new ArrayList<>();
    public static boolean textEditing = false;
    static PhotoSortrView sorterView;

    /**
     * Emoji images for the text dialog, indexed by the position clicked in its emoji gallery.
     */
    private Integer[] emojiIds = {R.drawable.stickers_1, R.drawable.stickers_2, R.drawable.stickers_3, R.drawable.stickers_4, R.drawable.stickers_5, R.drawable.stickers_6,
            R.drawable.stickers_7, R.drawable.stickers_8, R.drawable.stickers_9, R.drawable.stickers_10, R.drawable.stickers_11, R.drawable.stickers_12,
            R.drawable.stickers_13, R.drawable.stickers_14, R.drawable.stickers_15, R.drawable.stickers_16, R.drawable.stickers_17, R.drawable.stickers_18,
            R.drawable.stickers_19, R.drawable.stickers_20, R.drawable.stickers_21, R.drawable.stickers_22, R.drawable.stickers_23, R.drawable.stickers_24,
            R.drawable.stickers_25, R.drawable.stickers_26, R.drawable.stickers_27, R.drawable.stickers_28};

    /**
     * Sticker images, indexed by the position clicked in the sticker gallery.
     */
    private Integer[] stickerIds = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_5,
            R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8, R.drawable.sticker_9, R.drawable.sticker_10,
            R.drawable.sticker_11, R.drawable.sticker_12, R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15,
            R.drawable.sticker_16, R.drawable.sticker_17, R.drawable.sticker_18, R.drawable.sticker_19, R.drawable.sticker_20,
            R.drawable.sticker_21, R.drawable.sticker_22, R.drawable.sticker_23, R.drawable.sticker_24, R.drawable.sticker_25
    };

    /**
     * Eye images, indexed by gridNumber.
     */
    private Integer[] eyeIds = {R.drawable.eyes_1, R.drawable.eyes_2, R.drawable.eyes_3, R.drawable.eyes_4, R.drawable.eyes_5, R.drawable.eyes_6, R.drawable.eyes_7,
            R.drawable.eyes_8, R.drawable.eyes_9, R.drawable.eyes_10, R.drawable.eyes_11, R.drawable.eyes_12, R.drawable.eyes_13, R.drawable.eyes_14, R.drawable.eyes_15,
            R.drawable.eyes_16, R.drawable.eyes_17, R.drawable.eyes_18, R.drawable.eyes_19, R.drawable.eyes_20, R.drawable.eyes_21, R.drawable.eyes_22, R.drawable.eyes_23,
            R.drawable.eyes_24, R.drawable.eyes_25, R.drawable.eyes_26, R.drawable.eyes_27, R.drawable.eyes_28, R.drawable.eyes_29, R.drawable.eyes_30, R.drawable.eyes_31,
            R.drawable.eyes_32, R.drawable.eyes_33, R.drawable.eyes_34, R.drawable.eyes_35, R.drawable.eyes_36, R.drawable.eyes_37, R.drawable.eyes_38, R.drawable.eyes_39,
            R.drawable.eyes_40, R.drawable.eyes_41, R.drawable.eyes_42, R.drawable.eyes_43, R.drawable.eyes_44, R.drawable.eyes_45, R.drawable.eyes_46, R.drawable.eyes_47,
            R.drawable.eyes_48, R.drawable.eyes_49, R.drawable.eyes_50, R.drawable.eyes_51, R.drawable.eyes_52, R.drawable.eyes_53, R.drawable.eyes_54, R.drawable.eyes_55};

    /**
     * Photo pixel positions of the last left and right eye found; a later face overwrites those of
     * an earlier one.
     */
    private int leftEyeX = 0;
    private int leftEyeY = 0;
    private int rightEyeX = 0;
    private int rightEyeY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdView av = (AdView) findViewById(R.id.adView);
        av.loadAd(new AdRequest.Builder().build());

        adManager = new InterstitialAdManager(this);
        // Finishes the two earlier screens through their static fields, which must be set when
        // this screen starts.
        FaceTrackerActivity.instance.finish();
        GridCameraLayoutActivity.activeInstance.finish();

        // The screen width is the target width the photo is fitted to.
        WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        screenSize = new Point();
        // Display.getSize exists only from API 13; older devices fall back to the deprecated
        // getWidth.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            display.getSize(screenSize);
            screenWidth = screenSize.x;
        } else {
            screenWidth = display.getWidth();
        }

        gridNumber = getIntent().getIntExtra("gridNo", 1);
        eyeBitmap = BitmapFactory.decodeResource(this.getResources(), eyeIds[gridNumber]);
        // The "ImageUri" extra holds a file path, since decodeScaledBitmap reads it with
        // BitmapFactory.decodeFile.
        photo = decodeScaledBitmap(getIntent().getExtras().getString("ImageUri"));

        // The height keeps the decoded aspect ratio at screen width. For example, a 1000x1500
        // decode on a 720 pixel wide screen gives 1.5 and a target of 1080, so the thumbnail is
        // 720x1080.
        float aspectRatio = (float) photo.getHeight() / (float) photo.getWidth();
        float targetHeight = aspectRatio * screenWidth;

        // extractThumbnail scales and centre-crops to exactly this size. Because the target
        // already has the photo's proportions, little or nothing is cropped.
        photo = ThumbnailUtils.extractThumbnail(photo, screenWidth, (int) targetHeight);

        // A wider-than-tall result is rotated 270 degrees, so a 720x480 image becomes 480x720
        // before mirroring.
        if (photo.getWidth() > photo.getHeight()) {
            Matrix m = new Matrix();
            m.postRotate(270);
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(),
                    m, true);
        }

        // mirror horizontally
        Matrix m1 = new Matrix();
        // A negative x scale flips the image across its left edge; createBitmap places the flipped
        // result back at the origin.
        m1.preScale(-1, 1);
        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(),
                m1, true);

        // The Canvas made below needs a mutable bitmap, and the createBitmap results may not be,
        // so a mutable ARGB_8888 copy is taken.
        photo = photo.copy(Bitmap.Config.ARGB_8888, true);

        photoLayout = (RelativeLayout) findViewById(R.id.mLayout);
        // Sizing the layout exactly to the photo makes view pixels match photo pixels, which also
        // fixes the size of the bitmap captured on save.
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(photo.getWidth(), photo.getHeight());
        llp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        photoLayout.setLayoutParams(llp);
        // The drawable draws this same bitmap object, so eyes painted into photo afterwards show
        // up in the background.
        photoLayout.setBackgroundDrawable(new BitmapDrawable(photo));

        canvas = new Canvas(photo);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);


        // ALL_LANDMARKS is needed for the LEFT_EYE and RIGHT_EYE landmarks that drawEyes uses.
        // ACCURATE_MODE fits a single still image.
        FaceDetector detector = new FaceDetector.Builder(this)
                .setTrackingEnabled(true)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .build();

        // isOperational is false while the detector's native parts are unavailable; faces then
        // stays null and the photo is shown without eyes.
        if (detector.isOperational()) {
            Frame frame = new Frame.Builder().setBitmap(photo).build();
            faces = detector.detect(frame);
        }
        // The detector is used once, so its native resources are released right after detection.
        detector.release();

        // Any exception while drawing eyes is swallowed, so the editor still opens with whatever
        // was drawn so far.
        if (faces != null) {
            try {
                drawEyes();
            } catch (Exception e) {
            }

        }

        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        ((SeekBar) findViewById(R.id.blurSeekbar)).setOnSeekBarChangeListener(this);
        // Sticker gallery clicks go to stickerClickListener, which looks up stickerIds by
        // position.
        Gallery stickerGallery = (Gallery) findViewById(R.id.stickerGallery);
        stickerGallery.setAdapter(new StickerAdapter2(this));
        stickerGallery.setOnItemClickListener(stickerClickListener);
        textView = (TextView) findViewById(R.id.textView);
        textView.setOnClickListener(this);
        sorterView = (PhotoSortrView) findViewById(R.id.photoSorter);
        sorterView.setVisibility(View.VISIBLE);
        // Set before any gallery click can reach the static addOverlay, which needs it and
        // sorterView.
        activityInstance = this;
        // The list is static, so stickers from an earlier instance are dropped here.
        overlays.clear();

        // The temp directory is created under the app-named folder; mkdirs simply returns false
        // when it already exists.
        String baseDir = Environment.getExternalStorageDirectory().toString();
        File tempDirectory = new File(baseDir + "/" + getString(R.string.app_name) + "/temp");
        tempDirectory.mkdirs();

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempFile = new File(baseDir + "/" + getString(R.string.app_name) + "/temp/", "TEMP_PHOTO_FILE_NAME1");

            try {
                // Opening and closing a stream creates the file, or empties it if it is left over.
                new FileOutputStream(tempFile).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            tempFile = new File(getFilesDir(), "TEMP_PHOTO_FILE_NAME1");
        }

    }

    /**
     * Decodes in two passes. The first reads only the bounds; the sample size then doubles until
     * both halved dimensions are 1500 or less, and the second pass decodes with that power of two.
     * For 4000x3000 the bounds go to 2000x1500 and then 1000x750, so scale is 4. An undecodable
     * file reports bounds of -1, which ends the loop at scale 1, and the final decode then returns
     * null.
     */
    private static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, o);

        int IMAGE_MAX_SIZE = 1500;

        int width_tmp = o.outWidth
                , height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            if (width_tmp > IMAGE_MAX_SIZE || height_tmp > IMAGE_MAX_SIZE) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            } else {
                break;
            }
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, o2);
    }

    /**
     * Goes through every face and its landmarks and draws only at eye landmarks. The eye size uses
     * integer division, so a 280 pixel wide face gives a 20 pixel box and a face under 14 pixels
     * gives 0.
     */
    private void drawEyes() {
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.valueAt(i);
            faceWidth = (int) face.getWidth();

            for (Landmark landmark : face.getLandmarks()) {
                int cx = (int) landmark.getPosition().x;
                int cy = (int) landmark.getPosition().y;
                switch (landmark.getType()) {
                    case Landmark.LEFT_EYE:
                        leftEyeX = cx;
                        leftEyeY = cy;
                        drawEyeAt(eyeBitmap, faceWidth / 14, leftEyeX, leftEyeY);
                        break;
                    case Landmark.RIGHT_EYE:
                        rightEyeX = cx;
                        rightEyeY = cy;
                        drawEyeAt(eyeBitmap, faceWidth / 14, rightEyeX, rightEyeY);

                        break;
                }
            }
        }
    }

    /**
     * Scales the image to fit a maxEyeWidth square, then draws it into the photo through the
     * shared canvas.
     */
    private void drawEyeAt(Bitmap image, float maxEyeWidth, int x, int y) {
        Matrix m = new Matrix();
        // CENTER keeps the image's aspect ratio inside the maxEyeWidth square. A 200x100 image
        // fitted to 20 becomes 20x10.
        m.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()), new RectF(0, 0, maxEyeWidth, maxEyeWidth), Matrix.ScaleToFit.CENTER);

        Bitmap scaledEyeImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
        Matrix matrix = new Matrix();
        matrix.postScale(scaledEyeImage.getWidth(), scaledEyeImage.getHeight());
        // Moving by half the scaled size centres the image on the landmark: a 20x10 eye at (300,
        // 400) gets its top-left at (290, 395).
        matrix.setTranslate(x - (scaledEyeImage.getWidth() / 2), y - (scaledEyeImage.getHeight() / 2));
        canvas.drawBitmap(scaledEyeImage, matrix, paint);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the text view reopens the dialog and sets the static textEditing flag, which
            // the text button does not set.
            case R.id.textView:
                showTextDialog();
                textEditing = true;
                break;
            case R.id.btn_sticker:
                // Shows the sticker gallery and hides shadowLayout, the reverse of what
                // showTextDialog does.
                findViewById(R.id.stickerGallery).setVisibility(View.VISIBLE);
                findViewById(R.id.shadowLayout).setVisibility(View.GONE);

                break;
            case R.id.btn_text:
                showTextDialog();
                break;
            case R.id.btn_save:
                // With the cache enabled, the layout is laid out at the origin at its measured
                // size, and getDrawingCache renders the background photo and the child views into
                // one bitmap.
                photoLayout.setDrawingCacheEnabled(true);
                int measuredWidth = photoLayout.getMeasuredWidth();
                int measuredHeight = photoLayout.getMeasuredHeight();

                photoLayout.layout(0, 0, measuredWidth, measuredHeight);

                // The cache bitmap belongs to the view and is used before the cache is disabled
                // below.
                Bitmap bitmap = photoLayout.getDrawingCache(true);
                try {
                    FileOutputStream fOut = new FileOutputStream(tempFile);
                    // JPEG at quality 90. A failed write is only logged; the copy below then
                    // copies whatever the temp file holds.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The counter is kept in default preferences and committed synchronously before
                // its value is used. The first save reads 0 and names its file with 1.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                int count = prefs.getInt("count", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("count", (count + 1));
                editor.commit();

                String baseDir = Environment.getExternalStorageDirectory().toString();
                File file = new File(baseDir + "/" + getString(R.string.app_name));
                file.mkdir();
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // The file name is a fixed prefix followed by count + 1 and ".jpg"; for
                    // example, a stored count of 4 gives a name ending in 5.jpg.
                    outputFile = new File(baseDir + "/" + getString(R.string.app_name) + "/2131165253" +
                            (count + 1) + ".jpg");

                    try {
                        // Creates the output file, or empties it if a file of that name exists.
                        new FileOutputStream(outputFile).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Without external storage the name is fixed, so each save in the files
                    // directory replaces the previous one.
                    outputFile = new File(this.getFilesDir(), "Image_1.jpg");
                }

                // Becomes true only if copyFile returns without throwing.
                boolean saved = false;
                try {
                    copyFile(tempFile, outputFile);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Puts back centred parameters sized to the captured bitmap, undoing the layout
                // call made for the capture.
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                llp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                photoLayout.setLayoutParams(llp);
                photoLayout.setDrawingCacheEnabled(false);
                // A failed copy keeps the editor open, so nothing missing or empty is shared.
                if (!saved) {
                    Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(this, "Save to : " + baseDir, Toast.LENGTH_SHORT).show();
                try {
                    // The scan makes the new file visible to media apps. The callback does
                    // nothing, and any exception is ignored.
                    MediaScannerConnection.scanFile(getApplicationContext(),
                            new String[]{outputFile.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                } catch (Exception e) {
                }
                // ShareActivity gets the path under the same "ImageUri" key this screen reads its
                // own input from.
                Intent i = new Intent(getApplicationContext(), ShareActivity.class);
                i.putExtra("ImageUri", outputFile.getAbsolutePath());
                startActivity(i);
                // Shows the interstitial and then finishes this screen, which runs onDestroy.
                adManager.showAd();
                finish();
                break;
            case R.id.btn_edittext_done:
                textDialog.dismiss();
                // Copies the dialog's text, image spans included, into the text view on the photo.
                textView.setText(textInput.getText());
                break;
            case R.id.btn_edittext_cancel:
                textDialog.dismiss();
                break;
        }
    }

    /**
     * Each click decodes a fresh bitmap and appends a new overlay, so picking the same sticker
     * twice gives two independent stickers.
     */
    AdapterView.OnItemClickListener stickerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            selectedSticker = BitmapFactory.decodeResource(getResources(), stickerIds[position]);
            addOverlay(selectedSticker);
        }
    };

    /**
     * Builds a new dialog on each call and replaces textInput and emojiGallery, so the done button
     * and onItemClick always act on the latest dialog.
     */
    private void showTextDialog() {
        findViewById(R.id.stickerGallery).setVisibility(View.GONE);
        findViewById(R.id.shadowLayout).setVisibility(View.VISIBLE);
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.edit_text_dialog);
        textDialog.findViewById(R.id.btn_edittext_done).setOnClickListener(this);
        textDialog.findViewById(R.id.btn_edittext_cancel).setOnClickListener(this);
        textInput = (EditText) textDialog.findViewById(R.id.editText);
        emojiGallery = (Gallery) textDialog.findViewById(R.id.emojiGallery);
        emojiGallery.setAdapter(new StickerAdapter(this));
        emojiGallery.setOnItemClickListener(this);
        textDialog.show();
    }

    /**
     * This method is static and depends on sorterView and activityInstance, which onCreate sets.
     * The overlays list is static too; it keeps every sticker added in this screen, and the whole
     * list is reloaded on each addition.
     */
    public static void addOverlay(Bitmap bitmap) {
        overlays.add(new BitmapOverlay(bitmap));
        sorterView.loadOverlays(activityInstance, overlays);
        sorterView.invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The centre key is handed to sorterView and consumed; all other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            sorterView.handleCenterKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The emoji is bounded at half its intrinsic size so that it sits in line with the text.
        Drawable d = getResources().getDrawable(emojiIds[position]);
        d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
        int cursorPosition = textInput.getSelectionStart();
        // placeholder character replaced by the emoji image span
        textInput.getText().insert(cursorPosition, ".");
        // The insertion moves the cursor past the new character. For example, a cursor at 3
        // becomes 4, so the span covers index 3 to 4.
        cursorPosition = textInput.getSelectionStart();
        SpannableStringBuilder builder = new SpannableStringBuilder(textInput.getText());
        ImageSpan imageSpan = new ImageSpan(d);
        builder.setSpan(imageSpan, cursorPosition - 1, cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText resets the selection, so the cursor is put back after the emoji.
        textInput.setText(builder);
        textInput.setSelection(cursorPosition);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is a percentage of the screen width used as bottom padding; on a 720 pixel
        // screen, 25 gives 180 pixels.
        int pixelPadding = (screenWidth * progress) / 100;
        findViewById(R.id.outerStripLayout).setPadding(0, 0, 0, pixelPadding);
    }

    /**
     * Nothing is needed when a drag starts or ends; onProgressChanged does all the work.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Copies in 1024 byte chunks until read reports the end of the stream. The nested finally
     * blocks close the output and then the input even when a write fails. Any IOException reaches
     * the caller, which relies on this to decide whether the save worked.
     */
    private static void copyFile(File sourceFile, File destFile) throws IOException {
        InputStream in = new FileInputStream(sourceFile);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the file kept in FaceTrackerActivity.photoFile, if present. Any error,
            // including a null field, is ignored.
            if (FaceTrackerActivity.photoFile.exists()) {
                FaceTrackerActivity.photoFile.delete();
            }
        } catch (Exception e) {
        }
        // The static fields would otherwise keep this finished screen, its view and its stickers.
        if (activityInstance == this) {
            activityInstance = null;
            sorterView = null;
            overlays.clear();
        }
        super.onDestroy();
    }
}
