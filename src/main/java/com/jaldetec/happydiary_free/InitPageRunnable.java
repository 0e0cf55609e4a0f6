/*
 * Deferred task that opens the main screen for the given InitPage when run.
 */
package com.jaldetec.happydiary_free;

final class InitPageRunnable
implements Runnable
{

    public final void run()
    {
    	InitPage.openMainScreen(page);
    }

    InitPageRunnable(InitPage initPage)
    {
    	super();
        page = initPage;
    }

    final InitPage page;
}
