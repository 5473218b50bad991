// Stand-in for the maker's vyslib library (not served): display mode of the app's zoom/pan view.
package com.brirato.vyslib.image;

public enum DisplayType
{
	EDITOR
}
