/*
 * Draws a bitmap stretched over the rectangle that Overlay.getBounds computes from its position
 * and scale. The bitmap's own pixel size serves as the natural size.
 */
package com.melneria.eyecolourchanger.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One sticker bitmap on the photo.
 */
public class BitmapOverlay extends Overlay {
	/**
	 * Shared by all instances; bitmap filtering smooths the image when scale is not 1.
	 */
	private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap bitmap;

	public BitmapOverlay(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, null, getBounds(), PAINT);
	}
}
