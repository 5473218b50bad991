/*
 * Button handler tied to a FaceChooserDialog; its click does nothing and leaves dismissal to the
 * dialog.
 */
package com.brirato.faceswap;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
	{
		final FaceChooserDialog owner;

		DismissClickListener(FaceChooserDialog owner)
		{
			this.owner = owner;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which)
		{
			
		}
	}
