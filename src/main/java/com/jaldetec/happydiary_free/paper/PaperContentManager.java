/*
 * Keeps a vertical LinearLayout of diary paper views (text, image, audio, video) in step with a
 * LinkedList of PaperItem records, matched by view id. addItem creates a record with a fresh id
 * from a static counter, and addItemView builds the matching view and inserts it at the same
 * position. removeItem, moveView and handleDrop change both the list and the container so their
 * orders stay aligned. Image views are also kept in imageHolds for selection, and audio/video ids
 * in mediaIds so their players can be stopped. File copies and bitmap saves run on new threads,
 * and delayed scrolling goes through the handler.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.database.ImageEntry;
import com.jaldetec.happydiary_free.paper.media.AudioPanel;
import com.jaldetec.happydiary_free.paper.media.PlaybackListener;
import com.jaldetec.happydiary_free.paper.media.SeekTouchCallback;
import com.jaldetec.happydiary_free.paper.media.VideoPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class PaperContentManager {
	/**
	 * Shared by every instance; each addItem takes the current value and increments it, and
	 * resetIdCounter sets it back to 1.
	 */
	static int nextViewId = 1;
	/**
	 * Slot chosen by the last handleDrop move, or -2 for none; handleDrop returns early when the
	 * new slot equals it and no text lies under the point, and removeItem resets it.
	 */
	static int lastIndex = -2;
	static int pendingAction = -2;
	/**
	 * When 1 and the drop uses REMOVE_KEEP_FILE, handleDrop moves the item and sets this back to
	 * 0.
	 */
	public static int dragMode = 0;
	/**
	 * ImageHold views added by addItemView, used for selection lookups; removeItem drops the entry
	 * of a removed image.
	 */
	private ArrayList imageHolds;
	ScrollView scrollView;
	Context context;
	private boolean locked;
	/**
	 * Bottom edge in pixels of the last child, or 0 for an empty container, as set by
	 * updateContentBottom.
	 */
	int contentBottom;
	static int noPosition = -1;
	/**
	 * Top margin given by addItem when it is passed a negative one; addItemView sets it back to 0
	 * after every call.
	 */
	private int defaultTopMargin;
	/**
	 * Count of non-text views added; only a REMOVE_DELETE_FILE removal of a non-text item lowers
	 * it, and removeItem refuses the item action when it is 20 or more.
	 */
	private int mediaCount;
	LinearLayout container;
	/**
	 * Order must match the container's children, since removal and moves use one index for both.
	 */
	LinkedList<PaperItem> items;
	/**
	 * Scratch params, replaced for each view built and overwritten while handleDrop scans the
	 * children.
	 */
	private LinearLayout.LayoutParams layoutParams;
	Handler handler;
	static int lastPosition;
	MediaPaper mediaPaper = null;
	ScrollRunnable scrollRunner = new ScrollRunnable(this);
	private NoOpRunnable changeListener = new NoOpRunnable(this);
	private SeekTouchCallback recordPlayerListener = null;
	private PlaybackListener videoPlayerListener = null;
	private CharSequence currentText;
	private String pendingPath = null;
	private CharSequence selectedText;
	/**
	 * Integer view ids of audio and video panels, added as they are built and removed with their
	 * views.
	 */
	private ArrayList mediaIds;
	
	public PaperContentManager(MediaPaper paper, View container, Context context) {
		this.locked = false;
		this.imageHolds = new ArrayList();
		this.mediaIds = new ArrayList();
		this.mediaCount = 0;
		this.handler = new PaperMessageHandler(this);
		this.defaultTopMargin = 0;
		this.mediaPaper = paper;
		this.container = (LinearLayout)container;
		this.context = context;
		this.items = new LinkedList<PaperItem>();
	}
	
	private void moveView(View view, int newIndex) {
		int itemIndex=0;
		int viewIndex = 0;
		int childCount = 0;
		PaperItem item = new PaperItem();
		
		//find which PaperItem view refers
		for(itemIndex=0; itemIndex<this.items.size(); itemIndex++){
			item = items.get(itemIndex);
			if(view.getId() == item.id){
				break;
			}
		}

		//find the container child index of view
		childCount = container.getChildCount();
		for(viewIndex=0; viewIndex<childCount; viewIndex++){
			if(view.getId() == container.getChildAt(viewIndex).getId()){
				break;
			}
		}
		
		PaperItem viewItem = items.get(itemIndex);
		PaperItem tmpItem = new PaperItem();
		
		TextView tmpView = new TextView(context);
		tmpView.setHeight(view.getHeight());
		
		if(newIndex>=childCount){
			container.removeView(view);
			container.addView(view);
			items.remove(itemIndex);
			items.addLast(viewItem);
		}else if(newIndex<0){
			container.removeView(view);
			container.addView(view, 0);
			items.remove(itemIndex);
			items.addFirst(viewItem);
		}else{
			container.removeView(view);
			container.addView(tmpView, viewIndex);
			container.addView(view, newIndex + 1);
			container.removeView(tmpView);
			
			items.remove(itemIndex);
			items.add(itemIndex, tmpItem);
			items.add(newIndex+1, viewItem);
			items.remove(tmpItem);
		}
	}
	
	public static void doNothing(){	
	}
	
	/**
	 * Uses the last child's bottom as the content height, or 0 when there are no children.
	 */
	public final void updateContentBottom(){
		View lastItem = container.getChildAt(container.getChildCount()-1);
		if(lastItem==null){
			contentBottom = 0;
		}else{
			contentBottom = lastItem.getBottom();
		}
	}
	
	// registers the image in the diary database unless it is known by its full or its relative path
	void saveImageToDb(PaperItem item) {
		if(DiaryUtils.getDiaryDatabase(context)==null || item.content == null){
			DiaryUtils.logDebug("saveImageToDB error childViewData.mViewData=" + item.content);
		}else{
			String imgName = item.content;
			if(imgName != null){
				String absPath = imgName;
				// The relative name is the part after the diary directory; both the full and the
				// relative path are looked up, and a new entry stores the relative one titled with
				// the paper's date.
				if(absPath.contains(DiaryUtils.currentDiaryDir)){
					imgName = absPath.substring(DiaryUtils.currentDiaryDir.length());
				}

				Cursor cursor = DiaryUtils.getDiaryDatabase(context).findImageByPath(absPath);
				if((cursor == null) || (cursor.getCount()==0)){
					// Only queried when the full path finds nothing; each cursor that was opened
					// is closed.
					Cursor nameCursor = DiaryUtils.getDiaryDatabase(context).findImageByPath(imgName);
					if((nameCursor == null) || (nameCursor.getCount()==0)){
						ImageEntry imgEntry = new ImageEntry();
						String diaryDate = mediaPaper.getPaperDate();
						imgEntry.setTitle(diaryDate);
						imgEntry.setImagePath(imgName);
						DiaryUtils.getDiaryDatabase(context).insertImage(imgEntry);
					}
					if(nameCursor != null){
						nameCursor.close();
					}
				}
				if(cursor != null){
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Restarts id numbering at 1 for views created afterwards.
	 */
	static void resetIdCounter(){ 
	   nextViewId = 1;
	}
	
	/**
	 * Only the image, record and video button ids create an item; it is appended with no content
	 * and represented by an invisible placeholder carrying its id, added at the end of the
	 * container.
	 */
	public final View createButtonView(int buttonId){
		PaperItem item = null;
		
		switch(buttonId){
		case R.id.imageButton:
			item = addItem("imageview", null, -1, -1 ,-1 , -1);
			break;
		case R.id.recordButton:
			item = addItem("recordview", null, -1, -1 ,-1 , -1);
			break;
		case R.id.videoButton:
			item = addItem("videoview", null, -1, -1 ,-1 , -1);
			break;
		default:
			break;
		}

		// invisible placeholder view carrying the new item's id
		ImageView placeholder = new ImageView(context);
	    placeholder.setScaleType(ImageView.ScaleType.CENTER);
	    placeholder.setImageResource(R.drawable.record);
	    placeholder.setId(item.id);
	    
	    this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
	    placeholder.setOnLongClickListener(MediaPaper.longClickListener);
	    placeholder.setLayoutParams(this.layoutParams);
	    placeholder.setVisibility(View.INVISIBLE);
	    container.addView(placeholder, this.layoutParams);
	    
	    return placeholder;
	}
	
	
	/**
	 * Creates and stores the record only; addItemView builds the view. Example: with the counter
	 * at 5, index -1 and topMargin -1, the item gets id 5, defaultTopMargin and is appended,
	 * leaving the counter at 6.
	 */
	public final PaperItem addItem(String itemType, String source, int topMargin, int width, int height, int index){
		PaperItem item = new PaperItem(itemType);
		item.id = nextViewId++;
		if(source != null)
			item.content = source;
		if(topMargin < 0){
			item.topMargin = defaultTopMargin;
		}else{
			item.topMargin = topMargin;
		}
		item.width = width;
		item.height = height;
		if(index < 0)
			items.add(item);
		else
			items.add(index, item);	
		return item;
	}
	
	/**
	 * Acts as a toggle: the image with imageId is selected only if its stretch handles are hidden,
	 * and every other image showing them is cleared. Calling it twice with the same id clears that
	 * image, because the second call finds the handles visible. Saving is disabled while any image
	 * stays selected.
	 */
	public final void selectImage(int imageId){
		if(this.imageHolds.size()>0){
			boolean selectAny = false;
			for(Iterator iterator = this.imageHolds.iterator(); iterator.hasNext();){
				final View image = (View) iterator.next();
				if((image.getId() == imageId)&&((image instanceof ImageHold)&&(! ((ImageHold) image).isStretchVisible()))){
					selectAny = true;
					((ImageHold) image).setStretchVisible(true);
					image.setSelected(true);
				}else{
					if((image instanceof ImageHold)&&(((ImageHold) image).isStretchVisible())){
						((ImageHold) image).setStretchVisible(false);
						image.setSelected(false);
					}
				}
			}
			mediaPaper.setPaperSaveEnabled(!selectAny);
		}else{
			mediaPaper.setPaperSaveEnabled(true);
		}
	}
	

	/**
	 * An index past the child count appends. Returns null when the container or item is null, when
	 * an image cannot be decoded, and for an unknown type or a recording without data. Appends
	 * scroll to the end, while inserts lay the container out again.
	 */
	public final View addItemView(PaperItem childViewData, int requestFocus, int index){
		View view = null;
		if(container==null)
			return null;
		int childCount = container.getChildCount();
		// An index past the child count becomes -1, which appends and later scrolls; an index
		// equal to the count still appends, but lays the container out instead of scrolling.
		if(index > childCount)
			index = -1;
		if(childViewData != null){
			if("editview".equals(childViewData.type)){
				MyEditText textView = new MyEditText(context);
				view = textView;
				textView.setId(childViewData.id);
				// Text views take the spare height through a layout weight of 1.
				this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				this.layoutParams.bottomMargin = PaperUtils.ITEM_SPACING;
				this.layoutParams.topMargin = childViewData.topMargin;
				if(childViewData.content != null){
					textView.formatText(childViewData.content);
				}
				textView.setOnClickListener(MediaPaper.clickListener);
				textView.setTextSize(18);
				textView.setTextColor(0xff907d31);
				textView.setGravity(Gravity.CENTER_VERTICAL);
			
				if(index<0)
					container.addView(view, this.layoutParams);
				else
					container.addView(view, index, this.layoutParams);
				
				textView.setOnKeyListener(new DeleteKeyListener(this, textView));
				textView.setOnFocusChangeListener(new EditFocusListener(this, textView));
				textView.addTextChangedListener(new TextChangeWatcher(this, childViewData));
			
				// FOCUS_REQUEST focuses the new text, FOCUS_NONE makes it unfocusable, and any
				// other value leaves focus as it is.
				if (requestFocus == PaperUtils.FOCUS_REQUEST) {
					textView.setFocusableInTouchMode(true);
					textView.setFocusable(true);
					textView.requestFocus();
				}else if(requestFocus== PaperUtils.FOCUS_NONE){
					textView.setFocusable(false);
				}
				
				if(!mediaPaper.editMode()){
					textView.setEnabled(false);
				}else{
					textView.setEnabled(true);
				}
							
			} else if ("imageview".equals(childViewData.type)) {
				// The labelled block lets a failed decode leave with view null before anything is
				// added to the container.
				imageBranch: {
					ImageHold imageItem = new ImageHold(context);
					imageItem.setId(childViewData.id);
					this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
					this.layoutParams.bottomMargin = PaperUtils.ITEM_SPACING;
					this.layoutParams.topMargin = childViewData.topMargin;
					Bitmap imageBitmap = null;
					if(childViewData.content != null){
						imageBitmap = PaperUtils.decodeBitmap(childViewData.content, 800, 0);
						if(imageBitmap == null){
							// forget the database entry of an image file that no longer exists
							File dataFile = new File(childViewData.content);
							if(!dataFile.exists()){
								String dbKey = childViewData.content;
								if(dbKey != null && dbKey.contains(DiaryUtils.currentDiaryDir)){
									dbKey = dbKey.substring(DiaryUtils.currentDiaryDir.length());
								}
								DiaryUtils.getDiaryDatabase(context).deleteImageByPath(dbKey);
							}
							view = null;
							break imageBranch;
						}
						// When no width is stored, the width becomes 320 and the height follows
						// the bitmap's aspect; a height over 700 is capped and the width scaled to
						// match. Example: a 1600x1200 bitmap gives 320x240; a 1000x3000 bitmap
						// gives 320x960, capped to 700 with a width of 1000*700/3000 = 233.
						int imgWidth = childViewData.width;
						int imgHeight = childViewData.height;
						int bitmapWidth = imageBitmap.getWidth();
						int bitmapHeight = imageBitmap.getHeight();
						if(imgWidth<=0){
							imgWidth = 320; 
							imgHeight = 0;
						}
						if(imgHeight <= 0)
							imgHeight = bitmapHeight * imgWidth / bitmapWidth;
						if(imgHeight > 700){
							imgHeight = 700;
							imgWidth = bitmapWidth * imgHeight / bitmapHeight;
						}
						// The computed size is written back into the item, so it is stored with
						// the paper.
						childViewData.width = imgWidth;
						childViewData.height = imgHeight;
						
						View baseLayout = imageItem.getBaseLayout();
						ViewGroup.LayoutParams imageArg = baseLayout.getLayoutParams();
						imageArg.width = imgWidth;
						imageArg.height = imgHeight;
						baseLayout.setLayoutParams(imageArg);
						
						imageItem.setImage(imageBitmap);
						imageItem.requestLayout();
						imageItem.invalidate();
					}else{
						imageItem.showEmptyPhoto();
					}
					
					if(index<0)
						container.addView(imageItem, this.layoutParams);
					else
						container.addView(imageItem, index, this.layoutParams);

					// Images count toward mediaCount even when shown as an empty photo.
					this.mediaCount++;
					
					this.imageHolds.add(imageItem);
					
					imageItem.setFocusable(true);
					imageItem.requestFocus();
					imageItem.setOnLongClickListener(MediaPaper.longClickListener);
					imageItem.setClickable(true);
					imageItem.setOnClickListener(new ToolbarClickListener(this));
		
					if (requestFocus == PaperUtils.FOCUS_REQUEST){
						selectImage(imageItem.getId());
					}	
					
					// Registered before the copy starts, since the copy replaces this record.
					saveImageToDb(childViewData);
					// images from outside the paper's images folder are copied in the background
					// (an empty photo has no file to copy)
					String sourcePath = childViewData.content;
					// The folder is the text before the last separator; only images from outside
					// the paper's media folder plus "images" are handed to BitmapSaveTask with the
					// decoded bitmap.
					String sourceDir = sourcePath == null ? null : sourcePath.substring(0, sourcePath.lastIndexOf(File.separator));
					if(sourceDir != null && !sourceDir.equals(mediaPaper.getMediaDir() + "images")){
						Thread t = new Thread(new BitmapSaveTask(this, imageBitmap, childViewData));
						t.start();
					}
					imageItem.setHoldListener(new PositionUpdater(this, childViewData));
					imageItem.setCallback(new BitmapCaptureListener(this, childViewData));
					
					view = imageItem;
				}
			}else if("videoview".equals(childViewData.type) && childViewData.content != null){
				VideoPlayerView videoPanel = new VideoPlayerView(context, childViewData.content, this);
				view = videoPanel;
				videoPanel.setId(childViewData.id);
				videoPanel.setOnClickListener(MediaPaper.clickListener);
				videoPanel.setOnLongClickListener(MediaPaper.longClickListener);
				if(videoPlayerListener!=null){
					videoPanel.setSeekTouchListener(videoPlayerListener);
				}
				// Stops every player already tracked before the new panel's id joins the list.
				stopMedia();
				trackMediaId(childViewData.id);
				this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
				this.layoutParams.bottomMargin = PaperUtils.ITEM_SPACING;
				this.layoutParams.topMargin = childViewData.topMargin;
				if(index<0)
					container.addView(view, this.layoutParams);
				else
					container.addView(view, index, this.layoutParams);
				this.mediaCount++;
			}else if("recordview".equals(childViewData.type) && childViewData.content != null){
				AudioPanel recordPanel = new AudioPanel(context, childViewData, this);
				view = recordPanel;
				recordPanel.setId(childViewData.id);
				recordPanel.setOnClickListener(MediaPaper.clickListener);
				recordPanel.setOnLongClickListener(MediaPaper.longClickListener);
				if(recordPlayerListener!=null){
					recordPanel.setSeekTouchCallback(recordPlayerListener);
				}
				stopMedia();
				trackMediaId(childViewData.id);
				this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				this.layoutParams.bottomMargin = PaperUtils.ITEM_SPACING;
				this.layoutParams.topMargin = childViewData.topMargin;
				if(index<0)
					container.addView(view, this.layoutParams);
				else
					container.addView(view, index, this.layoutParams);
				this.mediaCount++;
			}
				
			// Appends schedule a scroll to the bottom 500 ms later through the handler; inserts
			// only request a layout.
			if(index < 0){
				scheduleScroll(PaperUtils.SCROLL_BOTTOM);
			}else{
				container.requestLayout();
			}
			defaultTopMargin = 0;
		}
		return view;
	}
	
	
	public final boolean isEditable(){
		return this.mediaPaper.editMode();
	}
	
	/**
	 * Scans container children by id; when none matches it returns the last child, or null for an
	 * empty container, so callers check the view's type.
	 */
	private View findChildById(int viewId){
		int childCount = container.getChildCount();
		View view = null;
		for(int i=0; i<childCount; i++){
			view = container.getChildAt(i);
			if(viewId == view.getId()){
				break;
			}
		}
		return view;
	}
	
	
	/**
	 * Forgets only the first matching id and stops that panel's playback.
	 */
	private void removeMediaId(int viewId){
		if(!mediaIds.isEmpty()){
			for(int i=0; i<mediaIds.size(); i++){
				if(viewId == (Integer)mediaIds.get(i)){
					View view = findChildById((Integer)mediaIds.get(i));
					mediaIds.remove(i);
					if(view instanceof VideoPlayerView){
						((VideoPlayerView) view).stopPlayback();
					}else if(view instanceof AudioPanel){
						((AudioPanel) view).stopPlayback();
					}
					break;
				}
			}
		}
	}
	
	
	/**
	 * Duplicates are not checked.
	 */
	private void trackMediaId(int viewId){
		mediaIds.add(viewId);
	}
	
	
	/**
	 * Stops every tracked player except viewId. The ids stay tracked.
	 */
	public final void stopMediaExcept(int viewId){
		if(!mediaIds.isEmpty()){
			for(int i=0; i<mediaIds.size(); i++){
				if(viewId != (Integer)mediaIds.get(i)){
					View view = findChildById((Integer)mediaIds.get(i));
					if(view instanceof VideoPlayerView){
						((VideoPlayerView) view).stopPlayback();
					}else if(view instanceof AudioPanel){
						((AudioPanel) view).stopPlayback();
					}
				}
			}
		}	
	}
	
	
	/**
	 * Forgets the tracked ids without stopping any playback.
	 */
	public final void clearMediaIds(){
		if(!mediaIds.isEmpty()){
			mediaIds.clear();
		}	
	}
	
	
	public final void showVideoThumbnail(int viewId){
		View view = findChildById(viewId);
		if(view instanceof VideoPlayerView){
			((VideoPlayerView) view).loadThumbnail();
		}
	}
	
	
	/**
	 * Stops playback of each tracked panel still found in the container; the ids stay tracked.
	 */
	public final void stopMedia(){
		if(!mediaIds.isEmpty()){
			for(int i=0; i<mediaIds.size(); i++){
				View view = findChildById((Integer)mediaIds.get(i));
				if(view instanceof VideoPlayerView){
					((VideoPlayerView) view).stopPlayback();
				}else if(view instanceof AudioPanel){
					((AudioPanel) view).stopPlayback();
				}
			}
		}
	}
	
	
	public final int getMediaCount(){
		return mediaCount;
	}
	
	/**
	 * Reacts to a dragged item at height eventY. When a text lies under the point, the texts
	 * around the item are joined and then the text is split at the dropped line. Otherwise the
	 * item moves to the slot found for eventY. Nothing happens when removeMode or dropSide is -1.
	 */
	public final void handleDrop(View itemView, int eventY, int dropSide, int removeMode){
 	    int myIndex;
 	    View viewItem;
 	    
 	    if(removeMode == -1 || dropSide == -1) 
		   return;
 	    
 	    // A REMOVE_DELETE_FILE drop above the container or below its height is ignored.
 	    if((removeMode == PaperUtils.REMOVE_DELETE_FILE)&&((eventY <0)||(eventY > this.container.getHeight()))){
 	    	return;
 	    }
 	    
 	    // find the slot the drop point falls into
 	    int flowCount = this.container.getChildCount();
 	    int lastFoundIndex = flowCount;
 	    for(int i=0; i<flowCount; i++){
			viewItem = this.container.getChildAt(i);
			
			this.layoutParams = (LinearLayout.LayoutParams) viewItem.getLayoutParams();
			if(viewItem.getTop()-this.layoutParams.topMargin-PaperUtils.ITEM_SPACING/2 < eventY && (viewItem.getTop() + viewItem.getHeight()/2) >= eventY){
				lastFoundIndex = i-1;
				break;
			}else if((viewItem.getBottom() + PaperUtils.ITEM_SPACING/2) >= eventY && (viewItem.getTop() + viewItem.getHeight()/2) < eventY){
				lastFoundIndex = i;
				break;
			}
		}
		
 	    // find a text view lying under the drop point
 	    flowCount = this.container.getChildCount();
 	    int lastMergeIndex = -1;
 	    for(int i=0; i<flowCount; i++){
			viewItem = this.container.getChildAt(i);
			
			if(viewItem.getTop() < eventY && (viewItem.getTop() + viewItem.getHeight())>= eventY && (viewItem instanceof EditText)){
				lastMergeIndex = i;
				break;
			}
		}
 	    // no text under the drop point and the slot did not change
 	    if(lastMergeIndex==-1 && lastFoundIndex==lastIndex)
 	    	return;
		
 	    if(lastMergeIndex>=0){
 	    	// With dragMode 1 and REMOVE_KEEP_FILE, the item is placed after the text and the drag
 	    	// mode reset, with no joining.
 	    	if(removeMode ==PaperUtils.REMOVE_KEEP_FILE && dragMode == 1){
 	    		moveView(itemView, lastMergeIndex);
 	    		dragMode = 0;
 	    	}else{
 	    		// If the dragged item sat between two texts, they are joined before the move: a
 	    		// newline is added only when the left text is editable, the right text is appended
 	    		// and then removed.
 	    		myIndex = indexOfChildId(itemView.getId());
				// nothing to merge when dropped right beside its own position
				if(lastMergeIndex+1 != myIndex && lastMergeIndex-1 != myIndex){	
					View lView = container.getChildAt(myIndex-1);
					View rView = container.getChildAt(myIndex+1);						
					if((lView instanceof EditText) && (rView instanceof EditText)){
						if(((MyEditText)lView).isEditable()){
							((MyEditText)lView).getText().append("\n");
						}
						((MyEditText)lView).getText().append(((MyEditText) rView).getText());
						// The joined text takes the editable flag of the text that was on the
						// right.
						if(((MyEditText)rView).isEditable()){
							((MyEditText)lView).setEditable(true);
						}else{
							((MyEditText)lView).setEditable(false);
						}
						removeItem(rView, PaperUtils.REMOVE_DELETE_FILE, false);		
					}
					
			 	    // DROP_BELOW places the item after the text under the point, and DROP_ABOVE
			 	    // targets the slot two before it.
			 	    if(dropSide == PaperUtils.DROP_BELOW){					
						moveView(itemView, lastMergeIndex);
			 	    }else if(dropSide == PaperUtils.DROP_ABOVE){					
						moveView(itemView, lastMergeIndex-2);
			 	    }
				}	
 	    	}
 	    	
 	    	// split the text under the drop point at the dropped line
 	    	int rowIndex = 0;
		    flowCount = this.container.getChildCount();
		    int processed = 0;
		    for(int i=0; i<flowCount; i++){
				viewItem = this.container.getChildAt(i);
				
				if(viewItem.getTop() < eventY && (viewItem.getTop() + viewItem.getHeight()) >= eventY && (viewItem instanceof EditText)){
					processed = 1;
					myIndex = this.indexOfChildId(itemView.getId());
					Layout lt = ((EditText)viewItem).getLayout();
					rowIndex = lt.getLineForVertical(eventY-viewItem.getTop());
					// The Editable casts below edit through this text and the split-off part.
					currentText = lt.getText();
					if(dropSide == PaperUtils.DROP_ABOVE){
						selectedText = currentText.subSequence(0, lt.getLineEnd(rowIndex));
						int hasNew = 0;
						// With the item first, a new text is inserted at index 0 to receive the
						// upper part; otherwise the child before the item is used, or a new text
						// is inserted there when that child is not a text.
						if(myIndex == 0){
							PaperItem tmpItem = addItem("editview", null, -1, -1 ,-1 , 0);
							addItemView(tmpItem, PaperUtils.FOCUS_REQUEST, 0);
							itemView = this.container.getChildAt(0);
							((MyEditText)viewItem).setEditable(false);
						}else{								
							itemView = this.container.getChildAt(myIndex-1);						
							if(!(itemView instanceof EditText)){
								PaperItem tmpItem = addItem("editview", null, -1, -1 ,-1 , myIndex);
								addItemView(tmpItem, PaperUtils.FOCUS_REQUEST, myIndex);
								itemView = this.container.getChildAt(myIndex);
								itemView.clearFocus();
								itemView.setFocusable(false);
								hasNew = 1;
								((MyEditText)viewItem).setEditable(false);
							}
						}
						if(((MyEditText)viewItem).isEditable()&&hasNew==0){
							((Editable)this.selectedText).insert(0, "\n");
							((MyEditText)viewItem).setEditable(false);
						}
						if(selectedText.length() > 0){
							CharSequence subStr = selectedText.subSequence(selectedText.length()-1, selectedText.length());
							if(subStr.toString().equals("\n")){
								((MyEditText)viewItem).setEditable(true);
								((Editable)this.selectedText).delete(selectedText.length()-1, selectedText.length());
							}
						}else{
							((MyEditText)viewItem).setEditable(false);
						}
						((EditText)itemView).getText().append(selectedText);
						((Editable)this.currentText).delete(0, lt.getLineEnd(rowIndex));
						// When the whole text moved up, the emptied source is removed and the
						// receiving text marked editable.
						if(currentText.length()==0){
							removeItem(viewItem, PaperUtils.REMOVE_DELETE_FILE, false);
							((MyEditText)itemView).setEditable(true);
						}
						
					}else if(dropSide == PaperUtils.DROP_BELOW){
						boolean hasNew = false;
						selectedText = currentText.subSequence(lt.getLineStart(rowIndex), currentText.length());
						itemView = this.container.getChildAt(myIndex+1);						
						if(!(itemView instanceof EditText)){
							PaperItem tmpItem = addItem("editview", null, -1, -1 ,-1 , myIndex+1);
							addItemView(tmpItem, PaperUtils.FOCUS_REQUEST, myIndex+1);															
							itemView = this.container.getChildAt(myIndex+1);
							itemView.clearFocus();
							itemView.setFocusable(false);
							hasNew  = true;
						}
						if(((MyEditText)viewItem).isEditable()&&hasNew==false){
							((Editable)selectedText).append("\n");
							((MyEditText)viewItem).setEditable(false);
						}
						if(rowIndex == 0){
							((Editable)this.currentText).delete(lt.getLineStart(rowIndex), currentText.length());
						}else{
							((Editable)this.currentText).delete(lt.getLineStart(rowIndex), currentText.length());
							CharSequence subStr = currentText.subSequence(currentText.length()-1, currentText.length());
							if(subStr.toString().equals("\n")){
								((MyEditText)viewItem).setEditable(true);
								((Editable)this.currentText).delete(currentText.length()-1, currentText.length());
							}
						}
						((EditText)itemView).getText().insert(0, this.selectedText);
						if(rowIndex == 0){
							removeItem(viewItem, PaperUtils.REMOVE_DELETE_FILE, false);
							((MyEditText)itemView).setEditable(false);
						}
					}
					break;
				}
			}
			// After a split the item itself is not moved.
			if(processed==1){
				return;
			}
 	    }
	    // Remembers the slot so repeated events over the same slot return early.
	    lastIndex = lastFoundIndex;
	    moveView(itemView, lastFoundIndex);
	    if(removeMode ==PaperUtils.REMOVE_KEEP_FILE && dragMode == 1){
 	    	dragMode = 0;
 	    }
	}
	
	public final void setScrollView(ScrollView scrView){
		this.scrollView = scrView;
	}
	
	public final void setMediaPaper(MediaPaper paper){
		this.mediaPaper = paper;
	}
	
	/**
	 * Stored for panels built later and applied to every AudioPanel already in the container;
	 * setVideoPlayerListener does the same for video views.
	 */
	public final void setRecordPlayerListener(SeekTouchCallback recordPlayerListener){
		this.recordPlayerListener = recordPlayerListener;
		int childCount = container.getChildCount();
		View view;
		for(int i=0; i<childCount; i++){
			view = container.getChildAt(i);
			if(view instanceof AudioPanel){
				((AudioPanel) view).setSeekTouchCallback(recordPlayerListener);
			}
		}
	}
	
	public final void setVideoPlayerListener(PlaybackListener videoPlayerListener){
		this.videoPlayerListener = videoPlayerListener;
		int childCount = container.getChildCount();
		View view;
		for(int i=0; i<childCount; i++){
			view = container.getChildAt(i);
			if(view instanceof VideoPlayerView){
				((VideoPlayerView) view).setSeekTouchListener(videoPlayerListener);
			}
		}
	}
	
	public final void onPaperChanged(String noteText){
		this.mediaPaper.setTitleText(noteText);
	}

	/**
	 * Removes targView from imageHolds, items, mediaIds and the container. REMOVE_KEEP_FILE keeps
	 * the file and, with showMenu, reports the index and hands the item to onItemAction unless the
	 * media limit or a disk check shows a message; the item is already gone from list and
	 * container when these checks run. Otherwise, and for REMOVE_DELETE_FILE, two texts left side
	 * by side are joined. Example: text, image, text losing the image leaves the first text plus a
	 * newline and the second, and the second is removed by recursion.
	 */
	public final void removeItem(View targView, int removeMode, boolean showMenu){
		if(targView!=null && (targView instanceof ImageHold)){
			if(this.imageHolds.size()>0){
				int iId = targView.getId();
				for(int i=0; i<this.imageHolds.size(); i++){
					if(((View)this.imageHolds.get(i)).getId() == iId){
						this.imageHolds.remove(i);
						break;
					}
				}
			}
		}
		PaperItem item = null;
		int modCount = items.size();
		int itemIndex = 0;
		for(; itemIndex<modCount; itemIndex++){
			item = items.get(itemIndex);
			if(targView.getId() == item.id){
				break;
			}
		}
		
		// mediaCount is not lowered on this path.
		if(removeMode==PaperUtils.REMOVE_KEEP_FILE){
			items.remove(itemIndex);
			removeMediaId(targView.getId());
			container.removeView(targView);
			if(showMenu){
				mediaPaper.setSelectedIndex(itemIndex);
				if(!item.type.equals("editview") && mediaCount>=20){
					DiaryUtils.showMessageDialog(context.getString(R.string.reach_max), context);
					return;
				}
				
				int diskStatus = DiaryUtils.checkDiskSpace();
				if(diskStatus>0){
					DiaryUtils.showMessageDialog(context.getString(R.string.sdcard_full), context);
					return;
				}else if(diskStatus<0){
					DiaryUtils.showMessageDialog(context.getString(R.string.sdcard_mount), context);
					return;
				}
				mediaPaper.onItemAction(item);
			}else{
				View frontView = container.getChildAt(itemIndex-1);
				View newView = container.getChildAt(itemIndex);
				if(frontView instanceof EditText && newView instanceof EditText){
					((EditText) frontView).getText().append("\n");
					((EditText) frontView).getText().append(((EditText) newView).getText());
					removeItem(newView, PaperUtils.REMOVE_DELETE_FILE, false);
				}
			}
		}else if(removeMode==PaperUtils.REMOVE_DELETE_FILE){
			item = items.get(itemIndex);
			if(!item.type.equals("editview") && item.content != null){
				String path = item.content;
				File file = new File(path);
				// only files inside the paper's media folder are deleted
				if(file.exists() && !file.isDirectory() && path.contains(mediaPaper.getMediaDir())){
					file.delete();
					if(item.type.equals("imageview")){
						String dbKey = path;
						if(dbKey != null && dbKey.contains(DiaryUtils.currentDiaryDir)){
							dbKey = dbKey.substring(DiaryUtils.currentDiaryDir.length());
						}
						DiaryUtils.getDiaryDatabase(context).deleteImageByPath(dbKey);
					}
				}
			}			
			items.remove(itemIndex);
			removeMediaId(targView.getId());
			container.removeView(targView);
			if(!item.type.equals("editview")){
				mediaCount--;
			}
			View frontView = container.getChildAt(itemIndex-1);
			View newView = container.getChildAt(itemIndex);
			if(frontView instanceof EditText && newView instanceof EditText){
				((EditText) frontView).getText().append("\n");
				((EditText) frontView).getText().append(((EditText) newView).getText());
				removeItem(newView, PaperUtils.REMOVE_DELETE_FILE, false);
			}
		}
		// Clears the remembered drop slot, since child indexes have shifted.
		lastIndex=-2;
		pendingAction = -2;
	}
	
	/**
	 * For non-text items, replaces everything up to and including the first occurrence of oldPath
	 * with newPath. Example: "/a/old/x.jpg" with oldPath "/old/" and newPath "/new/" becomes
	 * "/new/x.jpg", dropping "/a" as well; content that ends with oldPath is left unchanged.
	 */
	public final void replacePathPrefix(String oldPath, String newPath){
		for(int i=0; i<items.size(); i++){
			PaperItem reItem = items.get(i);
			if(!"editview".equals(reItem.type)){
				int dataIndex = reItem.content.indexOf(oldPath);
				if(dataIndex >= 0){
					dataIndex += oldPath.length();
					if(dataIndex < reItem.content.length()){
						String tmpName = reItem.content.substring(dataIndex);
						tmpName = newPath + tmpName;
						reItem.content = tmpName;
					}
				}
			}
		}
	}
	
	/**
	 * Names the file after the current time in milliseconds plus the source extension taken from
	 * the last dot. Example: "clip.mp4" at 1234 ms gives the media folder plus "video", a
	 * separator and "1234.mp4"; types other than video and record return null. Two calls in the
	 * same millisecond get the same name.
	 */
	public final String buildMediaPath(String sourcePath, String mediaType){
		String ext = sourcePath.substring(sourcePath.lastIndexOf("."), sourcePath.length());
		long curTime = System.currentTimeMillis();
		String timeName = Long.toString(curTime);
		String fileName = timeName + ext;

		String destPath = null;
		
		if("videoview".equals(mediaType)){
			destPath = mediaPaper.getMediaDir() + "video" + File.separator + fileName; 
		}else if("recordview".equals(mediaType)){
			destPath = mediaPaper.getMediaDir() + "audio" + File.separator + fileName;
		}
		
		return destPath;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public final LinkedList getItems() {
		return this.items;
	}
	
	
	final void addEditItem(int pos){
		PaperItem item = addItem("editview", null, -1, -1, -1, pos);
		addItemView(item, PaperUtils.FOCUS_REQUEST, pos);
	}
	
	public final void setLocked(boolean isLocked){
		this.locked = isLocked;
	}
	
	/**
	 * Returns the child count when no child has the id.
	 */
	public final int indexOfChildId(int viewId){
		int index = 0;
		int childCount = this.container.getChildCount();
		while(index < childCount && viewId!=this.container.getChildAt(index).getId()){
			index++;
		}
		return index;
	}
	
	/**
	 * Returns the last item when no id matches, or null when the list is empty.
	 */
	public final PaperItem getItemById(int viewId){
		PaperItem item = null;
		for(int i=0; i<items.size(); i++){
			item = items.get(i);
			if(viewId == item.id){
				break;
			}
		}
		return item;
	}
	
	public final boolean isAtTop(){
		int current = this.scrollView.getScrollY();			
		return current==0;
	}
	
	/**
	 * The bottom scroll position is the measured content height minus the viewport height; only an
	 * exact match counts.
	 */
	public final boolean isAtBottom(){
		int height = this.container.getMeasuredHeight();
		int bottom = height - this.scrollView.getHeight();
		int current = this.scrollView.getScrollY();
		return current==bottom;
	}
	
	/**
	 * All calls share one runnable, so two posts that are both pending run with the last mode set.
	 */
	public final void scheduleScroll(int mode){
		this.scrollRunner.setMode(mode);
		this.handler.postDelayed(this.scrollRunner, 500L);
	}
	
	
	/**
	 * Returns the first image whose stretch handles are visible, which selectImage keeps to at
	 * most one.
	 */
	public final View findSelectedImage(){
		View foundImage;
		if(!this.imageHolds.isEmpty()){
			for(Iterator iterator = this.imageHolds.iterator(); iterator.hasNext();){
				foundImage = (View) iterator.next();
				if((foundImage instanceof ImageHold)&&(((ImageHold) foundImage).isStretchVisible())){
					return foundImage;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Joins the text at index into the text before it with a newline and removes the joined view;
	 * index 0 or a non-text neighbour does nothing. Example: texts "a" at 2 and "b" at 3 with
	 * index 3 leave "a\nb" at 2.
	 */
	public final void mergeTextAt(int index){	
		if(index>0){
			View preView = container.getChildAt(index-1);
			View mergeView = container.getChildAt(index);
			if(preView instanceof EditText && mergeView instanceof EditText){			
				((EditText) preView).getText().append("\n");
				((EditText) preView).getText().append(((EditText) mergeView).getText());
				removeItem(mergeView, PaperUtils.REMOVE_DELETE_FILE, false);		
			}
		}
	}
	
	
	public final boolean hasSelectedImage(){
		View foundImage;
		if(!this.imageHolds.isEmpty()){
			for(Iterator iterator = this.imageHolds.iterator(); iterator.hasNext();){
				foundImage = (View) iterator.next();
				if((foundImage instanceof ImageHold)&&(((ImageHold) foundImage).isStretchVisible())){
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Hides every image's handles and allows saving again, even when imageHolds is empty.
	 */
	public final void clearImageSelection(){
		if(!this.imageHolds.isEmpty()){
			for(Iterator iterator = this.imageHolds.iterator(); iterator.hasNext();){
				final View unselImage = (View) iterator.next();
				if((unselImage instanceof ImageHold)&&(((ImageHold) unselImage).isStretchVisible())){
					((ImageHold) unselImage).setStretchVisible(false);
					unselImage.setSelected(false);
				}
			}	
		}
		mediaPaper.setPaperSaveEnabled(true);
	}
	
	/**
	 * Returns null when no tracked image has the id, because curView is cleared after each miss.
	 */
	public final View findImageById(int viewId){
		View curView = null;
		if(!this.imageHolds.isEmpty()){
			for(Iterator iterator = this.imageHolds.iterator(); iterator.hasNext();){
				curView = (View) iterator.next();
				if(curView.getId() == viewId){
					break;
				}
				curView = null;
			}
		}
		return curView;
	}
	
	/**
	 * Copies source to targetPath on a new thread; once copied, item itemId points at the copy.
	 * The source is deleted only when deleteSource is set.
	 */
	public final void saveMedia(String source, String targetPath, int itemId){
		// Keeps the source file.
		saveMedia(source, targetPath, itemId, false);
	}
	
	public final void saveMedia(String source, String targetPath, int itemId, boolean deleteSource){
		// FileCopyTask takes the target before the source.
		Thread t = new Thread(new FileCopyTask(this, targetPath, source, itemId, deleteSource));
		t.start();
	}

	/**
	 * Turns editing of the title and every text view on or off; images are deselected in both
	 * cases, and saving is enabled.
	 */
	public final void setEditable(boolean editable){
		mediaPaper.getTitleView().setFocusableInTouchMode(editable);
		mediaPaper.getTitleView().setFocusable(editable);
		mediaPaper.getTitleView().setEnabled(editable);
		
		for(int i=0; i<this.container.getChildCount(); i++){
			View currentView = container.getChildAt(i);
			if(currentView instanceof EditText){
				currentView.setFocusableInTouchMode(editable);
				currentView.setFocusable(editable);
				currentView.setEnabled(editable);
			}else if(currentView instanceof ImageHold){
				((ImageHold)currentView).setStretchVisible(false);
				currentView.setSelected(false);
			}
		}
		mediaPaper.setPaperSaveEnabled(true);
	}
	
	
	public final void recycleImages(){
		for(int i=0; i<this.container.getChildCount(); i++){
			View recView = container.getChildAt(i);
			if((recView instanceof ImageHold)){
				// The bitmap is detached from the view before it is recycled; reloadImages decodes
				// it again later.
				Bitmap tmpBitmap = ((ImageHold)recView).getImage();
				((ImageHold)recView).setImage(null);
				if(tmpBitmap != null){
					tmpBitmap.recycle();
				}
			}
		}
	}
		
	/**
	 * Only images whose bitmap is null are decoded again, from their item's stored path, which
	 * pairs this with recycleImages.
	 */
	public final void reloadImages(){
		if(this.container!=null){
			for(int i=0; i<this.container.getChildCount(); i++){
				View view = this.container.getChildAt(i);
				if((view instanceof ImageHold)){
					if(((ImageHold)view).getImage() == null){
						PaperItem item = this.getItemById(view.getId());
						Bitmap bmp = PaperUtils.decodeBitmap(item.content, 800, 0);
						((ImageHold)view).setImage(bmp);
					}
				}
			}
		}
	}
}
