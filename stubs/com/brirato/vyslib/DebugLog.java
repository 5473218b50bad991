// Stand-in for the maker's vyslib library (not served): debug logging.
package com.brirato.vyslib;

import android.util.Log;

public class DebugLog
{
	public static void log(String key, int value)
	{
		Log.d("DebugLog", key + "=" + value);
	}
}
