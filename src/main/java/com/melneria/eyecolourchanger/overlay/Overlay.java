package com.melneria.eyecolourchanger.overlay;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * An item on the photo: drawn centred on (x, y) at its natural size times scale.
 */
public abstract class Overlay {
	public float x, y, scale = 1;

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void draw(Canvas canvas);

	/** The area the item covers on the view. */
	public RectF getBounds() {
		float w = getWidth() * scale / 2, h = getHeight() * scale / 2;
		return new RectF(x - w, y - h, x + w, y + h);
	}

	public boolean contains(float px, float py) {
		return getBounds().contains(px, py);
	}
}
