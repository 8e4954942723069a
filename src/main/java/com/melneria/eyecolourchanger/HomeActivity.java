/*
 * Starts the app. The photo button asks the system picker for any image and waits for its result,
 * while the camera button goes straight to the camera eye grid. A returned pick is copied byte for
 * byte into the app's files directory as face.jpg, and the photo eye grid then opens with that
 * file's absolute path under the "ImageUri" extra.
 */
package com.melneria.eyecolourchanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Launcher: pick a photo to edit, or open the camera.
 */
public class HomeActivity extends Activity implements OnClickListener {
	/**
	 * Request code matched in onActivityResult; results carrying any other code are ignored.
	 */
	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		findViewById(R.id.btn_photo).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_photo) {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PHOTO);
		} else {
			startActivity(new Intent(this, GridCameraLayoutActivity.class));
		}
	}

	// The picked photo is copied to face.jpg, the file InternalStorageContentProvider serves.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick comes back with RESULT_CANCELED and possibly null data, so nothing is
		// copied or started.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) {
			return;
		}
		// Each pick overwrites the same file, so only the latest photo is kept.
		File photo = new File(getFilesDir(), "face.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(photo);
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// On a failed copy the grid is never opened.
			Log.e("HomeActivity", "Could not copy the picked photo.", e);
			return;
		}
		Intent intent = new Intent(this, GridLayoutActivity.class);
		// The grid receives a plain file path, not a content Uri.
		intent.putExtra("ImageUri", photo.getAbsolutePath());
		startActivity(intent);
	}
}
