package com.jaldetec.happydiary_free.paper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.jaldetec.happydiary_free.R;

/**
 * Zone shown while an item is dragged; dropping the item on it deletes the item.
 */
public class DeleteZone extends ImageView implements DragListener, DropTarget{
	
	private DragLayer dragLayer;
	
	private int direction;
	private int mode;
	
	/**
	 * Static, so the flag is shared by every DeleteZone. show sets it true and hide sets it false.
	 */
	static  boolean dragging = false;
	
	private boolean shown;

	// Reused to avoid allocating a new array for each drag.
	private final int[] screenLocation = new int[2];
	private final RectF screenRect = new RectF();
	private TransitionDrawable transition;
	
	private AnimationSet showAnimation;
	private AnimationSet hideAnimation;


	public DeleteZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.DeleteZone, defStyle, 0);
		// Reads index 0 of the styled attributes, defaulting to 1. The context-only constructor
		// skips this, so direction stays 0 and the zone uses the sideways animations.
		direction = array.getInt(R.styleable.DeleteZone_direction, 1);
		array.recycle();
	}

	public DeleteZone(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeleteZone(Context context) {
		super(context);
	}

	@Override
	public final void onDragEnter() {
		// The drag layer calls highlight on the same move, which flips the background; flipping it
		// here too would cancel that out.
	}

	@Override
	public final void onDragLeave() {
	}

	@Override
	public final void highlight() {
		transition.reverseTransition(250);
	}

	@Override
	public final void resetHighlight() {
		transition.reverseTransition(250);
	}
	
	/**
	 * Shows the zone for a drag of the given type and tells the drag layer
	 * where the zone is on the screen.
	 * 
	 * @param mode
	 *            The type of the drag
	 */
	@Override
	public final void show(int mode){
		shown=true;
		this.mode=mode;
		
		// Both animations are built once, on the first show, and then reused. Changing direction
		// later has no effect on them.
		if(showAnimation==null){
			showAnimation=new MatrixAnimationSet();
			showAnimation.setInterpolator(new AccelerateInterpolator());
			showAnimation.addAnimation(new AlphaAnimation(0f, 1f));
			// Direction 1 slides the zone up from one own-height below its place. Any other value
			// slides it in from one own-width to the right.
			if(direction==1){
				showAnimation.addAnimation(new TranslateAnimation(
										Animation.ABSOLUTE, 0,
										Animation.ABSOLUTE, 0,
										Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f));
			}
			else{
				showAnimation.addAnimation(new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0));
			}
			showAnimation.setDuration(200);
		}
		
		if(hideAnimation==null){
			hideAnimation=new MatrixAnimationSet();
			hideAnimation.setInterpolator(new AccelerateInterpolator());
			hideAnimation.addAnimation(new AlphaAnimation(1f, 0f));
			if(direction==1){
				hideAnimation.addAnimation(new ScaledTranslateAnimation(0, 0, 0f, 1, 1, 1.0f));
			}
			else{
				hideAnimation.addAnimation(new ScaledTranslateAnimation(1, 1, 1.0f, 0, 0, 0f));
			}
			hideAnimation.setDuration(200);
		}
		
		// Recomputed on every show so the rect matches the current layout. DragLayer tests raw
		// screen touch coordinates against it.
		getLocationOnScreen(screenLocation);
		// w/h is the same for getRight() and getWidth()
		screenRect.set(screenLocation[0], screenLocation[1], screenLocation[0]
				+ getRight() - getLeft(), screenLocation[1] + getBottom()
				- getTop());
		
		// Tell the drag layer where the delete zone is
		dragLayer.setDeleteZoneRect(screenRect);
		
		if(this.mode==PaperUtils.DRAG_TYPE_MOVE){	
			// Puts the background back on its first layer, so the flips from the drag callbacks
			// start from a known state.
			transition.resetTransition();
			this.startAnimation(showAnimation);
			this.setVisibility(View.VISIBLE);
		}
		
		dragging=true;
	}
	

	@Override
	public final void hide(){
		// The shown guard makes repeated hides harmless. The static dragging flag is cleared
		// either way.
		if(shown){
			shown=false;
			// A null rect makes DragLayer skip the delete-zone test.
			dragLayer.setDeleteZoneRect(null);
			if(this.mode==PaperUtils.DRAG_TYPE_MOVE){
				this.startAnimation(hideAnimation);
				this.setVisibility(View.INVISIBLE);
			}
		}
		dragging=false;
	}

	
	/**
	 * Set drag layer to set the view's delete zone
	 * 
	 * @param dragLayer
	 *            Drag layer to set delete button
	 */
	final void setDragLayer(DragLayer dragLayer) {
		this.dragLayer = dragLayer;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// transition is only assigned here. The zone must be inflated from XML with a
		// TransitionDrawable background before any drag callback runs.
		transition = (TransitionDrawable) this.getBackground();
	}
}
