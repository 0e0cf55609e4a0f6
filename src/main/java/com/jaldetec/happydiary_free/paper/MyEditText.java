/*
 * EditText that reapplies PaperUtils formatting to its whole text after a paste. When a touch ends
 * with no selection, it puts the caret at the touched character.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class MyEditText extends EditText
{
	private MovementMethod movementMethod;
	private CharSequence lastText;
	private boolean longClicked = false;
	private Context mContext;
	private boolean mEditable = true;
	
	public MyEditText(Context context)
	{
		this(context, null);
	}
	
	public MyEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		mEditable = true;
	}

	public final void formatText(CharSequence text)
	{
		PaperUtils.applyFormat(mContext, this, text);
	}

	public final void setEditable(boolean editable)
	{
		mEditable = editable;
	}

	public final boolean isEditable()
	{
		return mEditable;
	}

	@Override
	public boolean onTextContextMenuItem(int id)
	{
		boolean handled = super.onTextContextMenuItem(id);
		if (id == android.R.id.paste)
		{
			// The caret is saved before formatting and set back afterwards, because formatText
			// works on the whole text and could lose the selection.
			int caret = getSelectionStart();
			formatText(this.getText());
			this.setSelection(caret);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event)
	{
		final int action = event.getAction();
		boolean superResult = super.onTouchEvent(event);
		// Custom handling runs only with a collapsed selection, so a touch while text is selected
		// keeps the platform's behaviour.
		if (getSelectionStart() == getSelectionEnd())
		{
			if (superResult)
			{
				lastText = super.getText();
				boolean spanWasTouched = false;

				movementMethod = super.getMovementMethod();
				if (movementMethod != null)
				{
					// The cast holds because an EditText's text is an Editable, which is
					// Spannable.
					spanWasTouched = movementMethod.onTouchEvent(this, (Spannable) lastText, event);
				}

				if (lastText instanceof Editable && onCheckIsTextEditor())
				{
					if (action == MotionEvent.ACTION_UP && isFocused())
					{
						int selStart = Selection.getSelectionStart(lastText);
						int selEnd = Selection.getSelectionEnd(lastText);

						Selection.setSelection((Spannable) lastText, selStart, selEnd);
					}
				}

				// A touch the movement method consumed ends here without moving the caret.
				if (spanWasTouched)
				{
					return true;
				}
			}

			/*
			 * This part sets this EditText's cursor position on touched position
			 */
			Layout layout = getLayout();
			int line = 0;
			int offset = 0;
			switch (action)
			{
			case MotionEvent.ACTION_UP:
				int x = (int) event.getX();
				int y = (int) event.getY();
				// The padding is taken off and the scroll offset added, so a touch maps to the
				// layout's line and character.
				x += getScrollX() - getTotalPaddingLeft();
				y += getScrollY() - getTotalPaddingTop();

				// For example, a touch at y 130 with scroll 200 and top padding 10 gives y 320.
				// getLineForVertical picks the line covering that height, and
				// getOffsetForHorizontal picks the character nearest x on that line.
				line = layout.getLineForVertical(y);
				offset = layout.getOffsetForHorizontal(line, x);

				Selection.setSelection(getEditableText(), offset, offset);
				break;
			}
		}
		// The platform's result is returned even when the caret was moved here.
		return superResult;
	}

	@Override
	public boolean performLongClick()
	{
		if (super.performLongClick())
		{
			longClicked = true;
			return true;
		}
		return false;
	}
}
