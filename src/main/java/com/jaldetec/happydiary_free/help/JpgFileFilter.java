/*
 * Accepts only regular, non-hidden files whose extension after the last dot is jpg in any letter
 * case. For example, "3.JPG" passes, but "3.jpeg" and folders do not.
 */
package com.jaldetec.happydiary_free.help;

import java.io.File;
import java.io.FileFilter;

final class JpgFileFilter implements FileFilter {
     final LoadHandler loader;
     boolean accepted;

    JpgFileFilter(LoadHandler loader) {
        this.loader = loader;
        accepted = false;
    }

    @Override
    public final boolean accept(File file) {
        String fname = file.getName();
        int i = fname.lastIndexOf(".");

        // Stays empty when the name has no dot, so such files are rejected.
        String ext = "";
        if (i >= 0)
            ext = fname.substring(i + 1, fname.length());

        if ((!file.isFile()) || file.isHidden() || (!ext.equalsIgnoreCase("jpg")))
            accepted = false;
         else
            accepted = true;

        return accepted;
    }
}
