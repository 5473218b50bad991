// Plain stand-in for Google Analytics (nothing is sent; hits are kept and logged): hit maps in the Measurement Protocol's keys.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	public static class EventBuilder
	{
		private final Map<String, String> map = new HashMap<String, String>();

		public EventBuilder()
		{
			map.put("&t", "event");
		}

		public EventBuilder setCategory(String s)
		{
			map.put("&ec", s);
			return this;
		}

		public EventBuilder setAction(String s)
		{
			map.put("&ea", s);
			return this;
		}

		public EventBuilder setLabel(String s)
		{
			map.put("&el", s);
			return this;
		}

		public EventBuilder setValue(long v)
		{
			map.put("&ev", Long.toString(v));
			return this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(map);
		}
	}
}
