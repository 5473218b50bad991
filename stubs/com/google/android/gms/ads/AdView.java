// Plain stand-in for the Google Mobile Ads SDK (ads are not fetched here): an empty banner view that logs its lifecycle.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private AdSize size;
	private String unitId;
	private AdListener listener;

	public AdView(Context c)
	{
		super(c);
	}

	public void setAdSize(AdSize s)
	{
		size = s;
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
		Log.i("Ads", "banner loaded " + unitId + " (" + size + ", " + r.testDevices.size() + " test devices)");
		if (listener != null) listener.onAdLoaded();
	}

	public void resume()
	{
		Log.i("Ads", "banner resumed " + unitId);
	}

	public void pause()
	{
		Log.i("Ads", "banner paused " + unitId);
	}

	public void destroy()
	{
		Log.i("Ads", "banner destroyed " + unitId);
	}
}
