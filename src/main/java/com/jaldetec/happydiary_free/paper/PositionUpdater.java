package com.jaldetec.happydiary_free.paper;

final class PositionUpdater implements ImageHoldListener{
	final PaperContentManager owner;
	private final PaperItem item;
	
	PositionUpdater(PaperContentManager owner, PaperItem thisItem)
	{
		this.owner = owner;
		item = thisItem;
	}
	
	@Override
	public final void onPositionChanged(int left, int top)
	{
		// Keeps the item's position in step with the dragged image.
		item.x = left;
		item.y = top;
	}

	@Override
	public final void onSizeChanged(int width, int height)
	{
		// Saved with the page, so a resized or rotated image keeps its size when reopened.
		item.width = width;
		item.height = height;
	}

}
