/*
 * Robolectric tests of the camera screen (FaceTrackerActivity) and the camera editor
 * (CamMainActivity). The camera source reads the picture file named by the camera.image property,
 * so the tests put the test photo there, fire the surface callbacks by hand and idle the main
 * looper until frames reach the detector and the overlay. Checks then draw the views or decode the
 * saved files and look for the centre colour of the chosen eye drawable near the eyes found in the
 * photo. Static fields on both activities carry state from one test to the next, so the order of
 * setup inside each test matters.
 */
package com.melneria.eyecolourchanger.facetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.melneria.eyecolourchanger.GridCameraLayoutActivity;
import com.melneria.eyecolourchanger.R;
import com.melneria.eyecolourchanger.TestPhotos;
import com.melneria.eyecolourchanger.facetracker.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The live camera, capture and the camera editor. */
@RunWith(RobolectricTestRunner.class)
public class FaceTrackerActivityTest {
	// The eyes that the detector finds in the test photo (400 px): the person's left, then right.
	private static final float[][] EYES = { { 194, 80 }, { 157, 78 } };

	/**
	 * Resets the static camera choice, because the switch test leaves useFrontCamera false and the
	 * next test would open the back camera. Clearing camera.image makes the camera source fall
	 * back to a black frame.
	 */
	@After
	public void frontCamera() {
		FaceTrackerActivity.useFrontCamera = true;
		System.clearProperty("camera.image");
	}

	/** The camera screen with the permission granted, the test photo before the lens and its surface made. */
	private static FaceTrackerActivity startCamera(int gridNo) throws Exception {
		// The camera source reads this property each time it starts, so it must be set before the
		// surface below is created.
		System.setProperty("camera.image", TestPhotos.face().getPath());
		// The permission is granted before setup so the activity goes straight to its camera. The
		// refusal test leaves it out to get the permission request instead.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		FaceTrackerActivity camera = Robolectric.buildActivity(FaceTrackerActivity.class,
				new Intent().putExtra("gridNo", gridNo)).setup().get();
		// Robolectric's fake holder never fires its callbacks by itself, so each one is told here,
		// as a real surface would be when it is made.
		SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.preview)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		// Frames are posted on the main looper, so only idling lets them run through the detector
		// to the overlay.
		TestPhotos.idle(200);
		return camera;
	}

	/** Eye n over both eyes on the overlay; the front camera's picture is mirrored. */
	private static void assertEyesOnOverlay(FaceTrackerActivity camera, int n, boolean mirrored) {
		View overlay = camera.findViewById(R.id.faceOverlay);
		Bitmap shown = TestPhotos.draw(overlay);
		// EYES are in 400 px photo coordinates. For example, on an overlay 800 px wide, x = 194
		// becomes 388, and mirrored it becomes 800 - 388 = 412.
		float sx = overlay.getWidth() / 400f, sy = overlay.getHeight() / 400f;
		for (float[] eye : EYES) {
			int x = (int) (eye[0] * sx);
			// A radius of 12 lets the drawn eye sit a few pixels off the scaled landmark and still
			// be found.
			assertNotNull(TestPhotos.spot(shown, TestPhotos.eyeColour(n),
					mirrored ? overlay.getWidth() - x : x, (int) (eye[1] * sy), 12));
		}
	}

	@Test
	public void liveCameraDrawsTheChosenEyeOverBothEyesOnEitherCamera() throws Exception {
		// gridNo 40 picks eye 40, whose colour is the centre pixel of eyes_41.
		FaceTrackerActivity camera = startCamera(40);
		assertEyesOnOverlay(camera, 40, true);

		// The switch flips the static flag, finishes this screen and starts a new one with the
		// same gridNo. The next assertions check all three.
		camera.findViewById(R.id.btn_switch).performClick();
		assertFalse(FaceTrackerActivity.useFrontCamera);
		assertTrue(camera.isFinishing());
		assertEquals(40, shadowOf(camera).getNextStartedActivity().getIntExtra("gridNo", -1));
		// The restarted screen uses the back camera, so the same eyes must now appear unmirrored.
		assertEyesOnOverlay(startCamera(40), 40, false);

		camera.findViewById(R.id.btn_turban_camera).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusalShowsTheDialogWhoseOkClosesAndARationaleTapAsksAgain() {
		// No permission is granted here, so setup ends in a request for the camera with request
		// code 2.
		FaceTrackerActivity camera = Robolectric.buildActivity(FaceTrackerActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		// A denial is passed back by hand, because Robolectric answers no permission request by
		// itself.
		camera.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(camera.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The activity may finish from a posted step after the click, so the looper is idled
		// before the check.
		TestPhotos.idle(100);
		assertTrue(camera.isFinishing());

		// When a rationale should be shown, a new screen does not ask at once. Only a tap on its
		// layout sends the request, again with code 2.
		shadowOf(camera.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		camera = Robolectric.buildActivity(FaceTrackerActivity.class).setup().get();
		assertNull(shadowOf(camera).getLastRequestedPermission());
		camera.findViewById(R.id.mLayout).performClick();
		assertEquals(2, shadowOf(camera).getLastRequestedPermission().requestCode);
	}

	@Test
	public void captureOpensTheCameraEditorWithTheEyesOnTheMirroredPhoto() throws Exception {
		// The grid screen is built first so the check further down can see that capture finishes
		// it along with the camera.
		GridCameraLayoutActivity grid = Robolectric.buildActivity(GridCameraLayoutActivity.class).setup().get();
		FaceTrackerActivity camera = startCamera(40);
		camera.findViewById(R.id.btn_capture).performClick();
		// takePicture posts its work on the main looper, so nothing is saved until the looper is
		// idled.
		TestPhotos.idle(100);
		File photo = FaceTrackerActivity.photoFile;
		// The picture is the lens frame re-encoded, so it keeps the test photo's 400 px width.
		assertEquals(400, BitmapFactory.decodeFile(photo.getPath()).getWidth());
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(CamMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(photo.getAbsolutePath(), next.getStringExtra("ImageUri"));
		assertEquals(40, next.getIntExtra("gridNo", -1));

		ActivityController<CamMainActivity> editor = Robolectric.buildActivity(CamMainActivity.class, next).setup();
		// Building the editor is what finishes both earlier screens.
		assertTrue(camera.isFinishing() && grid.isFinishing());
		Bitmap shown = ((BitmapDrawable) editor.get().findViewById(R.id.mLayout).getBackground()).getBitmap();
		assertEquals(1080, shown.getWidth());
		// Scaled from 400 to 1080 (a factor of 2.7), eye (194, 80) lands at (524, 216) and eye
		// (157, 78) at about (424, 210). Mirrored, their x values become 1080 - 524 and 1080 -
		// 425.
		TestPhotos.assertEyesAt(shown, 40, new int[][] { { 1080 - 524, 216 }, { 1080 - 425, 210 } });

		// overlays is a static list, so a sticker added here stays until a new editor resets it.
		CamMainActivity.addOverlay(TestPhotos.drawable("sticker_1"));
		editor.get().findViewById(R.id.btn_save).performClick();
		// Image_1.jpg is the name given to the first saved image in a fresh files directory.
		File saved = new File(editor.get().getFilesDir(), "Image_1.jpg");
		assertEquals(1080, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		editor.destroy();
		// Destroying the editor removes the captured photo from photoFile.
		assertFalse(photo.exists());

		// the next photo starts without this one's sticker
		Robolectric.buildActivity(CamMainActivity.class,
				new Intent().putExtra("ImageUri", TestPhotos.face().getPath())).setup();
		CamMainActivity.addOverlay(TestPhotos.drawable("sticker_2"));
		// Only sticker_2 remains, which shows that creating the new editor cleared sticker_1 from
		// the static list.
		assertEquals(1, CamMainActivity.overlays.size());
	}

	@Test
	public void afterTheCameraFailsToStartCaptureDoesNothingAndSwitchStillFlips() throws Exception {
		FaceTrackerActivity camera = startCamera(3);
		// The camera is restarted with a path that does not exist, so the camera source's start
		// throws IOException and the screen is left with no running camera.
		camera.onPause();
		System.setProperty("camera.image", new File(camera.getCacheDir(), "none.jpg").getPath());
		camera.onResume();
		camera.findViewById(R.id.btn_capture).performClick();
		TestPhotos.idle(100);
		// With no camera running, capture starts no editor.
		assertNull(shadowOf(camera).getNextStartedActivity());
		camera.findViewById(R.id.btn_switch).performClick();
		assertFalse(FaceTrackerActivity.useFrontCamera);
		assertTrue(camera.isFinishing());
	}

	/** What one FaceGraphic draws of the face on an overlay of that size. */
	private static Bitmap drawn(FaceGraphic graphic, GraphicOverlay overlay, int size) {
		// The layout gives the overlay its size, and FaceGraphic scales the face from the 400 px
		// camera frame to that size.
		overlay.layout(0, 0, size, size);
		Bitmap shown = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		graphic.draw(new Canvas(shown));
		return shown;
	}

	@Test
	public void eyesKeepTheirDetailWhenAFaceShrinksAndGrowsAndATinyFaceDrawsNone() throws Exception {
		// The eye bitmap is set directly on the static field, so no camera screen is needed.
		FaceTrackerActivity.eyeImage = TestPhotos.drawable("eyes_41");
		GraphicOverlay overlay = new GraphicOverlay(RuntimeEnvironment.getApplication(), null);
		overlay.setCameraInfo(400, 400, CameraSource.CAMERA_FACING_FRONT);
		Face face = new FaceDetector.Builder(RuntimeEnvironment.getApplication())
				.setLandmarkType(FaceDetector.ALL_LANDMARKS).build()
				.detect(new Frame.Builder().setBitmap(BitmapFactory.decodeFile(TestPhotos.face().getPath())).build()).valueAt(0);
		// For example, a face 100 px wide gives an overlay of 80 px, on which the face is drawn 20
		// px wide.
		int small = (int) (400 * 20 / face.getWidth()); // a face 20 px wide
		FaceGraphic graphic = new FaceGraphic(overlay);
		graphic.setFace(face);
		// Drawing small first tests that the graphic does not keep a shrunken eye and then blow it
		// up again.
		drawn(graphic, overlay, small);
		Bitmap regrown = drawn(graphic, overlay, 1080);
		assertFalse(regrown.sameAs(Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888)));
		FaceGraphic fresh = new FaceGraphic(overlay);
		fresh.setFace(face);
		// A graphic that was never drawn small must give exactly the same pixels as the regrown
		// one.
		assertTrue(regrown.sameAs(drawn(fresh, overlay, 1080)));
		// At half that size the face is about 10 px wide, and the graphic must draw nothing at
		// all.
		assertTrue(drawn(graphic, overlay, small / 2).sameAs(Bitmap.createBitmap(small / 2, small / 2, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void cameraEditorTurnsALandscapePhotoUprightAndMirrorsIt() throws Exception {
		// Both earlier screens are built, as they would be when the editor is reached from a
		// capture.
		Robolectric.buildActivity(GridCameraLayoutActivity.class).setup();
		Robolectric.buildActivity(FaceTrackerActivity.class).setup();
		Bitmap landscape = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		landscape.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(landscape);
		canvas.clipRect(0, 0, 600, 200);
		// The clip limits the red to rows 0 to 199, so the top half is red and the bottom half
		// stays blue.
		canvas.drawColor(Color.RED); // red on top
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "landscape.png");
		landscape.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));

		CamMainActivity editor = Robolectric.buildActivity(CamMainActivity.class,
				new Intent().putExtra("ImageUri", file.getPath())).setup().get();
		Bitmap shown = ((BitmapDrawable) editor.findViewById(R.id.mLayout).getBackground()).getBitmap();
		// The 600x400 photo is turned upright to 400x600, then scaled by 1.8 to 720x1080.
		assertEquals(720, shown.getWidth());
		assertEquals(1080, shown.getHeight());
		// turned a quarter anticlockwise, the top comes to the left; mirrored, to the right
		assertEquals(Color.RED, shown.getPixel(700, 540));
		assertEquals(Color.BLUE, shown.getPixel(20, 540));
	}
}
