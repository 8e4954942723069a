/*
 * Holds a full-size SurfaceView child and starts the camera source only after two events have both
 * happened. start() records the source and overlay and sets startRequested, and surfaceCreated
 * sets surfaceAvailable; whichever of the two comes second runs startIfReady. Once running, the
 * preview size and camera facing go to the overlay so its graphics can map camera coordinates to
 * view coordinates.
 */
package com.melneria.eyecolourchanger.facetracker.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the camera picture in a SurfaceView, with the GraphicOverlay from the layout on top. The
 * camera starts once both start() has been called and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup implements SurfaceHolder.Callback {
	private SurfaceView surfaceView;
	private CameraSource cameraSource;
	private GraphicOverlay overlay;
	private boolean startRequested, surfaceAvailable;

	public CameraSourcePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView);
	}

	public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
		this.cameraSource = cameraSource;
		this.overlay = overlay;
		startRequested = true;
		startIfReady();
	}

	/**
	 * Clearing startRequested after a successful start keeps a later surfaceCreated from starting
	 * the source a second time. If cameraSource.start throws, the flag stays set.
	 */
	private void startIfReady() throws IOException {
		if (startRequested && surfaceAvailable) {
			cameraSource.start(surfaceView.getHolder());
			Size size = cameraSource.getPreviewSize();
			// Read after start, so the overlay gets the size the running source uses.
			overlay.setCameraInfo(size.getWidth(), size.getHeight(), cameraSource.getCameraFacing());
			startRequested = false;
		}
	}

	// cameraSource is null when the camera permission was never granted.
	public void stop() {
		startRequested = false;
		if (cameraSource != null) {
			cameraSource.stop();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceAvailable = true;
		try {
			startIfReady();
		} catch (IOException e) {
			// surfaceCreated cannot throw a checked exception, so a start failure here is only
			// logged.
			Log.e("CameraSourcePreview", "Could not start camera source.", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A recreated surface sets the flag again, but it starts the camera only if a start() is
		// still pending.
		surfaceAvailable = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every child, the SurfaceView included, fills the whole view; the picture is not
			// fitted to the preview's aspect ratio.
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}
}
