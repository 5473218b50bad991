// Plain stand-in for the Google Mobile Ads SDK (ads are not fetched here): a full-screen ad that is "shown" and closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd
{
	private String unitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context c)
	{
	}

	public void setAdUnitId(String id)
	{
		unitId = id;
	}

	public void setAdListener(AdListener l)
	{
		listener = l;
	}

	public void loadAd(AdRequest r)
	{
		loaded = true;
		Log.i("Ads", "interstitial loaded " + unitId);
		if (listener != null) listener.onAdLoaded();
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded)
		{
			Log.i("Ads", "interstitial not loaded " + unitId);
			return;
		}
		Log.i("Ads", "interstitial shown " + unitId);
		loaded = false;
		if (listener != null) listener.onAdClosed();
	}
}
