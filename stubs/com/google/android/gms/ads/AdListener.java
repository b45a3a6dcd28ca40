// Stand-in for the Google Mobile Ads SDK (no registry here serves it): the ad events the app listens to.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
