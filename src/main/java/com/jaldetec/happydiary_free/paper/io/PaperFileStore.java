/*
 * Serializes a page's items to an HTML-like index.html in the page folder, then records the page's
 * title and first media file in the diary database. save walks the items in list order and writes
 * one paragraph per item with its type, id and top margin, picking the media record on the way.
 * The file is written before the database is touched, so a failed write leaves the database
 * unchanged. dir must end in a separator, because file names are appended to it directly.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.content.Context;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.paper.PaperItem;
import com.jaldetec.happydiary_free.paper.PaperUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Writes a page folder's index.html, which PaperSaver reads back, and updates the title and media
 * record in the diary database. Media paths are stored relative to the page folder.
 */
public final class PaperFileStore {
  private final Context context;
  /**
   * setDir replaces this, so one store can be pointed at another page folder.
   */
  private String dir;

  public PaperFileStore(Context context, String dir) {
    this.context = context;
    this.dir = dir;
  }

  public final void setDir(String dir) {
    this.dir = dir;
  }

  /** Escapes the characters that would break the XML. */
  private static String escape(String text) {
    // The ampersand goes first so the entities added after it are not escaped again: "a<b" becomes
    // "a&lt;b", not "a&amp;lt;b".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public final boolean save(String title, LinkedList items) {
    StringBuilder sb = new StringBuilder("<html><body>\n");
    sb.append("<p class=\"UserTitle\">").append(escape(title == null ? "" : title)).append("</p>\n");
    String mediaType = null;
    String mediaPath = null;
    for (int i = 0; i < items.size(); i++) {
      PaperItem item = (PaperItem) items.get(i);
      // Null entries are skipped and produce no output.
      if (item == null) {
        continue;
      }
      sb.append("<p class=\"").append(item.type).append("\" id=\"").append(item.id)
        .append("\" style=\"left:0px;top:").append(item.topMargin).append("px\">");
      if (item.type.equals("editview")) {
        if (item.content != null) {
          // Line breaks become <br/> after escaping, so the tag itself is not escaped.
          sb.append(escape(item.content).replace("\n", "<br/>"));
        }
      } else if (item.content != null) {
        // A path inside the page folder is stored relative to it: with dir "p/", "p/images/x.jpg"
        // becomes "images/x.jpg". Any other path is kept whole.
        String path = escape(item.content.startsWith(dir) ? item.content.substring(dir.length()) : item.content);
        if (item.type.equals("imageview") || item.type.equals("sketchpad")) {
          sb.append("<img src=\"").append(path).append("\" width=\"").append(item.width)
            .append("\" height=\"").append(item.height).append("\"/>");
        } else if (item.type.equals("recordview")) {
          sb.append("<object><param name=\"Filename\" value=\"").append(path).append("\"/></object>");
        } else if (item.type.equals("videoview")) {
          sb.append("<a href=\"file:").append(path).append("\">").append(path).append("</a>");
        }
        // The first media file that exists becomes the diary's media record.
        if (mediaType == null && new File(item.content).isFile()) {
          mediaType = item.type;
          mediaPath = item.content;
          // The record path is made relative to the current diary folder, not to the page folder.
          if (mediaPath.startsWith(DiaryUtils.currentDiaryDir)) {
            mediaPath = mediaPath.substring(DiaryUtils.currentDiaryDir.length());
          }
        }
      }
      sb.append("</p>\n");
    }
    sb.append("</body></html>\n");

    PaperUtils.makeDirs(dir);
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(dir + "index.html");
      out.write(sb.toString().getBytes("UTF-8"));
    } catch (IOException e) {
      e.printStackTrace();
      // When the write fails, the database is not updated.
      return false;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    String diaryName = PaperUtils.getDiaryName(dir);
    if (DiaryUtils.getDiaryDatabase(context) != null) {
      // When no item has an existing file, mediaType and mediaPath go in as null. A null title is
      // written as empty in the file but is passed to the database unchanged.
      DiaryUtils.getDiaryDatabase(context).updateDiaryTitle(diaryName, title);
      DiaryUtils.getDiaryDatabase(context).updateDiaryMedia(diaryName, mediaType, mediaPath);
    }
    return true;
  }
}
