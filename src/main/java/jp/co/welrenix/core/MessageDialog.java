/*
 * Builds a non-cancelable alert with one message and either an OK button or up to three labelled
 * buttons.
 */
package jp.co.welrenix.core;

import android.app.AlertDialog;

class MessageDialog extends DialogBase
{
	ValueHolder choice;
	Callback handler;
	String[] buttonLabels;
	int buttonCount;
	String message;
	final AppUtils owner;
	
	MessageDialog(AppUtils owner, String message)
	{
		this.owner = owner;
		this.message = message;
		buttonLabels = null;
	}

	@Override
	public boolean isDismissable()
	{
		return false;
	}

	@Override
	public AlertDialog.Builder buildDialog()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(App.instance.context);
		// Without labels, OK has no listener and just closes the dialog; otherwise buttonCount
		// shows labels 0 to 2 and must not exceed the array length.
		if (buttonLabels == null)
		{
			builder.setPositiveButton("OK", null);
		}
		else
		{
			builder.setPositiveButton(buttonLabels[0], new PositiveButtonListener(this));
			if (buttonCount >= 2)
				builder.setNeutralButton(buttonLabels[1], new NeutralButtonListener(this));
			if (buttonCount >= 3)
				builder.setNegativeButton(buttonLabels[2], new NegativeButtonListener(this));
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		return builder;
	}
}
