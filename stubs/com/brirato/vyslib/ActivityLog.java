// Stand-in for the maker's vyslib library (not served): the last 20 activity starts/stops.
package com.brirato.vyslib;

import android.util.Log;

import java.util.ArrayDeque;

public class ActivityLog
{
	private static final ArrayDeque<String> LAST = new ArrayDeque<String>();

	public static synchronized void record(String activityName, boolean started)
	{
		String e = activityName + (started ? " started" : " stopped");
		LAST.addLast(e);
		while (LAST.size() > 20) LAST.removeFirst();
		Log.d("ActivityLog", e);
	}
}
