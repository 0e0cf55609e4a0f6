/*
 * Runnable that turns a picked file into a page item at paper.selectedIndex and shows its view.
 */
package com.jaldetec.happydiary_free.paper;

/**
 * Adds the file picked from the gallery (request 11) at the selected index.
 */
final class SeekTouchHandler implements Runnable{
	final MediaPaper paper;
	private final String path;

	SeekTouchHandler(MediaPaper paper, String path)
	{
		this.paper = paper;
		this.path = path;
	}

	@Override
	public final void run()
	{
		PaperContentManager controller = paper.controller;
		if (paper.mediaType == 1) {
			// Images keep the picked path and their view is added at once, so the progress dialog
			// is closed here.
			PaperItem item = controller.addItem("imageview", path, -1, -1, -1, paper.selectedIndex);
			controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT, paper.selectedIndex);
			paper.dismissProgress();
		} else {
			// The copy's completion message dismisses the progress dialog.
			PaperItem item = controller.addItem(paper.mediaType == 2 ? "videoview" : "recordview", path,
					-1, -1, -1, paper.selectedIndex);
			// The copy target is worked out from the picked path and type before content is
			// switched to it, so the view built next points at the page's own copy.
			String targetPath = controller.buildMediaPath(item.content, item.type);
			controller.saveMedia(item.content, targetPath, item.id);
			item.content = targetPath;
			controller.addItemView(item, PaperUtils.ADD_MODE_DEFAULT, paper.selectedIndex);
		}
	}
}
