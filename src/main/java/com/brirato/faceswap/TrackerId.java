package com.brirato.faceswap;

//google analytics
public enum TrackerId 
{
	/**
	 * ActivityBase requests APP_TRACKER from FaceSwapApp.getTracker.
	 */
	APP_TRACKER,
    GLOBAL_TRACKER
}
