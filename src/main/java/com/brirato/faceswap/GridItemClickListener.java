package com.brirato.faceswap;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a grid tap to the static FaceChooserDialog.listener with the tapped face's image and face.
 * The adapter's flipped state is read at tap time.
 */
final class GridItemClickListener implements AdapterView.OnItemClickListener 
	{
		final FaceChooserDialog parent;
		final FaceGridAdapter adapter;
		final int targetImage, targetFace;
		
		GridItemClickListener(FaceChooserDialog parent, FaceGridAdapter adapter, int targetImage, int targetFace)
		{
			this.parent = parent;
			this.adapter = adapter;
			this.targetImage = targetImage;
			this.targetFace = targetFace;
		}
		
        @Override
        public final void onItemClick(AdapterView parent, View v, int position, long id) 
        {
        	boolean flipped = this.adapter.flipped;
			// When no listener is set, the tap does nothing.
			if (FaceChooserDialog.listener!=null)
			   FaceChooserDialog.listener.onItemSelected(position, this.targetImage, this.targetFace, flipped);
        }
	}
