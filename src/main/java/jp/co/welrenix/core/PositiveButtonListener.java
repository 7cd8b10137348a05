package jp.co.welrenix.core;

import android.content.DialogInterface;

class PositiveButtonListener implements DialogInterface.OnClickListener
{
	final MessageDialog dialog;
	
	PositiveButtonListener(MessageDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface d, int which)
	{
		dialog.callback.value = 0;
		if (dialog.handler != null)
			dialog.handler.onResult(0);
	}
}
