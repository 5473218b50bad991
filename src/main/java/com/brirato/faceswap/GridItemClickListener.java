package com.brirato.faceswap;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a grid tap to the static FaceChooserDialog.listener with this grid's row and column.
 * The adapter's flipped state is read at tap time.
 */
final class GridItemClickListener implements AdapterView.OnItemClickListener 
	{
		final FaceChooserDialog parent;
		final FaceGridAdapter options;
		final int rowIndex, colIndex;
		
		GridItemClickListener(FaceChooserDialog parent, FaceGridAdapter options, int rowIndex, int colIndex)
		{
			this.parent = parent;
			this.options = options;
			this.rowIndex = rowIndex;
			this.colIndex = colIndex;
		}
		
        @Override
        public final void onItemClick(AdapterView parent, View v, int position, long id) 
        {
        	boolean flipped = this.options.flipped;
			// When no listener is set, the tap does nothing.
			if (FaceChooserDialog.listener!=null)
			   FaceChooserDialog.listener.onItemSelected(position, this.rowIndex, this.colIndex, flipped);
        }
	}
