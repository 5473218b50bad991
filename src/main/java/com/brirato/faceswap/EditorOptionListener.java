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
			// choice is the list position: 0 flip, 1 shuffle, 2 auto-map, others ignored. It must
			// match the order of the list items.
			if (choice==0)
				editor.onFlip();
			else if (choice==1)
				editor.onShuffle();
			else if (choice==2)
				editor.onAutoMap();
		}
	}
