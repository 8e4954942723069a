// Stand-in for Google Play services' vision API: one Tracker per detected id.
package com.google.android.gms.vision;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class MultiProcessor<T> implements Detector.Processor<T> {
	// An id missing from this many frames in a row is done.
	private static final int MAX_MISSING = 3;
	private final Factory<T> factory;
	private final SparseArray<Tracker<T>> trackers = new SparseArray<>();
	private final SparseIntArray missing = new SparseIntArray();

	private MultiProcessor(Factory<T> factory) {
		this.factory = factory;
	}

	@Override
	public void receiveDetections(Detector.Detections<T> detections) {
		SparseArray<T> items = detections.getDetectedItems();
		for (int i = 0; i < items.size(); i++) {
			int id = items.keyAt(i);
			T item = items.valueAt(i);
			Tracker<T> tracker = trackers.get(id);
			if (tracker == null) {
				tracker = factory.create(item);
				trackers.put(id, tracker);
				tracker.onNewItem(id, item);
			}
			missing.delete(id);
			tracker.onUpdate(detections, item);
		}
		for (int i = trackers.size() - 1; i >= 0; i--) {
			int id = trackers.keyAt(i);
			if (items.indexOfKey(id) >= 0)
				continue;
			Tracker<T> tracker = trackers.valueAt(i);
			tracker.onMissing(detections);
			int count = missing.get(id) + 1;
			missing.put(id, count);
			if (count >= MAX_MISSING) {
				tracker.onDone();
				trackers.removeAt(i);
				missing.delete(id);
			}
		}
	}

	@Override
	public void release() {
		for (int i = 0; i < trackers.size(); i++)
			trackers.valueAt(i).onDone();
		trackers.clear();
		missing.clear();
	}

	public interface Factory<T> {
		Tracker<T> create(T item);
	}

	/**
	 * This builder has no setMaxGapFrames, so the gap is fixed at three frames; the library lets
	 * it be set.
	 */
	public static class Builder<T> {
		private final Factory<T> factory;

		public Builder(Factory<T> factory) {
			this.factory = factory;
		}

		public MultiProcessor<T> build() {
			return new MultiProcessor<T>(factory);
		}
	}
}
