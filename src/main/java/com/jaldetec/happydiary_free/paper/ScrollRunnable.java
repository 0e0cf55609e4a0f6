/*
 * Scrolls the owner's scroll view by the mode set before it is posted: to the bottom, to the top,
 * 8 pixels down or up per run, or to a stored target. In stop mode it removes the owner's
 * scrollRunner callbacks from the handler instead.
 */
package com.jaldetec.happydiary_free.paper;

final class ScrollRunnable implements Runnable{
	private int mode;
	private int scrollTarget;
	final PaperContentManager owner;
	
	ScrollRunnable(PaperContentManager owner)
	{
		this.owner = owner;
	}

	final void setMode(int m)
	{
		mode = m;
	}

	@Override
	public final void run() {
		if (mode == PaperUtils.SCROLL_BOTTOM)
		{
			// The bottom offset is content height minus viewport height. For example, 1500 minus
			// 800 gives 700, and content that fits does not scroll.
			int y = owner.container.getMeasuredHeight() - owner.scrollView.getHeight();
			if (y > 0)
			{
				owner.scrollView.scrollTo(0, y);
			}
		}
		else if (mode == PaperUtils.SCROLL_DOWN)
		{
			owner.scrollView.scrollBy(0, 8);
			owner.container.getMeasuredHeight();
			owner.scrollView.getHeight();
		}
		else if (mode == PaperUtils.SCROLL_UP)
		{
			owner.scrollView.scrollBy(0, -8);
		}
		else if (mode == PaperUtils.SCROLL_STOP)
		{
			owner.handler.removeCallbacks(owner.scrollRunner);
		}
		else if (mode == PaperUtils.SCROLL_TOP)
		{
			owner.scrollView.scrollTo(0, -100);
		} 
		else if (mode == PaperUtils.SCROLL_TO_TARGET)
		{
			owner.scrollView.scrollTo(0, scrollTarget);
		}
	}
}
