package jp.co.welrenix.core;

import android.app.AlertDialog;

/**
 * A dialog queued in App.dialogs; the UI thread shows buildDialog().create().
 */
public abstract class DialogBase
{
	public abstract boolean isDismissable();
	
	public abstract AlertDialog.Builder buildDialog();
}
