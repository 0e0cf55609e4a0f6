/*
 * Two parallel arrays: imageIds[i] is drawn for codes[i], so both must keep the same length and
 * order.
 */
package com.jaldetec.happydiary_free.paper;

import com.jaldetec.happydiary_free.R;

/**
 * Emoticons in grid order, and the text code that stands for each in a page.
 */
final class PaperImages
{
	static final int[] imageIds = { R.drawable.emo_smile, R.drawable.emo_laugh,
			R.drawable.emo_sad, R.drawable.emo_cry, R.drawable.emo_angry,
			R.drawable.emo_love, R.drawable.emo_sleep, R.drawable.emo_surprise };

	/**
	 * Indexed by grid position in GridItemClickListener and scanned in full by
	 * PaperUtils.applyFormat.
	 */
	static final String[] codes = { "[smile]", "[laugh]", "[sad]", "[cry]", "[angry]",
			"[love]", "[sleep]", "[surprise]" };
}
