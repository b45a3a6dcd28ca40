// Stand-in for the Google Mobile Ads SDK (no registry here serves it): an ad request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
