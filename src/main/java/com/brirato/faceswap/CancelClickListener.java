/*
 * Cancel-button handler for the output layout dialog; its click does nothing and leaves dismissal
 * to the dialog.
 */
package com.brirato.faceswap;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener 
	{
		final OutputLayoutDialog dialog;
		
		CancelClickListener(OutputLayoutDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public final void onClick(DialogInterface arg0, int arg1) 
		{
			
		}	
	}
