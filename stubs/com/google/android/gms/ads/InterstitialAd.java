// Stand-in for Google Mobile Ads (not rebuilt here): loads at once, fetches nothing, and shows a
// plain dialog marked "Ad" in place of the full-screen ad.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class InterstitialAd {
	private final Context context;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	// An ad is used up once shown; the listener hears when it is closed.
	public void show() {
		loaded = false;
		TextView word = new TextView(context);
		word.setText("Ad");
		Dialog ad = new Dialog(context);
		ad.setContentView(word);
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onAdClosed();
			}
		});
		ad.show();
	}
}
