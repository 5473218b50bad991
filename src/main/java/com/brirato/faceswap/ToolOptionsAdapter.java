package com.brirato.faceswap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class ToolOptionsAdapter extends ArrayAdapter 
	{
		final ActivityEditor editor;
		final StatusMessage[] options;
		
		/**
		 * Labels come from tools. Icons come from options, which must be at least as long as tools
		 * and indexed alike.
		 */
		ToolOptionsAdapter(ActivityEditor editor, Context context, StatusMessage[] tools, StatusMessage[] options) 
		{
			super(context, android.R.layout.select_dialog_item, android.R.id.text1, tools);
			this.editor = editor;
			this.options = options;
		}
		
	    @Override
	    public final View getView(int position, View convertView, ViewGroup parent) 
	    {
	        //User super class to create the View
	        View v = super.getView(position, convertView, parent);
	        TextView textView = v.findViewById(android.R.id.text1);
	        //Add margin between image and text (support various screen densities)
	        textView.setCompoundDrawablesWithIntrinsicBounds(this.options[position].value, 0, 0, 0);
	        float scale = editor.getResources().getDisplayMetrics().density;
	        // Converts 5dp to pixels, rounded: at density 1.5, 7.5 + 0.5 gives 8.
	        int dpText = (int)(5*scale + 0.5f);
	        textView.setCompoundDrawablePadding(dpText);
	        return v;
	    }
	}
