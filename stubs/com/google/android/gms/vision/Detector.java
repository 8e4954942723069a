// Stand-in for Google Play services' vision API: a detector that feeds its results to a processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
	private Processor<T> processor;

	public abstract SparseArray<T> detect(Frame frame);

	public boolean isOperational() {
		return true;
	}

	public void setProcessor(Processor<T> processor) {
		this.processor = processor;
	}

	public void receiveFrame(Frame frame) {
		SparseArray<T> items = detect(frame);
		if (processor != null)
			processor.receiveDetections(new Detections<T>(items));
	}

	public void release() {
		if (processor != null)
			processor.release();
		processor = null;
	}

	/**
	 * Carries only the items here; the library's Detections also gives frame metadata and
	 * operational state.
	 */
	public static class Detections<T> {
		private final SparseArray<T> items;

		Detections(SparseArray<T> items) {
			this.items = items;
		}

		public SparseArray<T> getDetectedItems() {
			return items;
		}
	}

	public interface Processor<T> {
		void receiveDetections(Detections<T> detections);

		void release();
	}
}
