package com.brirato.faceswap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.khiemvx.apps.swapfacefunny.R;
import com.brirato.vyslib.Utils;

import java.io.File;

final class SaveConfirmListener implements DialogInterface.OnClickListener
	{
 		final ActivityEditor editor;
		final File file;
		
		SaveConfirmListener(ActivityEditor editor, File file)
		{
			this.editor = editor;
			this.file = file;
		}
		
		@Override
		public final void onClick(DialogInterface arg0, int choice) 
		{	
			switch (choice)
			{
				case AlertDialog.BUTTON_POSITIVE:  
				{	
					// The toast shows only when saveImageTo returns true. It is the saved-photo
					// text followed by the file path. A failed save shows nothing here.
					if (ActivityEditor.saveImageTo(this.editor, this.file))
						Utils.showToast(this.editor.getString(R.string.msg_photosaved) + this.file.toString(), 
							Toast.LENGTH_LONG, this.editor);
					break;
				}
				// Declining saves nothing; the dialog only closes.
				case AlertDialog.BUTTON_NEGATIVE: 
				{
					break;
				}
			}
		}
	}
