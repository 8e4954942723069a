// Stand-in for Google Mobile Ads (not rebuilt here): a banner placeholder that fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdRequest request;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	// Once a request is loaded, a grey box with the word "Ad" in the middle.
	@Override
	protected void onDraw(Canvas canvas) {
		if (request == null) {
			return;
		}
		canvas.drawColor(Color.LTGRAY);
		paint.setTextSize(getHeight() / 2f);
		canvas.drawText("Ad", getWidth() / 2f, (getHeight() + paint.getTextSize() * 0.7f) / 2f, paint);
	}
}
