/*
 * Shows the eye-image grid for a photo that was already chosen. The "ImageUri" extra read in
 * onCreate is passed on unchanged, together with the tapped position and grid type 1, when
 * MainActivity is started.
 */
package com.melneria.eyecolourchanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class GridLayoutActivity extends Activity {
	private int gridType = 1;
	 String imageUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// getExtras returns null for an intent without extras, so the launcher must supply
		// "ImageUri".
		imageUri = extras.getString("ImageUri");
		setContentView(R.layout.eye_layout);

		GridView gridView = (GridView) findViewById(R.id.grid_50_view);
		gridView.setAdapter(new EyeImageAdapter(this));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(GridLayoutActivity.this,
						MainActivity.class);
				intent.putExtra("gridNo", position);
				intent.putExtra("GridType", gridType);
				intent.putExtra("ImageUri", imageUri);
				startActivity(intent);
				// Finishing here takes the grid off the back stack, so leaving MainActivity does
				// not come back to it.
				finish();
			}
		});

	}
}
