package com.brirato.faceswap;

/**
 * GridItemClickListener passes grid position, tapped image, tapped face and flip state, in that order.
 */
public interface ItemSelectedListener 
{
	//targetImage [0..]
	//flipped : false=normal, true=flipped
	void onItemSelected(int sourceFace, int targetImage, int targetFace, boolean flipped);
}
