package com.melneria.eyecolourchanger;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The test photo, touches as a finger gives them, and a look for an eye's colour in a picture. */
public final class TestPhotos {

	public static File face() throws Exception {
		return new File(TestPhotos.class.getResource("/face.jpg").toURI());
	}

	/** The drawable of that name, such as eyes_1 (aapt numbers them in the order of their names). */
	public static Bitmap drawable(String name) {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		return BitmapFactory.decodeResource(res, res.getIdentifier(name, "drawable", "com.melneria.eyecolourchanger"));
	}

	/** The centre colour of a drawable; for eye n, of eyes_(n + 1). */
	public static int colour(String name) {
		Bitmap b = drawable(name);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	public static int eyeColour(int n) {
		return colour("eyes_" + (n + 1));
	}

	public static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 40;
	}

	/** The centre of the pixels of the given colour within r of (x, y), or null when there are none. */
	public static Point spot(Bitmap b, int colour, int x, int y, int r) {
		int n = 0, sx = 0, sy = 0;
		for (int i = Math.max(0, x - r); i < Math.min(b.getWidth(), x + r); i++)
			for (int j = Math.max(0, y - r); j < Math.min(b.getHeight(), y + r); j++)
				if (near(b.getPixel(i, j), colour)) {
					n++;
					sx += i;
					sy += j;
				}
		return n == 0 ? null : new Point(sx / n, sy / n);
	}

	public static Bitmap draw(View view) {
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		return shown;
	}

	public static void assertEyesAt(Bitmap photo, int n, int[][] eyes) {
		for (int[] eye : eyes) {
			Point p = TestPhotos.spot(photo, TestPhotos.eyeColour(n), eye[0], eye[1], 20);
			org.junit.Assert.assertNotNull(p);
			org.junit.Assert.assertTrue(p + " for " + eye[0] + "," + eye[1], Math.abs(p.x - eye[0]) < 8 && Math.abs(p.y - eye[1]) < 8);
		}
	}

	public static void touch(View target, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A tap on child, given to its parent as a finger's down and up. A Gallery's scroll never ends here: no idling after it. */
	public static void tap(ViewGroup parent, View child) {
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		touch(parent, MotionEvent.ACTION_DOWN, x, y);
		touch(parent, MotionEvent.ACTION_UP, x, y);
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
