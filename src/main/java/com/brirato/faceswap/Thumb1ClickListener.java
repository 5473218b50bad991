/*
 * Click handler for the first output thumbnail: reports layout index 0 with its caller id to
 * OutputLayoutDialog's static listener, which must be set.
 */
package com.brirato.faceswap;

import android.view.View;

final class Thumb1ClickListener implements View.OnClickListener
	{
		final OutputLayoutDialog dialog;
		final int callerId;
		
		Thumb1ClickListener(OutputLayoutDialog dialog, int callerId)
		{
			this.dialog = dialog;
			this.callerId = callerId;
		}
		
		@Override
		public final void onClick(View arg0) 
		{
			OutputLayoutDialog.listener.onOutputChosen(0, this.callerId);
		}	
	}
