/*
 * Shows a camera preview with face detection, drawing the chosen eye image over every tracked
 * face. onCreate decodes that image into the static eyeImage from the "gridNo" extra, and builds
 * the camera source once camera permission is granted. For each detected face, the detector's
 * MultiProcessor gets a tracker from TrackerFactory; that tracker adds its own FaceGraphic to the
 * overlay and keeps it updated. The camera source starts in onResume, stops in onPause and is
 * released in onDestroy. The switch button flips the static useFrontCamera and restarts the
 * activity. The capture button saves a JPEG to photoFile and opens CamMainActivity with that path.
 */
package com.melneria.eyecolourchanger.facetracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melneria.eyecolourchanger.InterstitialAdManager;
import com.melneria.eyecolourchanger.R;
import com.melneria.eyecolourchanger.facetracker.ui.camera.CameraSourcePreview;
import com.melneria.eyecolourchanger.facetracker.ui.camera.GraphicOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FaceTrackerActivity extends Activity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The photo goes in the app-named folder on external storage when that storage is mounted, and
	 * in the app's internal files directory otherwise.
	 */
	static File photoFile;
	/**
	 * Holds the most recently created instance; it is set as the last step of onCreate.
	 */
	public static FaceTrackerActivity instance;
	private CameraSource cameraSource;
	private CameraSourcePreview preview;
	private GraphicOverlay overlay;
	private RelativeLayout layout;

	/**
	 * This index into eyeDrawables is passed on as "gridNo" when a captured photo is handed to
	 * CamMainActivity.
	 */
	private int gridIndex;
	private int initialIndex = 1;
	/**
	 * The image is static so that each FaceGraphic constructor can copy it.
	 */
	public static Bitmap eyeImage;
	/**
	 * The field is static, so its value carries over into the new instance that the switch button
	 * starts, and that instance's createCameraSource reads it.
	 */
	public static boolean useFrontCamera = true;
	/**
	 * The array holds 55 entries, so valid "gridNo" values run from 0 to 54. For example, the
	 * default of 1 selects eyes_2. Any value outside that range throws when onCreate indexes the
	 * array.
	 */
	private Integer[] eyeDrawables = { R.drawable.eyes_1, R.drawable.eyes_2,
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
			R.drawable.eyes_54, R.drawable.eyes_55 };

	InterstitialAdManager adManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		adManager = new InterstitialAdManager(this);
		preview = (CameraSourcePreview) findViewById(R.id.preview);
		overlay = (GraphicOverlay) findViewById(R.id.faceOverlay);
		layout = (RelativeLayout) findViewById(R.id.mLayout);

		gridIndex = getIntent().getIntExtra("gridNo", 1);
		eyeImage = BitmapFactory.decodeResource(getResources(),
				eyeDrawables[gridIndex]);

		// Request code 2 is matched again in onRequestPermissionsResult. When a rationale should
		// be shown, the request waits until the user taps the layout.
		boolean granted = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		if (granted) {
			createCameraSource();
		} else {
			final String[] permissions = { Manifest.permission.CAMERA };
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA)) {
				ActivityCompat.requestPermissions(this, permissions,
						2);
			} else {
				final Activity thisActivity = this;
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityCompat.requestPermissions(thisActivity,
								permissions, 2);
					}
				};
				layout.setOnClickListener(listener);
			}
		}

		// mkdirs also creates the parent app-named folder, which is where the external photoFile
		// is placed.
		File folder = new File(
				Environment.getExternalStorageDirectory().toString()
						+ "/"
						+ getString(R.string.app_name)+"/temp");
		folder.mkdirs();

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			photoFile = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/"
							+ getString(R.string.app_name)
							+ "/facetracker.jpg");
		}else{
			photoFile = new File(getFilesDir(), "facetracker.jpg");
		}

		findViewById(R.id.btn_switch).setOnClickListener(this);
		findViewById(R.id.btn_capture).setOnClickListener(this);
		findViewById(R.id.btn_turban_camera).setOnClickListener(this);
		instance = this;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_switch:
			// After a failed start there is no source; a new one for the same camera tells which
			// way to flip.
			if (cameraSource == null)
				createCameraSource();
			Log.i("", "CameraFaccing" + cameraSource.getCameraFacing());

			// The new direction is the opposite of the current source's direction, not a plain
			// toggle of the flag.
			if (cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_FRONT) {
				useFrontCamera = false;
			} else {
				useFrontCamera = true;
			}
			// The running source is let go before its field takes the new one.
			cameraSource.release();
			createCameraSource();
			// Restarting with the same intent keeps "gridNo". The new instance's onCreate builds a
			// source facing the new way, and this instance's onDestroy releases the one just
			// built.
			Intent i = getIntent();
			finish();
			startActivity(i);
			return;
		case R.id.btn_capture:
			// The JPEG bytes arrive in pictureCallback, which saves them and opens the next
			// screen. After a failed start there is no camera to take it.
			if (cameraSource != null)
				cameraSource.takePicture(null, this.pictureCallback);
			return;
		// This button closes the camera screen first and then shows the interstitial ad.
		case R.id.btn_turban_camera:
			finish();
			adManager.showAd();
			return;
		}
	}

	/**
	 * The MultiProcessor calls create once for each newly detected face, so each face gets its own
	 * tracker and graphic.
	 */
	private class TrackerFactory implements MultiProcessor.Factory<Face> {
		@Override
		public Tracker<Face> create(Face face) {
			return new OverlayTracker(overlay);
		}
	}

	/**
	 * Building the FaceGraphic in the constructor means each new face also resets FaceGraphic's
	 * shared eye bitmaps.
	 */
	private class OverlayTracker extends Tracker<Face> {
		private GraphicOverlay overlay;
		private FaceGraphic graphic;

		OverlayTracker(GraphicOverlay overlay) {
			this.overlay = overlay;
			graphic = new FaceGraphic(overlay);
		}

		/**
		 * Start tracking the detected face instance within the face overlay.
		 */
		@Override
		public void onNewItem(int faceId, Face item) {
			graphic.setTrackerId(faceId);
		}

		/**
		 * Update the position/characteristics of the face within the overlay.
		 */
		@Override
		public void onUpdate(Detector.Detections<Face> detectionResults,
				Face face) {
			// The graphic is added on every update, so a face that onMissing removed reappears as
			// soon as it is detected again.
			overlay.add(graphic);
			graphic.setFace(face);
		}

		/**
		 * Hide the graphic when the corresponding face was not detected.
		 */
		@Override
		public void onMissing(Detector.Detections<Face> detectionResults) {
			overlay.remove(graphic);
		}

		/**
		 * Called when the face is gone. Remove the graphic annotation from
		 * the overlay.
		 */
		@Override
		public void onDone() {
			overlay.remove(graphic);
		}
	}

	/**
	 * Creates the face detector and the camera source for the selected
	 * camera.
	 */
	private void createCameraSource() {
		Context context = getApplicationContext();
		// ALL_LANDMARKS is needed because FaceGraphic draws only at the LEFT_EYE and RIGHT_EYE
		// landmarks.
		FaceDetector detector = new FaceDetector.Builder(context)
				.setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
				.setLandmarkType(FaceDetector.ALL_LANDMARKS).build();

		detector.setProcessor(new MultiProcessor.Builder<>(
				new TrackerFactory()).build());

		detector.isOperational();

		// Both branches request a 640 × 480 preview at 30 fps and differ only in which camera they
		// face.
		if (useFrontCamera) {
			cameraSource = new CameraSource.Builder(context, detector)
					.setRequestedPreviewSize(640, 480)
					.setFacing(CameraSource.CAMERA_FACING_FRONT)
					.setRequestedFps(30.0f).build();
		} else {
			cameraSource = new CameraSource.Builder(context, detector)
					.setRequestedPreviewSize(640, 480)
					.setFacing(CameraSource.CAMERA_FACING_BACK)
					.setRequestedFps(30.0f).build();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A Play services problem shows the error dialog (request code 9001), but the camera is
		// still started below.
		int code = GoogleApiAvailability
				.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
		if (code != ConnectionResult.SUCCESS) {
			Dialog dlg = GoogleApiAvailability.getInstance()
					.getErrorDialog(this, code, 9001);
			dlg.show();
		}
		// The source is null while permission is pending. After a failed start it is released and
		// nulled, and onClick checks for that.
		if (cameraSource != null) {
			try {
				preview.start(cameraSource, overlay);
			} catch (IOException e) {
				Log.e("FaceTracker", "Unable to start camera source.", e);
				cameraSource.release();
				cameraSource = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		preview.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cameraSource != null) {
			cameraSource.release();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// On a grant, only the source is built here; the preview starts in the onResume that
		// follows the permission dialog.
		if (requestCode == 2) {
			if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				Log.d("FaceTracker", "Camera permission granted - initialize the camera source");
				createCameraSource();
				return;
			}
			Log.e("FaceTracker", "Permission not granted: results len = " + grantResults
					.length + " Result code = " + (grantResults
					.length > 0 ? grantResults[0] : "(empty)"));
			// Pressing OK closes the activity, since it cannot run without the camera.
			new AlertDialog.Builder(this).setTitle("Face Tracker sample").setMessage(R.string.no_camera_permission).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}

			}).show();
			return;
		}
		// Request codes other than 2 are passed to the superclass.
		Log.d("FaceTracker", "Got unexpected permission result: " + requestCode);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The byte array holds the captured JPEG, which is written to photoFile in full. The finally
	 * block closes the stream even when the write throws.
	 */
	private CameraSource.PictureCallback pictureCallback = new CameraSource.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data) {

			FileOutputStream fos;
			// A failed write is logged and the camera stays open, as there is no photo to edit.
			try {
				fos = new FileOutputStream(photoFile);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}

			} catch (FileNotFoundException e) {
				Log.d("FaceTracker", "File not found: " + e.getMessage());
				return;
			} catch (IOException e) {
				Log.d("FaceTracker", "Error accessing file: " + e.getMessage());
				return;
			}
			try {
				// The scan lets other apps see the new file. Its completion listener does nothing,
				// and a scan failure is only logged before going on.
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] { photoFile.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});
			}
			catch (Exception e) {
				Log.i("inCathc Block", "Hello welcome in catch blocke");
				System.out.println("error is=="+e);
			}
			// The saved path and the current grid index go to CamMainActivity. This activity stays
			// open underneath.
			Intent it = new Intent(FaceTrackerActivity.this.getBaseContext(), CamMainActivity.class);
			it.putExtra("ImageUri", photoFile.getAbsolutePath());
			it.putExtra("gridNo", FaceTrackerActivity.this.gridIndex);
			startActivity(it);
		}
	};
}
