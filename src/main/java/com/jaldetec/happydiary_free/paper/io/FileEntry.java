/*
 * Holds one file or folder listed by the file explorer: its name, parent directory, icon,
 * description and selection flag. Entries sort, compare equal and hash by file name alone, so two
 * entries with the same name in different directories count as equal.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.graphics.drawable.Drawable;

public final class FileEntry implements Comparable {
  String fileName;
  String directory;
  boolean isFolder;
  Drawable icon;
  String description;
  boolean selected;

  public FileEntry(String fileName, String folder, Drawable icon, String description, boolean isFolder) {
    this.fileName = fileName;
    this.directory = folder;
    this.icon = icon;
    this.description = description;
    this.isFolder = isFolder;
    this.selected = false;
  }

  /**
   * Joins directory and name with a slash, e.g. directory "/a" and name "b.txt" give "/a/b.txt".
   */
  public final String getPath() {
    StringBuffer buf = new StringBuffer(directory);
    buf.append("/"); 
    buf.append(fileName);
    return buf.toString();
  }

  public final int compareTo(Object obj) {
    FileEntry fileEntry = (FileEntry) obj;
    if (fileName == null) {
      throw new IllegalArgumentException();
    }

    return fileName.compareTo(fileEntry.fileName);
  }

  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof FileEntry))
      return false;

    FileEntry another = (FileEntry) obj;
    return fileName.equals(another.fileName);
  }

  public final int hashCode() {
    return (fileName != null) ? fileName.hashCode() : 0;
  }
}
