/*
 * Reports the neutral button as choice 1 through PositiveButtonListener's click handling.
 */
package jp.co.welrenix.core;

class NeutralButtonListener extends PositiveButtonListener
{
	NeutralButtonListener(MessageDialog dialog)
	{
		super(dialog, 1);
	}
}
