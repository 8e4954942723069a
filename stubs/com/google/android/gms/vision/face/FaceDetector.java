// Stand-in for Google Play services' vision API: a face detector that uses OpenCV's Haar cascades.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector extends Detector<Face> {
	public static final int ALL_LANDMARKS = 1;
	public static final int ACCURATE_MODE = 1;
	public static final int ALL_CLASSIFICATIONS = 1;
	// Faces narrower than this are scaled up before the eye search (the eye cascade needs 20 px eyes).
	private static final double EYE_SEARCH_WIDTH = 150;

	private static boolean loadTried;
	private static CascadeClassifier faceCascade;
	private static CascadeClassifier eyeCascade;

	private final boolean tracking;
	private final boolean landmarks;
	private SparseArray<Face> previous = new SparseArray<>();
	private int nextId;

	private FaceDetector(boolean tracking, boolean landmarks) {
		this.tracking = tracking;
		this.landmarks = landmarks;
	}

	private static synchronized boolean load() {
		if (!loadTried) {
			loadTried = true;
			try {
				Loader.load(opencv_java.class);
				faceCascade = cascade("haarcascade_frontalface_alt.xml");
				eyeCascade = cascade("haarcascade_eye.xml");
			} catch (Throwable e) {
				faceCascade = null;
			}
		}
		return faceCascade != null && eyeCascade != null;
	}

	private static CascadeClassifier cascade(String name) throws Exception {
		String path = Loader.cacheResource(opencv_java.class,
				Loader.getPlatform() + "/share/opencv4/haarcascades/" + name).getAbsolutePath();
		CascadeClassifier c = new CascadeClassifier(path);
		return c.empty() ? null : c;
	}

	@Override
	public boolean isOperational() {
		return load();
	}

	@Override
	public SparseArray<Face> detect(Frame frame) {
		SparseArray<Face> faces = new SparseArray<>();
		if (!load())
			return faces;
		Bitmap bitmap = frame.getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (float[] f : find(pixels, w, h)) {
			float cx = f[0] + f[2] / 2, cy = f[1] + f[3] / 2;
			int id = -1;
			// A tracked face keeps the id of the previous face whose box holds its centre.
			for (int i = 0; tracking && id < 0 && i < previous.size(); i++) {
				Face p = previous.valueAt(i);
				PointF pos = p.getPosition();
				if (cx >= pos.x && cx < pos.x + p.getWidth() && cy >= pos.y && cy < pos.y + p.getHeight()
						&& faces.indexOfKey(p.getId()) < 0)
					id = p.getId();
			}
			if (id < 0)
				id = nextId++;
			// Only the two eye landmarks are ever made here; the library's ALL_LANDMARKS also
			// gives nose, cheeks, mouth and ears.
			List<Landmark> marks = new ArrayList<>();
			if (landmarks && !Float.isNaN(f[4]))
				marks.add(new Landmark(new PointF(f[4], f[5]), Landmark.LEFT_EYE));
			if (landmarks && !Float.isNaN(f[6]))
				marks.add(new Landmark(new PointF(f[6], f[7]), Landmark.RIGHT_EYE));
			faces.put(id, new Face(id, new PointF(f[0], f[1]), f[2], f[3], marks));
		}
		previous = faces;
		return faces;
	}

	// The OpenCV core: each face as {x, y, width, height, leftEyeX, leftEyeY, rightEyeX, rightEyeY}
	// in pixels, an eye NaN when not found. The left eye is the person's, on the right of the picture.
	static List<float[]> find(int[] argb, int width, int height) {
		byte[] grey = new byte[argb.length];
		for (int i = 0; i < argb.length; i++) {
			int p = argb[i];
			grey[i] = (byte) ((((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000);
		}
		Mat image = new Mat(height, width, CvType.CV_8UC1);
		image.put(0, 0, grey);
		MatOfRect found = new MatOfRect();
		// 5 neighbours (not 3) drops the stray faces seen on upscaled photos.
		faceCascade.detectMultiScale(image, found, 1.1, 5, 0, new Size(), new Size());
		List<float[]> faces = new ArrayList<>();
		for (Rect r : found.toArray()) {
			float[] f = { r.x, r.y, r.width, r.height, Float.NaN, Float.NaN, Float.NaN, Float.NaN };
			double scale = Math.max(1, EYE_SEARCH_WIDTH / r.width);
			Mat upper = new Mat();
			Imgproc.resize(image.submat(r.y, r.y + r.height / 2, r.x, r.x + r.width), upper,
					new Size(), scale, scale, Imgproc.INTER_LINEAR);
			MatOfRect eyes = new MatOfRect();
			eyeCascade.detectMultiScale(upper, eyes);
			int[] largest = new int[2];
			// Keep the largest eye in each half of the face.
			for (Rect e : eyes.toArray()) {
				float ex = (float) (r.x + (e.x + e.width / 2.0) / scale);
				float ey = (float) (r.y + (e.y + e.height / 2.0) / scale);
				int side = ex > r.x + r.width / 2f ? 0 : 1;
				if (e.width > largest[side]) {
					largest[side] = e.width;
					f[4 + 2 * side] = ex;
					f[5 + 2 * side] = ey;
				}
			}
			faces.add(f);
		}
		return faces;
	}

	public static class Builder {
		private boolean tracking = true;
		private int landmarkType;

		public Builder(Context context) {
		}

		public Builder setTrackingEnabled(boolean tracking) {
			this.tracking = tracking;
			return this;
		}

		public Builder setLandmarkType(int landmarkType) {
			this.landmarkType = landmarkType;
			return this;
		}

		/**
		 * The mode is ignored in this stub; in the library it trades speed for accuracy.
		 */
		public Builder setMode(int mode) {
			return this;
		}

		/**
		 * Classification is ignored here, so faces carry no smiling or eyes-open probabilities,
		 * unlike the library.
		 */
		public Builder setClassificationType(int classificationType) {
			return this;
		}

		public FaceDetector build() {
			return new FaceDetector(tracking, landmarkType == ALL_LANDMARKS);
		}
	}
}
