// Plain stand-in for the Google Mobile Ads SDK (ads are not fetched here): ad event callbacks.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdClosed()
	{
	}
}
