// Stand-in for the maker's vyslib library (not served): callback of ImagePickerDialog.
package com.brirato.vyslib;

public interface ImagePickerListener
{
	void onImagePicked(int whichItem, int requestCode);
}
