/*
 * Handles both buttons of the email confirmation dialog built in ActivityBase. On the positive
 * button it builds a plain-text send intent addressed to the feedback address from resources, with
 * the app label plus " (User Feedback)" as subject and a device summary as body, and opens a
 * chooser; other buttons do nothing.
 */
package com.brirato.faceswap;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.khiemvx.apps.swapfacefunny.R;
import com.brirato.vyslib.Utils;

final class EmailConfirmListener implements DialogInterface.OnClickListener 
	{
		final ActivityBase activity;
		
		EmailConfirmListener(ActivityBase activity)
		{
			this.activity = activity;
		}
		
		@Override
		public final void onClick(DialogInterface arg0, int choice) 
		{
			switch (choice)
			{
				case AlertDialog.BUTTON_POSITIVE:  
				{	
					String to = this.activity.getString(R.string.email_addr);
					String subject = this.activity.getString(this.activity.getApplicationInfo().labelRes)
							+ " (User Feedback)";
					// The body reads [maker:model:sdkLevel:versionString]. followed by two
					// newlines; with SDK 28, for example, the third field is 28.
					String body = "[" + android.os.Build.MANUFACTURER + ":" +
									android.os.Build.MODEL + ":" +
									android.os.Build.VERSION.SDK_INT + ":" +
									Utils.getVersionString(this.activity) + "].\n\n";
					try 
					{
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// When no app can handle the intent, a message is attached to the
						// activity's root view instead.
						if (!Utils.isIntentAvailable(intent, this.activity))
						{
							View attachview = this.activity.findViewById(R.id.root);
							Utils.showMessage(attachview, this.activity.getString(R.string.err_no_emailintent));
						}
						else
						{
							if (to!=null) intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
							if (subject!=null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
							if (body!=null) intent.putExtra(Intent.EXTRA_TEXT, body);
							this.activity.startActivity(Intent.createChooser(intent, 
									this.activity.getString(R.string.dialog_title_chooseemailclient)));
						}
					} 
					catch (ActivityNotFoundException e)
					{
						//cannot fulfill email, exception can be system related...
						FaceSwapApp.trackError(this.activity.tag, "SendEmailErr", this.activity);
					}
					break;
				}
			}
		}
	}
