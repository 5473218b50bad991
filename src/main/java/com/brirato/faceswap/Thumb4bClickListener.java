/*
 * Click handler for the second thumbnail of layout 3: reports index 3, as its pair does, with the
 * caller id to the static listener.
 */
package com.brirato.faceswap;

import android.view.View;

final class Thumb4bClickListener implements View.OnClickListener
	{
		final OutputLayoutDialog dialog;
		final int callerId;
		
		Thumb4bClickListener(OutputLayoutDialog dialog, int callerId)
		{
			this.dialog = dialog;
			this.callerId = callerId;
		}
		
		@Override
		public final void onClick(View arg0) 
		{
			OutputLayoutDialog.listener.onOutputChosen(3, this.callerId);
		}	
	}
