// Plain stand-in for Google Analytics (nothing is sent; hits are kept and logged): the per-process entry point.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics
{
	private static GoogleAnalytics instance;
	public static synchronized GoogleAnalytics getInstance(Context c)
	{
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public void reportActivityStart(Activity a)
	{
		Log.i("Analytics", "start " + a.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity a)
	{
		Log.i("Analytics", "stop " + a.getClass().getSimpleName());
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}
}
