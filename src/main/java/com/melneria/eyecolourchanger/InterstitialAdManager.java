package com.melneria.eyecolourchanger;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Preloads a full-screen ad when created and shows it on request. A closed ad is replaced by a
 * newly loaded one.
 */
public class InterstitialAdManager {
	// Placeholder; names no real ad unit.
	private static final String AD_UNIT_ID = "interstitial";
	private final InterstitialAd interstitial;

	public InterstitialAdManager(Activity activity) {
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(AD_UNIT_ID);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				load();
			}
		});
		load();
	}

	private void load() {
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void showAd() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
