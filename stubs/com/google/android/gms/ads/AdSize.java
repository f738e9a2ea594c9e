// Stand-in for the Google Mobile Ads banner size, an ad service: only the BANNER constant.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * No dimensions here, unlike the library's BANNER, which is 320 by 50 dp.
	 */
	public static final AdSize BANNER = new AdSize();
}
