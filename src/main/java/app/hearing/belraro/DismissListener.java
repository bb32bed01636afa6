/*
 * Shared stateless dialog button handler whose only action is cancelling the dialog it was clicked
 * in.
 */
package app.hearing.belraro;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener
{
	public static final DismissListener INSTANCE = new DismissListener();

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
