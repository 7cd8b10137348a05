package jp.co.welrenix.core;

import android.content.DialogInterface;

class NeutralButtonListener implements DialogInterface.OnClickListener
{
	final MessageDialog dialog;
	
	NeutralButtonListener(MessageDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface d, int which)
	{
		dialog.callback.value = 1;
		if (dialog.handler != null)
			dialog.handler.onResult(1);
	}
}
