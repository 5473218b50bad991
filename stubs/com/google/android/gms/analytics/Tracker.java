// Plain stand-in for Google Analytics (nothing is sent; hits are kept and logged): a tracker keeping its hits.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
	private final String trackingId;
	final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId)
	{
		this.trackingId = trackingId;
	}

	public synchronized void send(Map<String, String> hit)
	{
		hits.add(new HashMap<String, String>(hit));
		Log.i("Analytics", trackingId + " " + hit);
	}
}
