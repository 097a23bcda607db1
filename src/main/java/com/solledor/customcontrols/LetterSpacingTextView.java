package com.solledor.customcontrols;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws extra space between its letters. setLetterSpacing takes a spacing of its
 * own, not the em of TextView.setLetterSpacing: between every two characters it puts a no-break
 * space scaled to spacing / 10 of its width, so 6 gives a little more than half a space. The text
 * given to setText is kept, so the spacing applies whether it is set before or after the text.
 */
public class LetterSpacingTextView extends TextView {

	// No field initialisers: they would run after TextView's constructor has called setText and
	// wipe what it stored.
	private float _letterSpacing;
	private CharSequence _originalText;
	private BufferType _bufferType;

	public LetterSpacingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLetterSpacing(float letterSpacing) {
		_letterSpacing = letterSpacing;
		if (_originalText != null) {
			applyLetterSpacing();
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		_originalText = text;
		_bufferType = type;
		applyLetterSpacing();
	}

	private void applyLetterSpacing() {
		if (_letterSpacing <= 0 || _originalText == null || _originalText.length() < 2) {
			super.setText(_originalText, _bufferType);
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(_originalText);
		for (int i = builder.length() - 1; i > 0; i--) {
			// A surrogate pair stays together.
			if (Character.isLowSurrogate(builder.charAt(i))) {
				continue;
			}
			builder.insert(i, "\u00A0");
			builder.setSpan(new ScaleXSpan(_letterSpacing / 10f), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		super.setText(builder, _bufferType);
	}

}
