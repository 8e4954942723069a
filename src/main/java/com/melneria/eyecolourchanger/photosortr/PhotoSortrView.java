package com.melneria.eyecolourchanger.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melneria.eyecolourchanger.overlay.Overlay;

import java.util.ArrayList;

/**
 * Shows the overlays on the photo. One finger drags the topmost overlay under it, a second finger
 * scales that overlay by how far the two fingers spread apart.
 */
public class PhotoSortrView extends View {
	private ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	private Paint framePaint = new Paint();
	private boolean showFrames;
	// the overlay being touched, and the gesture state
	private Overlay touched;
	private float lastX, lastY, startSpan, startScale;

	public PhotoSortrView(Context context) {
		this(context, null);
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Shows every overlay of the list. Those already shown keep their place, new ones go to the
	 * centre.
	 */
	public void loadOverlays(Context context, ArrayList<Overlay> list) {
		for (Overlay o : list)
			if (!overlays.contains(o)) {
				o.x = getWidth() / 2f;
				o.y = getHeight() / 2f;
			}
		overlays = new ArrayList<Overlay>(list);
		invalidate();
	}

	/** Toggles the frames drawn round the overlays. */
	public void handleCenterKey() {
		showFrames = !showFrames;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Overlays loaded before the view had a size are centred now.
		if (oldw == 0 && oldh == 0)
			for (Overlay o : overlays) {
				o.x = w / 2f;
				o.y = h / 2f;
			}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay o : overlays) {
			o.draw(canvas);
			if (showFrames)
				canvas.drawRect(o.getBounds(), framePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// the last match is the topmost, as overlays are drawn in list order
			touched = null;
			for (Overlay o : overlays)
				if (o.contains(event.getX(), event.getY()))
					touched = o;
			lastX = event.getX();
			lastY = event.getY();
		}
		if (touched == null)
			return false;
		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
			startSpan = span(event);
			startScale = touched.scale;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				if (startSpan > 0)
					touched.scale = startScale * span(event) / startSpan;
			} else {
				touched.x += event.getX() - lastX;
				touched.y += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// go on dragging with the finger that stays down
			int i = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(i);
			lastY = event.getY(i);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touched = null;
		}
		return true;
	}

	/** Distance between the first two fingers. */
	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1),
				event.getY(0) - event.getY(1));
	}
}
