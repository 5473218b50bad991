/*
 * Ad listener that sets the editor's interstitialReady flag when an interstitial loads, and clears
 * it and requests the next ad when one closes.
 */
package com.brirato.faceswap;

import com.google.android.gms.ads.AdListener;

final class EditorAdListener extends AdListener
	{
		final ActivityEditor editor;
		
		EditorAdListener(ActivityEditor editor)
		{
			this.editor = editor;
		}
				
		@Override
		public final void onAdLoaded() 
		{
			this.editor.interstitialReady = true;
		}
	
		@Override 	
		public final void onAdClosed() 
		{ 
			// load next time
			this.editor.interstitialReady = false;   
			this.editor.loadInterstitialAd(); 
		}
	}
