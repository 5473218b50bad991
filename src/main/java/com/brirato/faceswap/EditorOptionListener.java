package com.brirato.faceswap;

import android.content.DialogInterface;

final class EditorOptionListener implements DialogInterface.OnClickListener
	{
		final ActivityEditor editor;
		
		EditorOptionListener(ActivityEditor editor)
		{
			this.editor = editor;
		}
		
		@Override
		public final void onClick(DialogInterface dialog, int choice) 
		{
			// choice is the list position: 0 save, 1 partner app, 2 share, others ignored. It must
			// match the order of the list items.
			if (choice==0)
				ActivityEditor.saveWithConfirmation(editor);
			else if (choice==1)
				ActivityEditor.shareToPollPic(editor);
			else if (choice==2)
				ActivityEditor.shareImage(editor);
		}
	}
