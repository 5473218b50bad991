/*
 * Routes every logging helper through logEventValue, which builds one event and sends it on the
 * app tracker. getTracker creates that tracker on first use and caches it per id. The helpers
 * differ only in which argument fills the action, label and value. Callers must run in an activity
 * whose application is this class, or the cast in logEventValue fails.
 */
package com.brirato.faceswap;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics tracker per TrackerId and sends the screens' log and track
 * calls as events, with the caller's tag as the category.
 */
public final class FaceSwapApp extends Application
{
	private final HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
	
	public static String getPrefsName()
	{
		return "FaceSwapPrefs";
	}
	
	/**
	 * Synchronized so that two threads asking for the same id cannot each create and store a
	 * tracker; the enum's name becomes the tracker id string.
	 */
	synchronized Tracker getTracker(TrackerId trackerId)
	{
		Tracker tracker = this.trackers.get(trackerId);
		if (tracker==null)
		{
			tracker = GoogleAnalytics.getInstance(this).newTracker(trackerId.name());
			this.trackers.put(trackerId, tracker);
		}
		return tracker;
	}
	
	public static void logEventValue(String tag, String action, String label, long value, Activity activity)
	{
		HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(tag).setAction(action);
		// A null label and a zero value are left off the event, so a value of exactly 0 is never
		// sent.
		if (label!=null) event.setLabel(label);
		if (value!=0) event.setValue(value);
		((FaceSwapApp)activity.getApplication()).getTracker(TrackerId.APP_TRACKER).send(event.build());
	}
	
	public static void logEvent(String tag, String action, Activity activity) { logEventValue(tag, action, null, 0, activity); }
	public static void logEvent(String tag, String action, String label, Activity activity) { logEventValue(tag, action, label, 0, activity); }
	public static void logEvent(String tag, String action, long value, Activity activity) { logEventValue(tag, action, null, value, activity); }
	public static void logMessage(String tag, String message, Activity activity) { logEventValue(tag, message, null, 0, activity); }
	public static void logValue(String tag, String name, int value, Activity activity) { logEventValue(tag, name, null, value, activity); }
	/**
	 * Here the category argument becomes the action and the action becomes the label, while the
	 * tag is still the event category.
	 */
	public static void logCategoryEvent(String tag, String category, String action, Activity activity) { logEventValue(tag, category, action, 0, activity); }
	public static void trackEvent(String tag, String action, String label, Activity activity) { logEventValue(tag, action, label, 0, activity); }
	/**
	 * All errors share the action "Error" and carry their text as the label.
	 */
	public static void trackError(String tag, String error, Activity activity) { logEventValue(tag, "Error", error, 0, activity); }
}
