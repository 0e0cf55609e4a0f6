/*
 * Posted by PasswordClearClickListener after the password is cleared; opens the main screen for
 * that listener's InitPage.
 */
package com.jaldetec.happydiary_free;

final class PasswordClearRunnable
        implements Runnable
{

    public final void run()
    {
		InitPage.openMainScreen(owner.page);
    }

    PasswordClearRunnable(PasswordClearClickListener listener)
    {
    	super();
        owner = listener;
    }

    final PasswordClearClickListener owner;
}
