package com.brirato.faceswap;

/**
 * From OutputLayoutDialog, layoutIndex is 0..3 and callerId comes back exactly as stored.
 */
public interface OutputChosenListener
{
	//layoutIndex  0..N-1
	//callerId  indication of caller, caller will set and read it
	void onOutputChosen(int layoutIndex, int callerId);
}
