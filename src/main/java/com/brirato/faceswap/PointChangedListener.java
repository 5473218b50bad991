/*
 * Callback interface that receives one point's x and y coordinates.
 */
package com.brirato.faceswap;

public interface PointChangedListener
{
	void onPointChanged(float x, float y);
}
