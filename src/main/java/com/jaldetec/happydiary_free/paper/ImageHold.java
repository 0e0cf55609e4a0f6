/*
 * Hosts an image inside an inflated layout that also holds a stretch bar with five handle views
 * and a rotate button. All five handles share one touch listener, and the rotate button gets a
 * click listener; both listeners are given this holder. The holder keeps the bitmap, its rotation
 * and its crop offsets. Hiding the stretch bar passes the bitmap and offsets to the BitmapListener
 * when rotation is not 0.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaldetec.happydiary_free.R;

public class ImageHold extends FrameLayout {
	
	View baseLayout = null;

	ImageView imageContent = null;

	private View stretchBar = null;

	private View centerLeftButton = null;
	private View centerRightButton = null;

	private View bottomLeftButton = null;
	private View bottomCenterButton = null;
	private View bottomRightButton = null;

	private View rotateButton = null;

	int lastRawX = 0;
	int lastRawY = 0;

	private boolean stretchVisible = true;

	int rotation = 0;

	Bitmap image = null;

	int cropX = 0;
	int cropY = 0;

	private LayoutInflater inflater;


	/**
	 * Field initializers run before the constructor body, so both listeners exist by the time the
	 * constructor attaches them.
	 */
	private OnClickListener clickListener = new ImageClickListener(this);
	private OnTouchListener touchListener = new ImageTouchListener(this);

	ImageHoldListener holdListener = null;

	private BitmapListener callback = null;


	public ImageHold(Context context) {
		this(context, null);
	}

	public ImageHold(Context context, AttributeSet attrs) {
		
		this(context, attrs, 0);
	}

	/**
	 * Inflating into this view first lets each findViewById below find its view inside the holder;
	 * a layout without one of the handle ids would make its setOnTouchListener call throw a
	 * NullPointerException.
	 */
	public ImageHold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflater = LayoutInflater.from(context);

		inflater.inflate(R.layout.imagehold, this);

		baseLayout = findViewById(R.id.base_layout);

		imageContent = (ImageView) findViewById(R.id.image_content);

		stretchBar = findViewById(R.id.stretch_bar);

		
		centerLeftButton = findViewById(R.id.center_left_btn);
		centerRightButton = findViewById(R.id.center_right_btn);

		bottomLeftButton = findViewById(R.id.bottom_left_btn);
		bottomCenterButton = findViewById(R.id.bottom_center_btn);
		bottomRightButton = findViewById(R.id.bottom_right_btn);

		rotateButton = findViewById(R.id.rotate_btn);

		centerLeftButton.setOnTouchListener(touchListener);
		centerRightButton.setOnTouchListener(touchListener);

		bottomLeftButton.setOnTouchListener(touchListener);
		bottomCenterButton.setOnTouchListener(touchListener);
		bottomRightButton.setOnTouchListener(touchListener);

		rotateButton.setOnClickListener(clickListener);

		// Rotation is still 0 here, so this first hide never fires the callback.
		setStretchVisible(false);
	}

	public final View getBaseLayout() {
		return baseLayout;
	}

	public final void setImage(Bitmap bitmap) {
		image = bitmap;
		// showEmptyPhoto later changes only the displayed picture, so getImage and the callback
		// still return this bitmap.
		imageContent.setImageBitmap(bitmap);
	}



	public final void setHoldListener(ImageHoldListener listener) {

		holdListener = listener;
	}

	public final void setCallback(BitmapListener listener) {
		callback = listener;
	}

	public final void setStretchVisible(boolean visible) {
		if (visible) {
			stretchBar.setVisibility(View.VISIBLE);
			stretchVisible = true;
		} else {
			// Report the rotated image when the stretch bar is hidden
			if (rotation != 0 && callback != null && image != null) {
				
				// This runs on every hide while rotation is not 0, so repeated hides report the
				// same bitmap again. It is skipped when no callback or image is set.
				callback.onBitmapCaptured(image, cropX, cropY);
			}
			stretchBar.setVisibility(View.GONE);
			stretchVisible = false;
		}
	}

	public final void showEmptyPhoto() {
		imageContent.setImageResource(R.drawable.photo_icon);
	}

	public final Bitmap getImage() {
		return image;
	}

	public final boolean isStretchVisible() {
		return stretchVisible;
	}
}
