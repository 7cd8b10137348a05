/*
 * Handles a MessageDialog button click by storing the button's index in the dialog's choice and
 * then passing that index to the handler, if one is set.
 */
package jp.co.welrenix.core;

import android.content.DialogInterface;

class PositiveButtonListener implements DialogInterface.OnClickListener
{
	final MessageDialog dialog;
	final int index;
	
	PositiveButtonListener(MessageDialog dialog)
	{
		this(dialog, 0);
	}
	
	/**
	 * index: 0 positive, 1 neutral, 2 negative.
	 */
	PositiveButtonListener(MessageDialog dialog, int index)
	{
		this.dialog = dialog;
		this.index = index;
	}
	
	@Override
	public void onClick(DialogInterface d, int which)
	{
		dialog.choice.value = index;
		// With no handler, the result can only be read from dialog.choice.
		if (dialog.handler != null)
			dialog.handler.onResult(index);
	}
}
