/*
 * Robolectric tests for the launcher and the file provider. startHome also proves that the
 * manifest's launch intent resolves to HomeActivity. The pick test feeds a file Uri back as the
 * picker's result, then checks both the copy and the grid intent. The cancel test checks that
 * nothing starts, and the provider test reads face.jpg through InternalStorageContentProvider and
 * checks the MIME types it reports.
 */
package com.melneria.eyecolourchanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The launcher and the content provider. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private HomeActivity home;

	private ShadowActivity startHome() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher entry points at another activity.
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		return shadowOf(home);
	}

	@Test
	public void photoCopiesThePickedPictureAndOpensTheEyeGrid() throws Exception {
		ShadowActivity shadow = startHome();
		home.findViewById(R.id.btn_photo).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		File picked = TestPhotos.face();
		// Simulates the picker answering with a file Uri, which onActivityResult opens through the
		// content resolver.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		File face = new File(app.getFilesDir(), "face.jpg");
		// Byte-for-byte equality proves the file is copied exactly, not re-encoded.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(face.toPath()));
		Intent grid = shadow.getNextStartedActivity();
		assertEquals(GridLayoutActivity.class.getName(), grid.getComponent().getClassName());
		// The grid gets the copy's absolute path, not the picked Uri.
		assertEquals(face.getAbsolutePath(), grid.getStringExtra("ImageUri"));
	}

	@Test
	public void cancelledPickStartsNothingAndCameraOpensTheCameraGrid() {
		ShadowActivity shadow = startHome();
		home.findViewById(R.id.btn_photo).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// Drops the pick intent so that the assertNull below sees only activities started by the
		// cancelled result.
		shadow.clearNextStartedActivities();
		// Null data together with RESULT_CANCELED exercises the early return.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		home.findViewById(R.id.btn_camera).performClick();
		assertEquals(GridCameraLayoutActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void providerServesFaceJpgAsJpeg() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		// The provider is addressed by its contentUri plus a file name in the app's files
		// directory.
		Uri uri = Uri.withAppendedPath(InternalStorageContentProvider.contentUri, "face.jpg");
		assertEquals("image/jpeg", resolver.getType(uri));
		File face = new File(app.getFilesDir(), "face.jpg");
		assertTrue(face.exists());

		// Four arbitrary bytes replace the file, so the stream read through the provider can be
		// compared exactly.
		byte[] bytes = { 1, 2, 3, 4 };
		Files.write(face.toPath(), bytes);
		try (InputStream in = resolver.openInputStream(uri)) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		// Only the extension of the last path segment decides the type: .jpeg also gives
		// image/jpeg, and .png gives null.
		assertEquals("image/jpeg", resolver.getType(Uri.withAppendedPath(uri, "x.jpeg")));
		assertNull(resolver.getType(Uri.withAppendedPath(uri, "x.png")));
	}
}
