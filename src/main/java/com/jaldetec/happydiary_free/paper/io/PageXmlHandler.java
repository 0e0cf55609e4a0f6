/*
 * Parses a diary page's HTML with SAX into a title and an ordered list of PaperItem elements. Each
 * p element starts or reuses currentElement, and its class sets the item type and raises a mode
 * flag; nested br, img, param and a tags then fill in text, size or file name. Text is gathered
 * only while a buffer is open for the title or an editview. The closing p appends the item, except
 * for the title, whose text is kept apart.
 */
package com.jaldetec.happydiary_free.paper.io;

import com.jaldetec.happydiary_free.paper.PaperItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class PageXmlHandler extends DefaultHandler {
  private String userTitle = null;
  private ArrayList elements = null;
  private PaperItem currentElement = null;
  private StringBuilder textBuffer = null;
  private boolean inUserTitle = false;
  private boolean inEditView = false;
  private boolean inRecordView = false;
  private boolean expectFilename = false;
  private boolean inItem = false;


  /**
   * Stays null when the page has no p element.
   */
  public final ArrayList getElements() {
    return elements;
  }

  public final String getUserTitle() {
    return userTitle;
  }

  /**
   * SAX may split one text run over several calls, so each chunk is appended and the target is
   * rewritten from the whole buffer so far.
   */
  public final void characters(char[] ch, int start, int length) {
    if (textBuffer != null) {
      textBuffer.append(ch, start, length);
      if (inUserTitle) {
        userTitle = textBuffer.toString(); 
      } else if ((currentElement != null) && inEditView) {
        currentElement.content = textBuffer.toString();
      }
    }
  }

  public final void endDocument() { 
  }

  public final void endElement(String uri, String localName, String qName) {
    if (localName.equals("p")) {                                 
        // The title's PaperItem is neither listed nor cleared, so the next p reuses it as
        // currentElement.
        if (inUserTitle) {
            inUserTitle = false;
            textBuffer = null;
        } else {
            if(inEditView) {
               inEditView = false;
               textBuffer = null;
            } else if (inRecordView) {
               // A recordview with no Filename param falls back to "audio/", which PaperSaver
               // later prefixes with the page folder.
               if (currentElement.content == null) {
                  currentElement.content = "audio/";
               }
               inRecordView = false;
            }
            elements.add(currentElement);
            currentElement = null;
        }
    } 
  }

  public final void startDocument() {
  }

  public final void startElement(String uri, String localName, String qName, Attributes attributes) {
    if (localName.equals("p")) {
       if (elements == null) {
          elements = new ArrayList();
       }
       // A normally closed p leaves currentElement null, so a fresh item is made; one still open,
       // such as the title's, is reused.
       if (currentElement == null) {
           currentElement = new PaperItem();
       }
       String classValue = attributes.getValue("class");
       if (classValue != null) {
          currentElement.type = classValue;
          if ("UserTitle".equals(classValue)) {
              inUserTitle = true;
              textBuffer = new StringBuilder();
          }
          else if ("editview".equals(classValue)) {
              inEditView = true;
              textBuffer = new StringBuilder();   
          }  
          else if ("recordview".equals(classValue)) {
              inRecordView = true;  
          }          
       }
                
       String idvalue = attributes.getValue("id");
       if (idvalue != null) {
          currentElement.id = Integer.parseInt(idvalue);
       }      
       String style = attributes.getValue("style");
       if (style != null) {
          // The margin is the number after the last colon, up to the last "px": "margin-top:24px"
          // gives 24.
          int last = style.lastIndexOf(":");
          if (last >= 0) {
             style = style.substring(last + 1);
             style = style.substring(0, style.lastIndexOf("px"));
            currentElement.topMargin = Integer.parseInt(style);
          }
       }          
    } else if (localName.equals("br")) {
       // Line breaks inside an editview become newline characters in the item's text.
       if ((textBuffer != null) && inEditView) {
          textBuffer.append("\n");
          if (currentElement != null) {
             currentElement.content = textBuffer.toString();
          }
       }
    } else if (localName.equals("img")) {
       // Only image and sketch items take src as content, with width and height parsed as
       // integers.
       if (("imageview".equals(currentElement.type)) || ("sketchpad".equals(currentElement.type))) {
           String str = attributes.getValue("src");
           currentElement.content = str;
           str = attributes.getValue("width");
           currentElement.width = Integer.parseInt(str);
           str = attributes.getValue("height");
           currentElement.height = Integer.parseInt(str);
       }
    } else if (localName.equals("param")) {
      if ("recordview".equals(currentElement.type)) {
          String name = attributes.getValue("name");
          if (name.equals("Filename")) {
             expectFilename = true;
          }
          String value = attributes.getValue("value");
          if (expectFilename) {                                
              currentElement.content = value;
              expectFilename = false;   
          }
      }                                                                                           
    } else if (localName.equals("a")) {
       if ("videoview".equals(currentElement.type)) {
          String value = attributes.getValue("href");
          // Any prefix up to the first colon is dropped, so "file:clip.mp4" gives "clip.mp4"; a
          // href without a colon is kept whole.
          int colon = value.indexOf(":");
          if (colon >= 0) {
             currentElement.content = value.substring(colon + 1);
          }
          else {
            currentElement.content = value;
          }
       }
    }
  }
}
