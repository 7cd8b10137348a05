/*
 * Reports the negative button as choice 2 through PositiveButtonListener's click handling.
 */
package jp.co.welrenix.core;

class NegativeButtonListener extends PositiveButtonListener
{
	NegativeButtonListener(MessageDialog dialog)
	{
		super(dialog, 2);
	}
}
