/*
 * Parcelable creator that rebuilds an ImageWithFaces through its Parcel constructor and makes
 * typed arrays of the requested size.
 */
package com.brirato.faceswap;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageWithFacesCreator implements Parcelable.Creator
	{
		@Override
		public final Object createFromParcel(Parcel source) 
		{
			return new ImageWithFaces(source);
		}
	
		@Override
		public final Object[] newArray(int size) 
		{
			return new ImageWithFaces[size];
		}
	}
