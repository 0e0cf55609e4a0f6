package com.jaldetec.happydiary_free.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jaldetec.happydiary_free.R;

/**
 * This layout contains the paper view.
 * 
 * It handles the touch events while a view is dragged, draws the bitmap of the
 * dragged view and lets the paper scroll when the drag reaches its edges.
 */
public class DragLayer extends FrameLayout implements DragLayerListener{
	// the drag's view.
	private View dragView;
	// the view which is dragged for insert drags
	private View dragSourceView;
	// the bitmap to show when drag.
	private Bitmap dragBitmap = null;

	private MediaPaper paper;
	// Listening to drag
	private DragListener listener;
	private PaperContentManager pageController;

	// Touch location: where the finger is
	private float touchX;
	private float touchY;
	private int pointerId = -1;

	// Location relative to the dragged view where the touch initiated
	private float downOffsetX;
	private float downOffsetY;
	// The gap to the bottom of the draged view
	private float dragBottomGap;
	private int paperTop;
	private int touchSlopOffset = 0;
	private int touchSlop = 0;
	private boolean draggingDown;

	private Object dragData;

	private DropTarget currentDropTarget;
	private View lastTarget;

	private boolean active = false;
	private boolean dragging;

	private DragSession dragSession;

	// Offset of the enlarged bitmap relative to the dragged view
	private int offsetX;
	private int offsetY;

	private Rect tempRect = new Rect();
	private final Rect dirtyRect = new Rect();
	private final int[] tempLocation = new int[2];

	// Whether the drag is over the delete zone
	private boolean overDeleteZone;
	private RectF deleteZoneRect;
	// 1 when the drag touch went down near the top or bottom edge
	private int edgeFlag = 0;
	private final Paint dragColorPaint;
	private Paint dragPaint;
	private int dragType;
	private int animDuration, animType;
	/**
	 * 1 means a drag just started, 2 means the start animation is running, 3 means the bitmap is
	 * drawn statically.
	 */
	private int animState = 3;
	private long animStartTime;
	private float scale, invScale;
	private VelocityTracker velocityTracker;
	private InputMethodManager inputManager;
    private boolean overScrollBottom;
    
    private Paint strokePaint;
    private Canvas canvas;
    /**
     * Shared by all instances.
     */
    static int scrollDirection=-1;
    
	
	public DragLayer(Context context, AttributeSet set) {
		super(context, set);
		int color = context.getResources().getColor(R.color.delete_color_filter);
		dragColorPaint = new Paint();
		// SRC_ATOP tints only the opaque pixels of the drag bitmap. This paint is used while the
		// drag is over the delete zone.
		dragColorPaint.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_ATOP));
		
		this.strokePaint = new Paint();
	       
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.RED);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
				
        this.canvas=new Canvas();
        
        touchSlop=ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Find the any view under x/y which is a target view for dragging by go
	 * through recursion
	 * 
	 * @param viewGroup
	 *            The group to search in
	 * @param x
	 *            The x location under the any view
	 * @param y
	 *            The y location under the any view
	 * @param dropCoordinates
	 *            An array of 2 INTEGER to hold output of where the drag view
	 *            would be dropped.
	 * @return target view where the drag would be dropped
	 */
	private DropTarget findDropTarget(ViewGroup viewGroup, int x, int y,
			final int[] dropCoordinates) {
		final Rect r = this.tempRect;
		final int childCount = viewGroup.getChildCount();
		// Converts to the group's content coordinates by adding its scroll offset.
		int tmpx = x + viewGroup.getScrollX();
		int tmpy = y + viewGroup.getScrollY();
		
		View lastTarget =  this.lastTarget;
		
		// Walks children from last to first, so the child drawn on top wins.
		for (int i = childCount - 1; i >= 0; i--) {
			final View child = viewGroup.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE 
					&& child != lastTarget) {
				
				child.getHitRect(r);
				if (r.contains(tmpx, tmpy)) {
					DropTarget delegate = null;
					if (child instanceof ViewGroup) {
						// Coordinates relative to the child group, also kept for the next children
						x = tmpx - child.getLeft();
						y = tmpy - child.getTop();
						delegate = findDropTarget((ViewGroup) child, x, y, dropCoordinates);
					}

					// A target nested inside a child group takes precedence over the group itself.
					if (delegate != null) {
						return delegate;
					}
					if (child instanceof DropTarget) {
						// The array is written only when a target is found; otherwise it keeps its
						// previous contents.
						dropCoordinates[0] = x;
						dropCoordinates[1] = y;
						return (DropTarget) child;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Clear up the status after drag.
	 */
	private void endDrag() {
		// Both ACTION_UP handlers call this, so the guard makes it run once per drag.
		if (!active) return;
		// active is cleared before the bitmap is recycled, so dispatchDraw stops drawing it.
		// startDrag creates a fresh bitmap each time.
		active = false;

		if (dragBitmap != null) {
            dragBitmap.recycle();
		}
		
		if (this.dragView != null) {
			this.dragView.setFocusableInTouchMode(true);
			// Move drags hid the original view in startDrag, so it is made visible again here.
			if (dragType == PaperUtils.DRAG_TYPE_MOVE) {
				int preYPosition;
				int index=pageController.indexOfChildId(dragView.getId());
				if(index<=0){
					preYPosition=0;
				}
				else{
					preYPosition=pageController.container.getChildAt(index-1).getBottom()-pageController.scrollView.getScrollY();
				}
				
				PaperContentManager.doNothing();   
				dragView.setVisibility(View.VISIBLE);
				
				if (!(dragView instanceof EditText)) {
					dragView.setFocusable(true);
					dragView.requestFocus();
				}
			} 
			else if (dragType == PaperUtils.DRAG_TYPE_INSERT) {
				// For insert drags, dragView is dragSourceView, which is handed to removeItem.
				this.pageController.removeItem(dragView, dragType, draggingDown);
			}
			if (!(dragView instanceof EditText)) {
				this.dragView.setFocusable(true);
				this.dragView.requestFocus();
			}

		}
		// Let the listener know the current drag is finished.
		if(listener!=null){
			listener.hide();
		}

		// Stop scrolling the paper
		this.pageController.scheduleScroll(PaperUtils.SCROLL_STOP);
	}


	public final void clearOffscreenFocus(){
		View view = pageController.container.getFocusedChild();
		if(view != null && view instanceof EditText
				&& (view.getTop() > pageController.scrollView.getScrollY() + pageController.scrollView.getHeight() + 100
						|| pageController.scrollView.getScrollY() -100 > view.getBottom())){
			view.clearFocus();
			view.setFocusable(false);
			paper.focusOtherView();
			if(((EditText)view).getText().toString().equals("") || ((EditText)view).getText().toString() == null){
				pageController.removeItem(view, PaperUtils.DRAG_TYPE_MOVE, draggingDown);
			}
		}
	}

	public final void autoScroll(int y){
		if(y > paperTop && y < paper.getScrollBottom()){
			// Converts the touch to content coordinates. For example, y=300, paperTop=100 and
			// scrollY=50 give 250.
			int contentY = (y - paperTop) + pageController.scrollView.getScrollY();
			View child, frontChild;

			if(paper.editMode()){
				int childCount = pageController.container.getChildCount();
				// An empty container gets an edit item appended (-1 means at the end).
				if(childCount == 0){
					//Open an EditText
					pageController.addEditItem(-1);
				}
				else{
					View lastChild = pageController.container.getChildAt(childCount - 1);
					// A touch at or above the last child's bottom is inside the content; anything
					// lower is below all items.
					if((contentY <= lastChild.getBottom())){
						for(int i = 0; i< childCount; i++){ 
							child = pageController.container.getChildAt(i);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
							// Matches only when the touch lies in the top-margin gap just above
							// child i.
							if( ((child.getTop() - params.topMargin) < contentY) && (contentY < (child.getTop())) ){
								//Check if this first child
								//Check if child is an EditText
								//If not then open a new EditText
								//If it is set focus							
								if(i == 0){
									if (child instanceof EditText) {
										child.setFocusableInTouchMode(true);
										child.setFocusable(true);
										child.requestFocus();
									} 
									else{
										pageController.addEditItem(0);
									}
									break;
								}

								else if(child instanceof EditText){
									child.setFocusableInTouchMode(true);
									child.setFocusable(true);
									child.requestFocus();
									break;
								}
								else{
									frontChild = pageController.container.getChildAt(i-1);
									if(frontChild instanceof EditText){
										frontChild.setFocusableInTouchMode(true);
										frontChild.setFocusable(true);
										frontChild.requestFocus();
										break;
									}
									else{
										// The new edit item takes index i, so the original child
										// moves to i+1. Its margin shrinks by 55 px and the item
										// record at i+1 is kept in sync.
										pageController.addEditItem(i);
									
										params.topMargin -= 55;
										child.setLayoutParams(params);
										
										pageController.items.get(i+1).topMargin = params.topMargin;
										break;
									}										
								}
							}
						}

					}

					else{
						// Below all items, focus the last EditText or append a new one, then open
						// the keyboard on it.
						if(!(lastChild instanceof EditText)){
							pageController.addEditItem(-1);
							// Re-reads the last child so the keyboard targets the newly added
							// item.
							lastChild = pageController.container.getChildAt(pageController.container.getChildCount() - 1);
						}
						else if(lastChild instanceof EditText){
							lastChild.setFocusableInTouchMode(true);
							lastChild.setFocusable(true);
							lastChild.requestFocus();
						}
						InputMethodManager inputManager = (InputMethodManager) pageController.context.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (inputManager != null) {
							inputManager.showSoftInput(lastChild, 0);
						}	
					}
				}
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The drag bitmap is drawn after the children so it floats above them.
		super.dispatchDraw(canvas);
		
		if(active){
			if(dragBitmap!=null){
				
				if (animState == 1) {// just started animating
					animStartTime = SystemClock.uptimeMillis();
					animState = 2;
				}
				if (animState==2) {
					long ctime=SystemClock.uptimeMillis();
					long elapsed=ctime-animStartTime;
					float progress;

					// Progress is elapsed time over duration. For example, 55 ms of 110 gives 0.5;
					// at 1.0 or more the state moves to static.
					progress = (float)elapsed/(float)animDuration;
					if (progress>= 1.0f) {
						animState = 3;
					}
					progress = Math.min(progress, 1.0f);
					
					switch (animType) {
						case 1: {
							Bitmap bitmap = dragBitmap;
							canvas.save();
							// Finger position minus the grab offset minus half the enlargement
							// keeps the enlarged bitmap centred on where the view sat under the
							// finger.
							canvas.translate(getScrollX() + touchX - downOffsetX - offsetX, 
											getScrollY() + touchY  - downOffsetY - offsetY);
							canvas.drawBitmap(bitmap, 0.0f, 0.0f, dragPaint);
							canvas.restore();
							break;
						}
						default:
							break;
					}
					
				} else {
					canvas.drawBitmap(dragBitmap,
							 getScrollX() + touchX - downOffsetX - offsetX,
							 getScrollY() + touchY - downOffsetY - offsetY,
							 dragPaint);	//dragPaint 當處於cancel區時, 為產生影像色彩的變化
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows every key event while a drag is active.
		return active ? true : super.dispatchKeyEvent(event);
	}

	/**
	 * Sets the view which is dragged for insert drags and enters drag mode.
	 * 
	 * @param v
	 *            The view to drag
	 */
	final void setDragSourceView(View v) {
		dragSourceView = v;
		// The matching reset to 0 happens on ACTION_UP in onTouchEvent or onInterceptTouchEvent.
		PaperContentManager.dragMode = 1;
	}

    final void setPageController(PaperContentManager c) {
		this.pageController = c;
	}

	final void setDeleteZoneRect(RectF buttonScreenRect) {
		this.deleteZoneRect = buttonScreenRect;
	}
	
	
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			final int action = ev.getAction();

			final float x = ev.getX();
			final float y = ev.getY();
			
			switch (action) {
				// Record the starting point
				case MotionEvent.ACTION_DOWN:
					touchX = x;
					touchY = y;
					currentDropTarget = null;	
					paperTop=paper.getScrollTop();
					
					// A negative value means the touch is above the paper, which always clears the
					// image selection.
					int eventY=(int) y - paperTop;
					if(eventY >=0){
						if (!pageController.hasSelectedImage()) {
							break;
						}
						final LinearLayout container=pageController.container;
						final int  childCount=container.getChildCount();
						final int targetY=eventY+pageController.scrollView.getScrollY();
						View touchedImage=null;
						for (int index=0;index< childCount;index++) {
							View child=container.getChildAt(index);
							int childTop=child.getTop();
							int childBottom=child.getBottom();
							// The inequalities are strict, so a touch exactly on a child's edge
							// matches no child.
							if(childTop<targetY && childBottom>targetY){
								int childId=child.getId();
								touchedImage=pageController.findImageById(childId);
								break;
							}
						}
						// Keep the selection when touching the selected image
						if(touchedImage!= null && touchedImage.getId() == pageController.findSelectedImage().getId()){
							break;
						}
					}
					pageController.clearImageSelection();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (dragging) {
						dragging = false;
						//Purpose to refresh the canvas
						invalidate();
					}
					endDrag();
					PaperContentManager.dragMode = 0;
					break;
				default:
					break;
			}
			// Touches are intercepted only during an active drag, so children get normal touches
			// otherwise.
			return active;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (!active) {
				return false;
			}
			
			final int action = ev.getAction();

			final float x = ev.getX();
			final float y = ev.getY();
			
			if(velocityTracker == null)
				velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					touchX = x;
					touchY = y;
					pointerId=ev.getPointerId(0);
					// A down within 40 px of the top or bottom edge sets edgeFlag.
					if (y < 40 || y > getHeight()-40) {
						edgeFlag = 1;
					}
					else
						edgeFlag = 0;
					break;
				case MotionEvent.ACTION_UP:
					this.touchY=y;
					if (dragging) {
						//Purpose to refresh the canvas
						invalidate();
						// Removal runs before endDrag, which then restores focus on the same view.
						if (overDeleteZone) {
							pageController.removeItem(dragView, dragType, draggingDown);
						}
						dragging = false;
					}
					endDrag();
					overScrollBottom = false;
					
					PaperContentManager.dragMode = 0;
					break;
				case MotionEvent.ACTION_MOVE: {
					int x0 = this.getScrollX() ;
					int y0 = this.getScrollY();
					float paddingX = this.downOffsetX;
					float paddingY = this.downOffsetY;
					int bitPaddingX = this.offsetX;
					int bitPaddingY = this.offsetY;
					// The old position must be computed from touchX/touchY before they are updated
					// below, or the dirty rect would miss the old bitmap.
					int oldLeft = (int) (x0 + touchX - paddingX - bitPaddingX);
					int oldTop = (int) (y0 + touchY - paddingY - bitPaddingY);
					Bitmap b = dragBitmap;
					int bw = b.getWidth(); 
					int bh = b.getHeight(); 
					// The dirty area covers the old and the new position of the bitmap
					final Rect r = dirtyRect;
					// The 1-pixel margin on each side covers the truncation from the float-to-int
					// casts.
					r.set(oldLeft - 1, oldTop - 1, oldLeft + bw + 1, oldTop + bh + 1);
					
					final int newLeft = (int) (x0 + x - paddingX - bitPaddingX);
					final int newTop = (int) (y0 + y - paddingY - bitPaddingY);
					r.union(newLeft - 1, newTop - 1, newLeft + bw + 1, newTop + bh + 1);
					
					final int[] coordinates = tempLocation;
					int eventY = (int) y;
					final DropTarget dropTarget = findDropTarget(this,
							(int) x, eventY, coordinates);
					
					if (dropTarget != null) {
						// onDragLeave/onDragEnter fire only when the target changes; staying on
						// the same target produces no calls.
						if (currentDropTarget != dropTarget) {
							if (currentDropTarget != null) {
								currentDropTarget.onDragLeave();
							}
							dropTarget.onDragEnter();
						}
					} else {
						if (currentDropTarget != null) {
							currentDropTarget.onDragLeave();
						}
					} 
					
					invalidate(r);
					currentDropTarget = dropTarget;	
					
					// Set only on the move which enters the delete zone
					boolean enteredDeleteZone = false;
					// Only move drags test the delete zone. Raw coordinates are used because the
					// rect comes from getLocationOnScreen.
					if(deleteZoneRect != null && dragType == PaperUtils.DRAG_TYPE_MOVE){
						boolean nowOverDeleteZone = deleteZoneRect.contains(ev.getRawX(),
								ev.getRawY());
						
						if (!overDeleteZone && nowOverDeleteZone) {
							dragPaint = dragColorPaint;
							overDeleteZone = true;
							enteredDeleteZone = true;
							listener.highlight();
						} else if (overDeleteZone && !nowOverDeleteZone) {
							dragPaint = null;
							overDeleteZone = false;
							listener.resetHighlight();
						}
						
					}
					
					if(dragType == PaperUtils.DRAG_TYPE_INSERT){
						if(y < paperTop){
							overScrollBottom = false;
						}
						else{
							overScrollBottom = true;
						}
					}
					
					// Scroll the paper when the drag reaches its top or bottom
					boolean autoScrolling;
					// The move that enters the delete zone never starts a scroll. Scrolling up
					// begins when the bitmap top is within 40 px of the paper top. For example,
					// y=150, downOffsetY=20, offsetY=6, paperTop=100 gives 124 <= 140.
					if ((!enteredDeleteZone) && 
							(y - this.downOffsetY - offsetY <= paperTop + 40) 
							&& !pageController.isAtTop()) {
						pageController.scheduleScroll(PaperUtils.SCROLL_UP);
						scrollDirection = PaperUtils.DIRECTION_UP;
						autoScrolling = true;
					} 					
					else if((!enteredDeleteZone) 
							&& (dragBottomGap + y + offsetY > getHeight() - 40)
							&& !pageController.isAtBottom()) {
						pageController.scheduleScroll(PaperUtils.SCROLL_DOWN);
						scrollDirection = PaperUtils.DIRECTION_DOWN;
						autoScrolling = true;
					} 
					else {
						pageController.scheduleScroll(PaperUtils.SCROLL_STOP);
						autoScrolling = false;
					}
					
					int dropY;
					// The finger's Y in content coordinates; above the paper it is clamped to the
					// scroll offset.
					if(y < paperTop ) {
						dropY = pageController.scrollView.getScrollY();
					}
					else {
						dropY = eventY - paperTop + pageController.scrollView.getScrollY();
					}

					touchX = x;
					touchY = y;
					
					if (y > 0) {
						draggingDown = true;
						int viewTop = this.dragView.getTop();
						int viewBottom = this.dragView.getTop() + this.dragView.getHeight();
						if(dragType == PaperUtils.DRAG_TYPE_MOVE){
							if (!autoScrolling){
								// While not scrolling, the direction comes from comparing the
								// view's edges with the bitmap's edges. Otherwise the scroll
								// direction is kept.
								if(viewTop > (int)(dropY - this.downOffsetY - this.offsetY)){
									scrollDirection = PaperUtils.DIRECTION_UP;
								}
								else if(viewBottom < (int) (dropY + this.dragBottomGap + this.offsetY)){
									scrollDirection = PaperUtils.DIRECTION_DOWN;
								}
							}
							if(scrollDirection == PaperUtils.DIRECTION_UP){
								// Up uses the bitmap top plus 12 px, clamped to 1 if negative.
								// Down uses the bitmap bottom minus 12 px.
								dropY = (int)(dropY - this.downOffsetY - this.offsetY + 12.0f);
								if(dropY < 0){
									dropY = 1;
								}
							}
							else if(scrollDirection == PaperUtils.DIRECTION_DOWN){
								dropY = (int)(dropY + this.dragBottomGap + this.offsetY - 12.0f);
							}
						}
						else if(dragType == PaperUtils.DRAG_TYPE_INSERT){
                            // Insert drags above the paper top skip handleDrop.
                            if(!overScrollBottom){
                            	break;
                            }
                            int viewCenter = dragView.getTop() + dragView.getHeight() / 2;
                            dropY = (int) y - paperTop + pageController.scrollView.getScrollY();
                            // If the view centre equals the finger position, the previous
                            // direction is kept.
                            if(viewCenter > dropY){
                            	scrollDirection = PaperUtils.DIRECTION_UP;
                            }
                            else if(viewCenter < dropY){
                            	scrollDirection = PaperUtils.DIRECTION_DOWN;
                            }
                        }
						pageController.handleDrop(dragView, dropY, scrollDirection, dragType);
						break;
					}
					draggingDown = false;
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					endDrag();
					break;
				default:
					break;
			}
			
			// Consumes every event while a drag is active.
			return true;
		}
	

	/**
	 * Starts drag of the view, where actual bitmap will move around.
	 * 
	 * @param view
	 *            The view of the current reference of dragging with
	 * @param type
	 *            Which type of drag is.
	 */
	public final void startDrag(View view, final int type) {
		this.dragType = type;
		
		paperTop=paper.getScrollTop();
		pageController.updateContentBottom();
		
		if(inputManager == null){
			inputManager = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		}

		inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
		
		if (listener != null){
			// The delete zone is shown before the bitmap exists.
			listener.show(type);
		}
		
		final Rect viewRect = this.tempRect;
		// Maps the view's origin into this layout's coordinates. touchX/touchY must come from the
		// down event that started this drag.
		viewRect.set(view.getScrollX(), view.getScrollY(), 0, 0);
		offsetDescendantRectToMyCoords(view, viewRect);
		this.downOffsetX = touchX - viewRect.left;
		
        this.downOffsetY = touchY - viewRect.top;
        
        // The distance from the grab point to the view's bottom edge.
        dragBottomGap=view.getHeight()-this.downOffsetY;
        
		View v=view;
		
		v.setFocusableInTouchMode(true);
		v.setFocusable(true);
		v.requestFocus();

		v.setPressed(false);
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		final int color = v.getDrawingCacheBackgroundColor();
		// The cache is rebuilt on a transparent background. An old cache with another colour is
		// destroyed first.
		v.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			v.destroyDrawingCache();
		}
		
		v.buildDrawingCache();
		Bitmap b = v.getDrawingCache();

		if (b != null) {	
			int originWidth=b.getWidth();
			int originHeight=b.getHeight();

			Matrix matrix = new Matrix();

			// Enlarge the bitmap by 24 pixels in width
			float realWidth=v.getWidth();
			// For example, width 200 gives a scale of 224/200 = 1.12. A 100-px height becomes 112,
			// so offsetX is 12 and offsetY is 6.
			float totalScale=(24.0f+realWidth)/realWidth;
            matrix.setScale(totalScale,totalScale); 
            scale = 1.0f;
			invScale = 1.0f/totalScale;
			animDuration = 110;
			animState = 1;
			animType = 1;
            
			try {
				dragBitmap = Bitmap.createBitmap(b, 0, 0, originWidth, originHeight, matrix, true);
			} catch (OutOfMemoryError error) {
				// On OutOfMemoryError, active stays false and touches pass through as if no drag
				// had started, so the view's cache settings and the delete zone are put back here.
				v.destroyDrawingCache();
				v.setWillNotCacheDrawing(willNotCache);
				v.setDrawingCacheBackgroundColor(color);
				if (listener != null) listener.hide();
				return;
			}
			v.destroyDrawingCache();
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
			offsetX = (dragBitmap.getWidth() - originWidth) / 2;
			offsetY = (dragBitmap.getHeight() - originHeight) / 2;	
			
			if (type == PaperUtils.DRAG_TYPE_MOVE){
				// Hides the original so only the floating bitmap is seen.
				v.setVisibility(View.INVISIBLE);
			}

			dragPaint = null;
			active = true;
			dragging = true;
			
			if (this.dragType == PaperUtils.DRAG_TYPE_INSERT){
				// Insert drags track dragSourceView rather than the view whose bitmap is drawn.
				this.dragView = this.dragSourceView;
				overScrollBottom = false;
			}
			else{
				this.dragView = v;
			}
			
			dragSession = null;
			dragData = null;
			
			overDeleteZone = false;
			invalidate();
			int tempPaddingY= (int) this.touchY-this.dragView.getTop();
			this.touchSlopOffset=tempPaddingY+pageController.scrollView.getScrollY();
			touchSlop=ViewConfiguration.get(pageController.context).getScaledTouchSlop();
		} else {
			// No drawing cache: no drag starts, as on OutOfMemoryError above.
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
			if (listener != null) listener.hide();
		}
	}
	
	/**
	 * Hold the instance of the paper which is dragged on.
	 * 
	 * @param p
	 *            the paper
	 */
	final void setPaper(MediaPaper p) {
		this.paper = p;
	}

	/**
	 * Setup the listener for the drag.
	 * 
	 * @param listener
	 */
	public final void setListener(DragListener listener) {
		this.listener = listener;
	}
}
