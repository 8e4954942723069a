/*
 * Edits one photo. onCreate loads the eye image chosen by "gridNo" and the photo at the "ImageUri"
 * path, crops the photo to a screen-wide square used as the layout background, and runs the face
 * detector on it. Scaled eye images are painted over each detected left and right eye directly
 * into that bitmap. Text with inline emoji comes from a dialog, and stickers go onto a
 * PhotoSortrView through static overlay state. Saving captures the layout to a temporary JPEG,
 * copies it to a numbered file, then opens ShareActivity and finishes.
 */
package com.melneria.eyecolourchanger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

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

public class MainActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnSeekBarChangeListener {

	// for drawing the eyes
	private int faceWidth;
	// for all drawing
	private Canvas canvas;
	/**
	 * Stays null when the detector is not operational, and drawEyes is then skipped.
	 */
	private SparseArray<Face> faces;
	private Paint paint;
	// photo variables
	private Bitmap photoBitmap;
	// eye variables
	private Bitmap eyeBitmap;
	/**
	 * Index into eyeIds.
	 */
	private int selectedGrid;
	private int screenWidth;
	private Point screenSize;
	private Display display;

	private RelativeLayout photoLayout;
	/**
	 * Receives the captured JPEG on save. It lives in app_name/temp on mounted external storage,
	 * otherwise in the private files directory.
	 */
	public File tempFile = null;
	public File outputFile = null;
	/**
	 * A new dialog is created on each showTextDialog call, so this always refers to the latest
	 * one.
	 */
	private Dialog textDialog;
	private Gallery emojiGallery;

	// Text Editing vars
	private EditText textInput = null;
	private TextView overlayText = null;

	// overlay images
	private Bitmap selectedSticker;

	// adapters
	private Integer[] emojiIds = { R.drawable.stickers_1,
			R.drawable.stickers_2, R.drawable.stickers_3, R.drawable.stickers_4,
			R.drawable.stickers_5, R.drawable.stickers_6, R.drawable.stickers_7,
			R.drawable.stickers_8, R.drawable.stickers_9,
			R.drawable.stickers_10, R.drawable.stickers_11,
			R.drawable.stickers_12, R.drawable.stickers_13,
			R.drawable.stickers_14, R.drawable.stickers_15,
			R.drawable.stickers_16, R.drawable.stickers_17,
			R.drawable.stickers_18, R.drawable.stickers_19,
			R.drawable.stickers_20, R.drawable.stickers_21,
			R.drawable.stickers_22, R.drawable.stickers_23,
			R.drawable.stickers_24, R.drawable.stickers_25,
			R.drawable.stickers_26, R.drawable.stickers_27,
			R.drawable.stickers_28 };
	/**
	 * The sticker gallery's tapped position indexes these 25 entries.
	 */
	private Integer[] stickerIds = { R.drawable.sticker_1, R.drawable.sticker_2,
			R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_5,
			R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8,
			R.drawable.sticker_9, R.drawable.sticker_10, R.drawable.sticker_11,
			R.drawable.sticker_12, R.drawable.sticker_13, R.drawable.sticker_14,
			R.drawable.sticker_15, R.drawable.sticker_16, R.drawable.sticker_17,
			R.drawable.sticker_18, R.drawable.sticker_19, R.drawable.sticker_20,
			R.drawable.sticker_21, R.drawable.sticker_22, R.drawable.sticker_23,
			R.drawable.sticker_24, R.drawable.sticker_25, };
	/**
	 * "gridNo" indexes these 55 entries; position 0 maps to eyes_1.
	 */
	private Integer[] eyeIds = { R.drawable.eyes_1, R.drawable.eyes_2,
			R.drawable.eyes_3, R.drawable.eyes_4, R.drawable.eyes_5,
			R.drawable.eyes_6, R.drawable.eyes_7, R.drawable.eyes_8,

			R.drawable.eyes_9, R.drawable.eyes_10, R.drawable.eyes_11,
			R.drawable.eyes_12, R.drawable.eyes_13, R.drawable.eyes_14,
			R.drawable.eyes_15, R.drawable.eyes_16, R.drawable.eyes_17,
			R.drawable.eyes_18, R.drawable.eyes_19, R.drawable.eyes_20,
			R.drawable.eyes_21, R.drawable.eyes_22, R.drawable.eyes_23,
			R.drawable.eyes_24, R.drawable.eyes_25, R.drawable.eyes_26,
			R.drawable.eyes_27, R.drawable.eyes_28, R.drawable.eyes_29,
			R.drawable.eyes_30, R.drawable.eyes_31, R.drawable.eyes_32,
			R.drawable.eyes_33, R.drawable.eyes_34, R.drawable.eyes_35,
			R.drawable.eyes_36, R.drawable.eyes_37, R.drawable.eyes_38,
			R.drawable.eyes_39, R.drawable.eyes_40, R.drawable.eyes_41,
			R.drawable.eyes_42, R.drawable.eyes_43, R.drawable.eyes_44,
			R.drawable.eyes_45, R.drawable.eyes_46, R.drawable.eyes_47,
			R.drawable.eyes_48, R.drawable.eyes_49, R.drawable.eyes_50,
			R.drawable.eyes_51, R.drawable.eyes_52, R.drawable.eyes_53,
			R.drawable.eyes_54, R.drawable.eyes_55, };

	/**
	 * Overwritten for every face, so after drawing they hold the last face's eye positions.
	 */
	private int leftEyeX = 0;
	private int leftEyeY = 0;
	private int rightEyeX = 0;
	private int rightEyeY = 0;
	public String imageUri;
	/**
	 * Static so the static addOverlay can pass a Context; onDestroy clears it.
	 */
	private static MainActivity activity;
	InterstitialAdManager adManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		adManager = new InterstitialAdManager(this);

		display = ((WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = new Point();
		// Display.getSize exists from API 13, which is the first level above HONEYCOMB_MR1; older
		// devices use getWidth.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			display.getSize(screenSize);
			screenWidth = screenSize.x;
		} else {

			screenWidth = display.getWidth(); // deprecated
		}

		// get the eye image
		selectedGrid = getIntent().getIntExtra("gridNo", 1);
		// Without a "gridNo" extra the default 1 picks eyes_2.
		eyeBitmap = BitmapFactory.decodeResource(getResources(),
				eyeIds[selectedGrid]);

		// get the photo
		Bundle extras = getIntent().getExtras();
		// The extra is a file path, and decodeFile reads it directly.
		imageUri = extras.getString("ImageUri");
		photoBitmap = BitmapFactory.decodeFile(imageUri);
		// Crops the centre of the photo and scales it to a screenWidth square. For example, a
		// 3000x4000 photo on a 1080-wide screen becomes 1080x1080.
		photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, screenWidth,
				screenWidth);
		photoLayout = (RelativeLayout) findViewById(R.id.mLayout);
		// The layout matches the square bitmap, so the background is drawn at 1:1 and landmark
		// coordinates line up with it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		photoLayout.setLayoutParams(params);

		// photo stuff
		photoLayout.setBackgroundDrawable(new BitmapDrawable(photoBitmap));
		// This canvas draws into the same bitmap that backs the background, so painted eyes show
		// on screen and in the saved capture.
		canvas = new Canvas(photoBitmap);
		paint = new Paint();

		{
			// ALL_LANDMARKS is needed so that eye landmarks are reported.
			FaceDetector detector = new FaceDetector.Builder(this)
					.setTrackingEnabled(true).setLandmarkType(FaceDetector.ALL_LANDMARKS)
					.setMode(FaceDetector.ACCURATE_MODE).build();
			if (detector.isOperational()) {
				Frame frame = new Frame.Builder().setBitmap(photoBitmap).build();
				faces = detector.detect(frame);
			}
			// Releases the detector's resources whether or not detection ran.
			detector.release();
		}

		if (faces != null) {
			// Any exception while drawing is swallowed, so the editor still opens, showing any
			// eyes drawn before the failure.
			try {
				drawEyes();

			} catch (Exception e) {
			}

		}

		// Click Handlers
		findViewById(R.id.btn_face).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);

		SeekBar bar = (SeekBar) findViewById(R.id.blurSeekbar);
		bar.setOnSeekBarChangeListener(this);

		// Sticker galleries
		Gallery stickerGallery = (Gallery) findViewById(R.id.stickerGallery);
		StickerAdapter2 stickerAdapter = new StickerAdapter2(this);
		stickerGallery.setAdapter(stickerAdapter);
		stickerGallery.setOnItemClickListener(stickerClickListener);

		overlayText = (TextView) findViewById(R.id.textView);
		overlayText.setOnClickListener(this);

		photoSorter = (PhotoSortrView) findViewById(R.id.photoSorter);
		photoSorter.setVisibility(View.VISIBLE);
		activity = this;
		// Clears stickers left over from an earlier editor.
		overlays.clear();
		String path = Environment.getExternalStorageDirectory().toString();
		File directory = new File(path + "/" + getString(R.string.app_name)
				+ "/temp");
		// Creates app_name/temp on external storage before tempFile is placed there.
		directory.mkdirs();
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			tempFile = new File(path + "/" + getString(R.string.app_name)
					+ "/temp/", "TEMP_PHOTO_FILE_NAME1");
			try {
				// Opening and closing the stream creates or truncates the temp file.
				new FileOutputStream(tempFile).close();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			tempFile = new File(MainActivity.this.getFilesDir(), "TEMP_PHOTO_FILE_NAME1");
		}

	}

	/**
	 * Visits every detected face. Each face's eye size is a fourteenth of its width, using integer
	 * division; a face 280 px wide gives 20 px eyes. Landmarks other than the two eyes fall
	 * through to the empty default.
	 */
	private void drawEyes() {
		for (int i = 0; i < faces.size(); ++i) {
			Face face = faces.valueAt(i);
			faceWidth = (int) face.getWidth();

			for (Landmark landmark : face.getLandmarks()) {
				/*
				 * we need to resize the eye image, which is a square, based on
				 * face width
				 */
				// Landmark coordinates are used as they are, because detection ran on the same
				// bitmap the canvas draws on.
				int x = (int) landmark.getPosition().x;
				int y = (int) landmark.getPosition().y;

				int type = landmark.getType();
				switch (type) {
				case Landmark.LEFT_EYE:
					leftEyeX = x;
					leftEyeY = y;
					drawEyeAt(eyeBitmap, faceWidth / 14, leftEyeX, leftEyeY);
					break;
				case Landmark.RIGHT_EYE:
					rightEyeX = x;
					rightEyeY = y;
					drawEyeAt(eyeBitmap, faceWidth / 14, rightEyeX, rightEyeY);
					break;

				default:
				}
			}
		}
	}

	/**
	 * Fits the eye image into a maxEyeWidth square, keeping its aspect ratio, then draws it so its
	 * centre sits at (x, y).
	 */
	private void drawEyeAt(Bitmap image, float maxEyeWidth, int x, int y) {
		Matrix sourceTransform = new Matrix();
		sourceTransform.setRectToRect(new RectF(0, 0, image.getWidth(),
				image.getHeight()),
				new RectF(0, 0, maxEyeWidth, maxEyeWidth),
				Matrix.ScaleToFit.CENTER);
		// Builds a new, scaled bitmap. The original eyeBitmap is reused unchanged for every eye.
		Bitmap scaledEyeImage = Bitmap.createBitmap(image, 0, 0,
				image.getWidth(), image.getHeight(), sourceTransform, true);
		Matrix canvasTransform = new Matrix();
		canvasTransform.postScale(scaledEyeImage.getWidth(),
				scaledEyeImage.getHeight());
		// Offsets by half the scaled size. A 20x20 eye at landmark (300, 400) is drawn with its
		// top-left at (290, 390).
		canvasTransform.setTranslate(
				x - (scaledEyeImage.getWidth() / 2),
				y - (scaledEyeImage.getHeight() / 2)
			      );
		canvas.drawBitmap(scaledEyeImage, canvasTransform, paint);
	}

	@Override
	public void onClick(View v) {
		// One handler serves the screen's buttons, the overlay text and the dialog's done and
		// cancel buttons, chosen by view id.
		switch (v.getId()) {
		case R.id.btn_text:
			showTextDialog();
			break;

		case R.id.textView:
			showTextDialog();
			// The static flag marks that existing overlay text is being edited.
			textEditing = true;

			break;
		case R.id.btn_face:
			// Closes the editor without saving.
			finish();
			break;
		case R.id.btn_sticker:
			findViewById(R.id.turbanGallery).setVisibility(View.GONE);
			findViewById(R.id.stickerGallery).setVisibility(View.VISIBLE);
			findViewById(R.id.shadowLayout).setVisibility(View.GONE);
			break;

		case R.id.btn_save:
			// The layout is laid out at its measured size before reading the drawing cache, so the
			// capture covers the photo, text and stickers.
			photoLayout.setDrawingCacheEnabled(true);
			int measuredWidth = photoLayout.getMeasuredWidth();
			int measuredHeight = photoLayout.getMeasuredHeight();
			photoLayout.layout(0, 0, measuredWidth, measuredHeight);
			Bitmap bitmap = photoLayout.getDrawingCache(true);
			try {
				FileOutputStream fos = new FileOutputStream(tempFile);
				// Writes JPEG at quality 90 to tempFile. A write failure is only logged, and the
				// copy below then works on whatever tempFile holds.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// for save image name
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);

			// The stored count is raised before it is used. The first save turns 0 into 1 and
			// names the file with 1. commit writes the value synchronously.
			int count = sp.getInt("count", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("count", ++count);
			editor.commit();

			String path = Environment.getExternalStorageDirectory().toString();
			File directory = new File(path + "/"
					+ getString(R.string.app_name));
			// mkdir creates only the last level; the external storage root already exists.
			directory.mkdir();
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// The name is the app directory plus a fixed prefix, the count and ".jpg", as the
				// bytes copied in are the JPEG written to tempFile above.
				outputFile = new File(path + "/"
						+ getString(R.string.app_name) + "/2131165253"
						+ count + ".jpg");
				try {
					new FileOutputStream(outputFile).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Without mounted storage the name is fixed, so each save there replaces the
				// previous file.
				outputFile = new File(MainActivity.this.getFilesDir(),
						"Image_1.jpg");
			}
			boolean saved = false;
			try {
				copyFile(tempFile, outputFile);
				// Only reached when copyFile returns without an exception.
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Resizes the layout to the captured bitmap's size and centres it again.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					bitmap.getWidth(), bitmap.getHeight());
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			photoLayout.setLayoutParams(params);
			// Turning the cache off releases the captured bitmap.
			photoLayout.setDrawingCacheEnabled(false);
			// A failed copy keeps the editor open, so nothing missing or empty is shared.
			if (!saved) {
				Toast.makeText(MainActivity.this, "Could not save the image",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Toast.makeText(MainActivity.this, "Save to : " + path,
					Toast.LENGTH_SHORT).show();

			// Scanning the new file adds it to the media store; any exception from the scan is
			// ignored.
			try {
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { outputFile.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {

							}
						});
			} catch (Exception e) {

			}

			Intent intent = new Intent(getApplicationContext(),
					ShareActivity.class);
			// ShareActivity receives the absolute path of the saved copy, not of the temp file.
			intent.putExtra("ImageUri", outputFile.getAbsolutePath());
			startActivity(intent);
			adManager.showAd();
			// The interstitial is requested before this screen finishes, so the share screen is
			// shown behind it.
			finish();

			break;

		case R.id.btn_edittext_done:
			textDialog.dismiss();
			// Copies the dialog text, including its emoji ImageSpans, into the overlay text view.
			overlayText.setText(textInput.getText());
			break;

		case R.id.btn_edittext_cancel:
			textDialog.dismiss();
			break;
		}
	}

	/**
	 * Hides the sticker gallery, shows the shadow layout, and builds a fresh text dialog. The
	 * activity is registered as the listener for done, cancel and emoji taps, so they reach
	 * onClick and onItemClick.
	 */
	private void showTextDialog() {
		findViewById(R.id.stickerGallery).setVisibility(View.GONE);
		findViewById(R.id.shadowLayout).setVisibility(View.VISIBLE);

		textDialog = new Dialog(this);
		textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		textDialog.setContentView(R.layout.edit_text_dialog);
		textDialog.findViewById(R.id.btn_edittext_done).setOnClickListener(
				this);
		textDialog.findViewById(R.id.btn_edittext_cancel).setOnClickListener(
				this);
		textInput = (EditText) textDialog.findViewById(R.id.editText);
		emojiGallery = (Gallery) textDialog.findViewById(R.id.emojiGallery);
		emojiGallery.setAdapter(new StickerAdapter(this));
		emojiGallery.setOnItemClickListener(this);
		textDialog.show();
	}

	/**
	 * Static, so the static addOverlay can reach them; onCreate empties the list, so stickers from
	 * earlier edits do not come back.
	 */
	static PhotoSortrView photoSorter;

	/**
	 * Shared by the static addOverlay and reloaded into photoSorter as a whole on each addition.
	 */
	public static ArrayList<Overlay> overlays = new ArrayList<Overlay>();

	/**
	 * Requires onCreate to have set photoSorter and activity. Each call appends one BitmapOverlay,
	 * reloads the full list into the view, and redraws it.
	 */
	public static void addOverlay(Bitmap bm) {

		overlays.add(new BitmapOverlay(bm));
		photoSorter.loadOverlays(activity, overlays);
		photoSorter.invalidate();

	}

	public static boolean textEditing = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Hands the D-pad centre key to the sticker view and marks the key as handled.
			photoSorter.handleCenterKey();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

	/**
	 * Decodes the tapped sticker at full resource size and adds it as a new overlay.
	 */
	OnItemClickListener stickerClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			selectedSticker = BitmapFactory.decodeResource(getResources(),
					stickerIds[pos]);
			addOverlay(selectedSticker);
		}

	};

	/**
	 * Puts the tapped emoji at the cursor. A "." placeholder is inserted and an ImageSpan is laid
	 * over it. With the cursor at 5, the dot goes in at 5, the cursor moves to 6, and the span
	 * covers 5 to 6.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long lId) {
		// This will dynamically insert any clickable sticker into the Edit
		// Text
		Drawable d = getResources().getDrawable(emojiIds[pos]);
		// Draws each emoji at half its intrinsic size.
		d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);

		int selectionStart = textInput.getSelectionStart();
		textInput.getText().insert(selectionStart, ".");
		// The insert moved the cursor past the dot, so this reads the position just after it.
		selectionStart = textInput.getSelectionStart();
		SpannableStringBuilder ssb = new SpannableStringBuilder(
				textInput.getText());
		ssb.setSpan(new ImageSpan(d), selectionStart - 1, selectionStart,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textInput.setText(ssb);
		// setText resets the selection, so the cursor is put back just after the emoji.
		textInput.setSelection(selectionStart);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Padding is a percentage of screen width. Progress 50 on a 1080-wide screen gives 540 px.
		// Multiplying before dividing keeps integer precision.
		int padding = progress * screenWidth / 100;
		findViewById(R.id.outerStripLayout).setPadding(0, 0, 0, padding);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Copies in 1 KB chunks until read reports end of stream. The nested finally blocks close the
	 * output and then the input even when a read or write fails.
	 */
	private static void copyFile(File sourceFile, File destFile)
			throws IOException {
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
		// The static fields would otherwise keep this finished screen, its view and its stickers.
		if (activity == this) {
			activity = null;
			photoSorter = null;
			overlays.clear();
		}
		super.onDestroy();
	}

}
