/*
 * Loads a saved diary page from its folder into a PaperContentManager and keeps the diary database
 * in step. load parses the folder's index.html through PageXmlHandler, pushes the page title to
 * the paper and the database, then rebuilds each item as a view, turning media file names into
 * paths under the folder. Media files that no longer exist are not shown, and the first existing
 * one becomes the diary's media record; if none is found, that record is cleared.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.content.Context;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.paper.PaperContentManager;
import com.jaldetec.happydiary_free.paper.PaperItem;
import com.jaldetec.happydiary_free.paper.PaperUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class PaperSaver {
  private String userTitle = null;
  private ArrayList elements = null;
  private PaperContentManager paper = null;
  Context context = null;

  public PaperSaver(Context ctx, PaperContentManager paper) {
    this.context = ctx;
    this.paper = paper;
  }

  /**
   * Returns null when the file is missing or cannot be opened; if parsing throws after the handler
   * exists, whatever it collected so far is still returned. Also sets userTitle as a side effect.
   */
  private ArrayList readElements(String dir) {
    File file;
    FileInputStream inputStream;
    ArrayList arrayList = null;

    file = new File(dir);
    if ((!file.exists()) || (!file.isFile()))
       return arrayList;

    try {
      inputStream = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return arrayList;
    }

    SAXParserFactory factory = SAXParserFactory.newInstance();
    // PageXmlHandler reads localName, which only a namespace-aware parser fills in.
    factory.setNamespaceAware(true);
    PageXmlHandler mHandler = null;
    try {
      SAXParser parser = factory.newSAXParser();
      XMLReader xmlReader = parser.getXMLReader();
      mHandler = new PageXmlHandler();
      xmlReader.setContentHandler(mHandler);
      xmlReader.parse(new InputSource(inputStream));
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if (mHandler != null) {
      userTitle = mHandler.getUserTitle();
      arrayList = mHandler.getElements();
    }
    return arrayList;
  }


  public final boolean load(String path) {  

    // A null or empty path loads nothing; otherwise a trailing separator is ensured so
    // "index.html" and item file names can be appended directly, e.g. "/d/3" becomes "/d/3/".
    if ((path == null) || (path.equals(""))) {
      return false;
    }
    if (!path.endsWith(File.separator)) {
      path = path + File.separator;
    }
    this.elements = readElements(path + "index.html");

    DiaryUtils.logDebug("************************************mUsertitle is " + userTitle);

    String paperID = PaperUtils.getDiaryName(path);
    // The title is applied only when the page had a UserTitle paragraph.
    if (userTitle != null) {
      paper.onPaperChanged(userTitle);
      if (DiaryUtils.getDiaryDatabase(context) != null) {
        DiaryUtils.getDiaryDatabase(context).updateDiaryTitle(paperID, userTitle);
      }
    }

    if (elements != null) {
      boolean mediaSaved = false;
      for (int i = 0; i < elements.size(); i++) {
        PaperItem item = (PaperItem) elements.get(i);
        if (item == null) {
           continue;
        }       
        // Editview text stays as it is; every other item with content is taken as a file name
        // relative to the page folder.
        if (!item.type.equals("editview") && (item.content != null)) {
           item.content = path + item.content;
           // A missing media file, or a folder such as an unrecorded panel's, is not shown. A
           // missing image also loses its database record, stored relative to currentDiaryDir.
           if (!new File(item.content).isFile()) {
               if (item.type.equals("imageview")) {
                  DiaryUtils.logDebug("delete image in db");
                  String relativePath = item.content; 
                  // Cutting the length of currentDiaryDir turns, for example, "/d/3/img.png" under
                  // a currentDiaryDir of "/d/" into "3/img.png".
                  if ((relativePath != null) && (relativePath.contains(DiaryUtils.currentDiaryDir))) { //convert absolute path to relative path 
                      relativePath = relativePath.substring(DiaryUtils.currentDiaryDir.length());
                  }
                  if (DiaryUtils.getDiaryDatabase(context) != null) {
                      DiaryUtils.getDiaryDatabase(context).deleteImageByPath(relativePath);
                  }
               } 
               continue;
           }
           // Only the first existing media file in page order is recorded for the diary; later
           // ones are shown but not recorded.
           if (!mediaSaved && (DiaryUtils.getDiaryDatabase(context) != null)) {
                String relativePath = item.content; 
                if ((relativePath != null) && (relativePath.contains(DiaryUtils.currentDiaryDir))) { //convert absolute path to relative path
                      relativePath = relativePath.substring(DiaryUtils.currentDiaryDir.length());
                 }
                mediaSaved = true;
                DiaryUtils.getDiaryDatabase(context).updateDiaryMedia(paperID, item.type, relativePath);
            } 
        }
        //add item to view
        this.paper.addItemView(this.paper.addItem(item.type, item.content, item.topMargin, item.width, item.height, -1), PaperUtils.ADD_MODE_DEFAULT, -1);
      }
       
      // With no existing media file on the page, the diary's media record is cleared by storing a
      // null type and path.
      if (!mediaSaved) {
           DiaryUtils.logDebug("clean save media");
           if (DiaryUtils.getDiaryDatabase(context) != null) {
                DiaryUtils.getDiaryDatabase(context).updateDiaryMedia(paperID, null, null);
           }
      }            
      // True means the page parsed into a list, even one holding only a title and no items; false
      // means no index.html or no p element was read.
      return true;
    }
    return false;
  }
}
