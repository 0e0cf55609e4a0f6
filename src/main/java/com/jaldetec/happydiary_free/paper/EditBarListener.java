/*
 * One-method callback that lets a page's owner refresh its edit bar.
 */
package com.jaldetec.happydiary_free.paper;

/**
 * Told when a page enters or leaves edit mode, so the owner can show the matching bar.
 */
public interface EditBarListener
{
	void updateEditBar();
}
