// Stand-in for Google Play services' vision API: a detected face (box, landmarks, tracking id).
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

public class Face {
	private final int id;
	private final PointF position;
	private final float width;
	private final float height;
	private final List<Landmark> landmarks;

	Face(int id, PointF position, float width, float height, List<Landmark> landmarks) {
		this.id = id;
		this.position = position;
		this.width = width;
		this.height = height;
		this.landmarks = landmarks;
	}

	// Top-left corner of the face box.
	public PointF getPosition() {
		return position;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public List<Landmark> getLandmarks() {
		return landmarks;
	}

	public int getId() {
		return id;
	}
}
