/*
 * Robolectric tests for both eye grids. Each test builds a grid activity, taps a cell through
 * tapCell and checks the intent that follows. The photo grid must open MainActivity with the
 * tapped position as gridNo, GridType 1 and the photo path passed on, then finish. The camera grid
 * must open FaceTrackerActivity with GridType 2 and stay open.
 */
package com.melneria.eyecolourchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.melneria.eyecolourchanger.facetracker.FaceTrackerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two eye grids. */
@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

	/**
	 * Both grids use the same GridView id, so one helper serves both. It taps the nth visible
	 * child and returns the next activity the grid started, or null if it started none.
	 */
	private static Intent tapCell(Activity grid, int n) {
		GridView view = (GridView) grid.findViewById(R.id.grid_50_view);
		TestPhotos.tap(view, view.getChildAt(n));
		TestPhotos.idle(1000);
		return shadowOf(grid).getNextStartedActivity();
	}

	@Test
	public void photoGridOpensTheEditorWithTheTappedEyeAndCloses() {
		// The grid must pass this string on unchanged to the editor.
		Intent start = new Intent().putExtra("ImageUri", "/photos/face.jpg");
		GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class, start).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.grid_50_view);
		// One cell for each of EyeImageAdapter's 55 drawables.
		assertEquals(55, view.getCount());
		ImageView cell = (ImageView) view.getChildAt(7);
		// Child 7 shows eyes_8, because cells count from 0 while drawable names count from 1.
		assertTrue(((BitmapDrawable) cell.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(grid.getResources(), R.drawable.eyes_8)));

		Intent next = tapCell(grid, 7);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// gridNo is the 0-based position, not the drawable number: tapping eyes_8 sends 7.
		assertEquals(7, next.getIntExtra("gridNo", -1));
		assertEquals(1, next.getIntExtra("GridType", -1));
		assertEquals("/photos/face.jpg", next.getStringExtra("ImageUri"));
		// The photo grid closes itself after handing over to the editor.
		assertTrue(grid.isFinishing());
	}

	@Test
	public void cameraGridOpensTheCameraWithTheTappedEyeAndStays() {
		GridCameraLayoutActivity grid = Robolectric.buildActivity(GridCameraLayoutActivity.class).setup().get();
		// The camera grid records itself in a static field when it is created.
		assertSame(grid, GridCameraLayoutActivity.activeInstance);
		Intent next = tapCell(grid, 4);
		assertEquals(FaceTrackerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("gridNo", -1));
		assertEquals(2, next.getIntExtra("GridType", -1));
		// Unlike the photo grid, the camera grid stays open so the user can come back to it.
		assertFalse(grid.isFinishing());
	}
}
