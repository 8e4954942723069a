/*
 * Draws the chosen eye image over both eyes of one tracked face on the camera overlay. The tracker
 * gives each graphic a face through setFace, and draw reads that face to place the image. Before
 * placing the image, draw scales the shared full-size eye bitmaps to about one fifteenth of the
 * face width. Each new graphic recopies those static bitmaps from FaceTrackerActivity.eyeImage, so
 * that image must be decoded before the first face is tracked.
 */
package com.melneria.eyecolourchanger.facetracker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.melneria.eyecolourchanger.facetracker.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

/**
 * One graphic belongs to one face tracker. Its paint colour cycles through COLOR_CHOICES with
 * every new instance.
 */
final class FaceGraphic extends GraphicOverlay.Graphic {
	private static final int[] COLOR_CHOICES = { Color.BLUE, Color.CYAN,
			Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE, Color.YELLOW };
	/**
	 * This index is shared by every instance. The constructor increments it before use, so the
	 * first graphic gets index 1 (CYAN), and the seventh wraps back to 0.
	 */
	private static int mCurrentColorIndex = 0;
	private Paint boxPaint, textPaint, eyePaint;
	private Canvas scratchCanvas;
	private Face face;
	private int trackerId;
	public static Bitmap leftEyeBitmap;
	public static Bitmap rightEyeBitmap;
	Matrix drawMatrix = new Matrix();
	Matrix scaleMatrix = new Matrix();
	private int faceWidth, faceHeight, leftX = 0, leftY = 0, rightX = 0,
			rightY = 0;

	FaceGraphic(GraphicOverlay overlay) {
		super(overlay);

		mCurrentColorIndex = (mCurrentColorIndex + 1) % COLOR_CHOICES.length;
		final int selectedColor = COLOR_CHOICES[mCurrentColorIndex];

		boxPaint = new Paint();
		boxPaint.setColor(selectedColor);

		textPaint = new Paint();
		textPaint.setColor(selectedColor);
		textPaint.setTextSize(40.0f);

		eyePaint = new Paint();
		eyePaint.setColor(selectedColor);
		eyePaint.setStyle(Paint.Style.STROKE);
		eyePaint.setStrokeWidth(5.0f);

		scratchCanvas = new Canvas();

		// Each new graphic resets the shared eye bitmaps to full copies of eyeImage. draw scales a
		// new copy from them on every frame, so they keep their full size.
		leftEyeBitmap = FaceTrackerActivity.eyeImage.copy(
				FaceTrackerActivity.eyeImage.getConfig(), true);
		rightEyeBitmap = FaceTrackerActivity.eyeImage.copy(
				FaceTrackerActivity.eyeImage.getConfig(), true);

	}

	void setTrackerId(int id) {
		this.trackerId = id;
	}

	/**
	 * The latest face replaces the previous one and is read by draw on the next redraw.
	 */
	void setFace(Face newFace) {
		this.face = newFace;
		postInvalidate();
	}




	@Override
	public void draw(Canvas canvas) {

		// Copying the field into a local means that one call to draw uses a single face
		// throughout, even if setFace runs meanwhile.
		Face localFace = this.face;
		if (localFace == null)
			return;
		float centerX = translateX(localFace.getPosition().x
				+ localFace.getWidth() / 2.0f);
		float centerY = translateY(localFace.getPosition().y
				+ localFace.getHeight() / 2.0f);
		float dx = scaleX(localFace.getWidth() / 2.0f);
		float dy = scaleY(localFace.getHeight() / 2.0f);

		// This works out to 2 * dx, the face width in view pixels. For example, a face 300 pixels
		// wide fits each eye into a 20 × 20 box, because 300 / 15 = 20.
		faceWidth = (int) (centerX + dx - (centerX - dx));
		faceHeight = (int) (centerY + dy - (centerY - dy));
		// Under 15 pixels the eye image would be fitted to 0 pixels, which createBitmap refuses.
		if (faceWidth < 15)
			return;

		// Only the LEFT_EYE and RIGHT_EYE landmarks are drawn; every other landmark type matches
		// no case and is skipped.
		for (Landmark landmark : localFace.getLandmarks()) {

			float cx = translateX(landmark.getPosition().x);
			float cy = translateY(landmark.getPosition().y + localFace.getHeight()
					/ 2.0f);

			int cx1 = (int) cx;
			int cy1 = (int) (cy - scaleY(localFace.getHeight() / 2.0f));

			switch (landmark.getType()) {
			case Landmark.LEFT_EYE:
				leftX = cx1;
				leftY = cy1;
				// The rectangle fit keeps the eye image's aspect ratio and centres it in a square
				// faceWidth/15 pixels wide. Integer division rounds down.
				scaleMatrix.setRectToRect(new RectF(0, 0, leftEyeBitmap
						.getWidth(), leftEyeBitmap.getHeight()), new RectF(0,
						0, faceWidth / 15, faceWidth / 15), Matrix.ScaleToFit.CENTER);
				Bitmap scaledLeft = Bitmap.createBitmap(leftEyeBitmap, 0, 0,
						leftEyeBitmap.getWidth(), leftEyeBitmap.getHeight(),
						scaleMatrix, true);
				drawMatrix.postScale(scaledLeft.getWidth(),
						scaledLeft.getHeight());
				// The translation centres the scaled bitmap on the eye landmark's point.
				drawMatrix.setTranslate(leftX - scaledLeft.getWidth() / 2,
						leftY - scaledLeft.getHeight() / 2);
				canvas.drawBitmap(scaledLeft, drawMatrix, eyePaint);
				break;
			case Landmark.RIGHT_EYE:
				rightX = cx1;
				rightY = cy1;
				scaleMatrix.setRectToRect(new RectF(0, 0, rightEyeBitmap
						.getWidth(), rightEyeBitmap.getHeight()), new RectF(0,
						0, faceWidth / 15, faceWidth / 15), Matrix.ScaleToFit.CENTER);
				Bitmap scaledRight = Bitmap.createBitmap(rightEyeBitmap, 0, 0,
						rightEyeBitmap.getWidth(), rightEyeBitmap.getHeight(),
						scaleMatrix, true);
				drawMatrix.postScale(scaledRight.getWidth(),
						scaledRight.getHeight());
				drawMatrix.setTranslate(rightX - scaledRight.getWidth() / 2,
						rightY - scaledRight.getHeight() / 2);
				canvas.drawBitmap(scaledRight, drawMatrix, eyePaint);
				break;
			}
		}

	}
}
