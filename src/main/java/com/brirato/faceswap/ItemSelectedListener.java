package com.brirato.faceswap;

/**
 * GridItemClickListener passes grid position, row, column and flip state, in that order.
 */
public interface ItemSelectedListener 
{
	//slotIndex [0..]
	//flipped : false=normal, true=flipped
	void onItemSelected(int faceIndex, int slotIndex, int faceImageIndex, boolean flipped);
}
