/*
 * A CheckedTextView that, once its XML attributes are applied by super, keeps only whether its
 * typeface was bold or italic and then switches to the matching Seltania face from Utils.
 * CommonCalculatorActivity inflates it in its drop-down rows.
 */
package com.seltania.metalynx.kitcofont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.seltania.metalynx.utils.Utils;

/**
 * This implementation detect the specification for used typeface and apply the typeface needed 
 * */
public class SeltaniaCheckedTextView extends CheckedTextView {

	public SeltaniaCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applySeltaniaFont(context);
	}

	public SeltaniaCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySeltaniaFont(context);
	}

	public SeltaniaCheckedTextView(Context context) {
		super(context);
		applySeltaniaFont(context);
	};

	private void applySeltaniaFont(Context context) {
		boolean bold = false;
		boolean italic = false;
		// Without a typeface both flags stay false, so the normal face is chosen.
		if(getTypeface() != null) {
			bold = getTypeface().isBold();
			italic = getTypeface().isItalic();
		}
		
		if (!isInEditMode()) {
			// Because bold is tested before italic, bold-italic text ends up bold only. Edit mode
			// skips the swap entirely.
			if (bold) {
				setTypeface(Utils.getSeltaniaFontBold(context));
			} else if (italic) {
				setTypeface(Utils.getSeltaniaFontItalic(context));
			} else {
				setTypeface(Utils.getSeltaniaFontNormal(context));
			}
		} 
	}
}
