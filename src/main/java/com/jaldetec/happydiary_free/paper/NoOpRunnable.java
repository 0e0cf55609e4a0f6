/*
 * Runnable that does nothing when run; it only holds its owner.
 */
package com.jaldetec.happydiary_free.paper;

final class NoOpRunnable implements Runnable{

	final PaperContentManager owner;
	NoOpRunnable(PaperContentManager owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run() {}

}
