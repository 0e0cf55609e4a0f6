/*
 * Static helpers for the page editor. They cover the integer codes shared by drags, drops,
 * scrolling and item adding, plus routines for directories, files, bitmaps, MIME types and
 * emoticon text. The directory helpers work on string paths that end in a separator:
 * resolveMediaDir makes one, and prepareDir and getDiaryName expect one. Errors are mostly
 * ignored, logged or turned into null; only copyFile throws.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codes and file, bitmap and text helpers shared by the page editor.
 */
public final class PaperUtils
{
	// drag types; a drag type is also passed on as the remove mode
	public static final int DRAG_TYPE_MOVE = 0;
	public static final int DRAG_TYPE_INSERT = 1;
	/**
	 * A drag type is passed straight on as the remove mode, so an insert drag gives
	 * REMOVE_KEEP_FILE and a move gives REMOVE_DELETE_FILE.
	 */
	public static final int REMOVE_DELETE_FILE = DRAG_TYPE_MOVE;
	public static final int REMOVE_KEEP_FILE = DRAG_TYPE_INSERT;

	// autoscroll direction while dragging; also the drop side: an item dragged down onto a text
	// takes the text's head above it, one dragged up takes its tail below it
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;
	public static final int DROP_ABOVE = DIRECTION_DOWN;
	public static final int DROP_BELOW = DIRECTION_UP;

	// ScrollRunnable modes
	public static final int SCROLL_STOP = 0;
	public static final int SCROLL_UP = 1;
	public static final int SCROLL_DOWN = 2;
	public static final int SCROLL_TOP = 3;
	public static final int SCROLL_BOTTOM = 4;
	public static final int SCROLL_TO_TARGET = 5;

	// addItemView focus modes
	public static final int FOCUS_NONE = 0;
	public static final int FOCUS_REQUEST = 1;
	public static final int ADD_MODE_DEFAULT = 2;
	public static final int ADD_MODE_AUDIO = 3;

	// bottom margin of each item on the page, in px
	public static final int ITEM_SPACING = 10;

	private PaperUtils()
	{
	}

	/** Deletes a file or a directory with everything in it. */
	public static boolean deleteDir(String path)
	{
		return deleteFile(new File(path));
	}

	private static boolean deleteFile(File file)
	{
		// listFiles gives null for a plain file or an unreadable directory, which then goes
		// straight to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// Only the result for the top path is returned. Failures below it are ignored, and a
		// directory that kept a child fails here.
		return file.delete();
	}

	public static void makeDirs(String path)
	{
		// The mkdirs result is ignored, so an existing directory and a failure are both silent.
		new File(path).mkdirs();
	}

	/** Creates an empty file (e.g. ".nomedia") if it is missing. */
	public static void createNoMediaFile(String path)
	{
		File file = new File(path);
		// An existing file is left alone; a failure to create one is only logged.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Creates a new page directory and returns it ending in a separator. */
	public static String resolveMediaDir(Context context, String dir)
	{
		// For example, "a/b" becomes "a/b/"; the directory is created either way.
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		makeDirs(dir);
		return dir;
	}

	/** Creates the page directory and its media folders. */
	public static void prepareDir(String dir)
	{
		// dir must end in a separator, as resolveMediaDir returns it: "p/" gives "p/images", while
		// "p" would give "pimages".
		makeDirs(dir + "images");
		makeDirs(dir + "video");
		makeDirs(dir + "audio");
		makeDirs(dir + "thumb");
	}

	/** ".../112030501~mp/" gives "112030501". */
	public static String getDiaryName(String dir)
	{
		// The trailing separator is dropped first so the last segment is not empty; a name without
		// a tilde is returned whole.
		if (dir.endsWith(File.separator)) {
			dir = dir.substring(0, dir.length() - 1);
		}
		dir = dir.substring(dir.lastIndexOf(File.separator) + 1);
		int tilde = dir.lastIndexOf("~");
		return tilde >= 0 ? dir.substring(0, tilde) : dir;
	}

	/**
	 * Decodes an image file, sampled down while it stays at least maxWidth wide and maxHeight
	 * high (0 leaves that side free). Returns null for a missing or bad file or when memory runs
	 * out.
	 */
	public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight)
	{
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// A bounds-only pass reads the size without pixels; a non-positive size means the file
			// is not a decodable image.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// The sample doubles while the next halving still meets every nonzero limit. For
			// example, 4000 px wide with maxWidth 1000 goes 1, 2, 4, then stops because 4000/8 is
			// 500, so it decodes 1000 wide. With both limits 0 the loop never runs.
			while ((maxWidth > 0 || maxHeight > 0)
					&& (maxWidth <= 0 || options.outWidth / (sample * 2) >= maxWidth)
					&& (maxHeight <= 0 || options.outHeight / (sample * 2) >= maxHeight)) {
				sample *= 2;
			}
			// The second pass decodes the real pixels at the chosen power-of-two sample.
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** Copies a file, creating the target's parent directories. */
	public static boolean copyFile(File source, File target) throws IOException
	{
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at end of file, which ends the loop.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The nested finally blocks close the output before the input, and the input is
				// still closed if opening the output fails.
				out.close();
			}
		} finally {
			in.close();
		}
		// The result is always true when the method returns; any failure is thrown as an
		// IOException.
		return true;
	}

	public static String getMimeType(File file)
	{
		String name = file.getName();
		// A name without a dot has lastIndexOf -1, so the whole name is looked up as the
		// extension.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mime != null) {
			return mime;
		}
		String path = file.getPath();
		// An unknown extension falls back on the folder the file sits in, then on a wildcard type.
		if (path.contains(File.separator + "video" + File.separator)) {
			return "video/*";
		}
		if (path.contains(File.separator + "audio" + File.separator)) {
			return "audio/*";
		}
		return "*/*";
	}

	/** Sets the text with its emoticon codes shown as images; the codes stay in the text. */
	public static void applyFormat(Context context, TextView view, CharSequence text)
	{
		// A null text is shown as empty.
		String s = text == null ? "" : text.toString();
		SpannableStringBuilder formatted = new SpannableStringBuilder(s);
		for (int i = 0; i < PaperImages.codes.length; i++) {
			String code = PaperImages.codes[i];
			int start = s.indexOf(code);
			while (start >= 0) {
				formatted.setSpan(new ImageSpan(context, PaperImages.imageIds[i]), start,
						start + code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after each match, so "[sad][sad]" gets two separate spans.
				start = s.indexOf(code, start + code.length());
			}
		}
		view.setText(formatted);
	}
}
