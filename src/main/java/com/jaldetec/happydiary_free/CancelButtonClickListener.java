/*
 * Closes the Password screen without writing preferences, so unsaved edits are dropped.
 */
package com.jaldetec.happydiary_free;

import android.view.View;

final class CancelButtonClickListener
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		password.finish();
	}

	CancelButtonClickListener(Password passwordPage)
	{
		super();
		password = passwordPage;
	}

	final Password password;
}
