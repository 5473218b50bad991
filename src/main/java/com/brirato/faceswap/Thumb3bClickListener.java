/*
 * Click handler for the second thumbnail of layout 2: reports index 2, as its pair does, with the
 * caller id to the static listener.
 */
package com.brirato.faceswap;

import android.view.View;

final class Thumb3bClickListener implements View.OnClickListener
	{
		final OutputLayoutDialog dialog;
		final int callerId;
		
		Thumb3bClickListener(OutputLayoutDialog dialog, int callerId)
		{
			this.dialog = dialog;
			this.callerId = callerId;
		}
		
		@Override
		public final void onClick(View arg0) 
		{
			OutputLayoutDialog.listener.onOutputChosen(2, this.callerId);
		}	
	}
