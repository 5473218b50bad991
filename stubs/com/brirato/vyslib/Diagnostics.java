// Stand-in for the maker's vyslib library (not served): key/value state kept for crash reports.
package com.brirato.vyslib;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Diagnostics
{
	private static final Map<String, String> STATE = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	public static void setInt(String key, int value)
	{
		set(key, String.valueOf(value));
	}

	public static void setBool(String key, boolean value)
	{
		set(key, String.valueOf(value));
	}

	public static void setString(String key, String value)
	{
		set(key, value);
	}

	private static void set(String key, String value)
	{
		STATE.put(key, value);
		Log.d("Diagnostics", key + "=" + value);
	}
}
