// Stand-in for Google Play services' vision API: a camera whose lens sees the picture file named by
// the system property camera.image (or a black frame), delivering it to a detector on the main thread.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraSource {
	public static final int CAMERA_FACING_BACK = 0;
	public static final int CAMERA_FACING_FRONT = 1;

	private final Detector<?> detector;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int facing = CAMERA_FACING_BACK;
	private float fps = 30;
	private Size size = new Size(1024, 768);
	private Bitmap frame;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			detector.receiveFrame(new Frame.Builder().setBitmap(frame).build());
			handler.postDelayed(this, (long) (1000 / fps));
		}
	};

	private CameraSource(Detector<?> detector) {
		this.detector = detector;
	}

	public int getCameraFacing() {
		return facing;
	}

	public Size getPreviewSize() {
		return size;
	}

	/**
	 * Here the lens is the camera.image file rather than a device camera, and the preview size
	 * becomes the file's own size.
	 */
	public CameraSource start(SurfaceHolder holder) throws IOException {
		String path = System.getProperty("camera.image");
		if (path == null) {
			frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.BLACK);
		} else {
			frame = BitmapFactory.decodeFile(path);
			if (frame == null)
				throw new IOException("Cannot read camera image " + path);
			size = new Size(frame.getWidth(), frame.getHeight());
		}
		handler.removeCallbacks(tick);
		handler.post(tick);
		return this;
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}

	public void release() {
		stop();
		detector.release();
	}

	/**
	 * Here the picture is the current frame re-encoded as JPEG on the main thread, not a fresh
	 * camera capture.
	 */
	public void takePicture(final ShutterCallback shutter, final PictureCallback picture) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (shutter != null)
					shutter.onShutter();
				if (picture != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
					picture.onPictureTaken(out.toByteArray());
				}
			}
		});
	}

	public interface ShutterCallback {
		void onShutter();
	}

	public interface PictureCallback {
		void onPictureTaken(byte[] data);
	}

	public static class Builder {
		private final CameraSource source;

		public Builder(Context context, Detector<?> detector) {
			source = new CameraSource(detector);
		}

		public Builder setRequestedPreviewSize(int width, int height) {
			source.size = new Size(width, height);
			return this;
		}

		public Builder setFacing(int facing) {
			source.facing = facing;
			return this;
		}

		public Builder setRequestedFps(float fps) {
			source.fps = fps;
			return this;
		}

		public CameraSource build() {
			return source;
		}
	}
}
