/*
 * Shows a grid of eye images from EyeImageAdapter. A tap opens FaceTrackerActivity with the tapped
 * position as "gridNo" and this screen's grid type as "GridType". The created instance is
 * published through a static field.
 */
package com.melneria.eyecolourchanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melneria.eyecolourchanger.facetracker.FaceTrackerActivity;

public class GridCameraLayoutActivity extends Activity {

	public static GridCameraLayoutActivity activeInstance;
	/**
	 * Sent as "GridType". It is 2 here and 1 in GridLayoutActivity.
	 */
	private int gridType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.eye_layout);

		GridView gridView = (GridView) findViewById(R.id.grid_50_view);
		gridView.setAdapter(new EyeImageAdapter(this));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(GridCameraLayoutActivity.this,
						FaceTrackerActivity.class);
				// The position is the cell's index in the adapter, starting at 0.
				intent.putExtra("gridNo", position);
				intent.putExtra("GridType", gridType);
				startActivity(intent);
			}

		});
		// Set last in onCreate. Nothing in this file clears it, so it holds the most recently
		// created instance.
		activeInstance = this;
	}
}
