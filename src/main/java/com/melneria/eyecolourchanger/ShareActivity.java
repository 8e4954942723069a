/*
 * Displays the picture whose file path arrives in the "ImageUri" extra, decoded from disk at its
 * own size. The share button wraps that path in a file Uri on an ACTION_SEND intent of type
 * image/jpeg and sends it through the system chooser.
 */
package com.melneria.eyecolourchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the saved picture at "ImageUri" and offers to send it to another app.
 */
public class ShareActivity extends Activity {
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Kept in a field because the click listener reads it again later.
		imagePath = getIntent().getStringExtra("ImageUri");
		((ImageView) findViewById(R.id.shareImage)).setImageBitmap(BitmapFactory
				.decodeFile(imagePath));
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/jpeg");
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
				startActivity(Intent.createChooser(send, "Share image"));
			}
		});
	}
}
