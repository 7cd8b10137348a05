package jp.co.welrenix.core;

import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener
{
	final MessageDialog dialog;
	
	NegativeButtonListener(MessageDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface d, int which)
	{
		dialog.callback.value = 2;
		if (dialog.handler != null)
			dialog.handler.onResult(2);
	}
}
