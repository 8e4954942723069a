package com.melneria.eyecolourchanger.facetracker.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws graphics over the camera preview. Graphics give positions in camera-frame pixels and map
 * them to view pixels with the scale and translate helpers.
 */
public class GraphicOverlay extends View {
	private final Object lock = new Object();
	private final Set<Graphic> graphics = new HashSet<Graphic>();
	private int previewWidth, previewHeight, facing;

	public abstract static class Graphic {
		private GraphicOverlay overlay;

		public Graphic(GraphicOverlay overlay) {
			this.overlay = overlay;
		}

		public abstract void draw(Canvas canvas);

		public float scaleX(float x) {
			return x * ((float) overlay.getWidth() / overlay.previewWidth);
		}

		public float scaleY(float y) {
			return y * ((float) overlay.getHeight() / overlay.previewHeight);
		}

		// The front camera's picture is mirrored, so x is flipped.
		public float translateX(float x) {
			return overlay.facing == CameraSource.CAMERA_FACING_FRONT
					? overlay.getWidth() - scaleX(x) : scaleX(x);
		}

		public float translateY(float y) {
			return scaleY(y);
		}

		public void postInvalidate() {
			overlay.postInvalidate();
		}
	}

	public GraphicOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// add and remove may be called off the UI thread, by the detector's trackers.
	public void add(Graphic graphic) {
		synchronized (lock) {
			graphics.add(graphic);
		}
		postInvalidate();
	}

	public void remove(Graphic graphic) {
		synchronized (lock) {
			graphics.remove(graphic);
		}
		postInvalidate();
	}

	public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
		synchronized (lock) {
			this.previewWidth = previewWidth;
			this.previewHeight = previewHeight;
			this.facing = facing;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (lock) {
			for (Graphic graphic : graphics) {
				graphic.draw(canvas);
			}
		}
	}
}
