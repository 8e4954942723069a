// Stand-in for Google Mobile Ads (not rebuilt here): ad events, no-ops by default.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
