/*
 * Accepts only visible directories whose names end in "~mp", the per-diary paper folders that
 * LoadDiariesTask lists.
 */
package com.jaldetec.happydiary_free;

import java.io.File;
import java.io.FileFilter;

/**
 * Diary directory filter.
 */
final class DiaryDirFilter implements FileFilter {

    public final boolean accept(File f) {
        return f.isDirectory() && !f.isHidden() && DiaryUtils.isPaperDirName(f.getName());
    }

}
