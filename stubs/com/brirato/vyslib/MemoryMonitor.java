// Stand-in for the maker's vyslib library (not served): VM heap readings around heavy tasks.
package com.brirato.vyslib;

import android.util.Log;

public class MemoryMonitor
{
	public static long maxMemory, totalMemory, freeMemory;

	public static synchronized boolean readMemoryInfo()
	{
		Runtime r = Runtime.getRuntime();
		maxMemory = r.maxMemory();
		totalMemory = r.totalMemory();
		freeMemory = r.freeMemory();
		return true;
	}

	public static synchronized void markTask(String name, boolean start)
	{
		readMemoryInfo();
		Log.d("MemoryMonitor", name + (start ? " start" : " end") + ", used " + (totalMemory - freeMemory) / 1024 + " KiB of " + maxMemory / 1024);
	}
}
