/*
 * Inverts the adapter's flipped flag on each click, so two clicks restore the original view.
 */
package com.brirato.faceswap;

import android.view.View;
import android.widget.GridView;

/**
 * Toggles mirrored thumbnails in the face chooser and redraws the grid.
 */
final class FlipClickListener implements View.OnClickListener
	{
		final FaceChooserDialog dialog;
		final FaceGridAdapter adapter;
		final GridView grid;
		
		FlipClickListener(FaceChooserDialog dialog, FaceGridAdapter adapter, GridView grid)
		{
			this.dialog = dialog;
			this.adapter = adapter;
			this.grid = grid;
		}
		
		@Override
		public final void onClick(View v) 
		{
			this.adapter.flipped = !this.adapter.flipped;
			this.adapter.notifyDataSetChanged();
			// Also redraws the cells already on screen so that they pick up the new flag.
			this.grid.invalidateViews();
		}
	}
