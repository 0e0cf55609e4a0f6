/*
 * Plain mutable record for one page item, read and written by the editor and by PaperFileStore.
 */
package com.jaldetec.happydiary_free.paper;

/**
 * One item of a page: its view id, its type (editview, imageview, videoview, recordview,
 * sketchpad), its content (the text of an editview or the media path; for a recorder the
 * directory it records into), its top margin, its display size and its position.
 */
public class PaperItem
{
	public int id;
	/**
	 * An item made without arguments is a text item; content stays null until it is set.
	 */
	public String type = "editview";
	public String content;
	/**
	 * Written as the item's top offset in px when the page is saved.
	 */
	public int topMargin;
	public int width;
	public int height;
	public int x;
	public int y;

	public PaperItem()
	{
	}

	public PaperItem(String type)
	{
		this.type = type;
	}
}
