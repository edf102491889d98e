/*
 * A CheckBox whose constructors each finish by calling applySeltaniaFont, which reads the style of
 * the inflated typeface and swaps in the bold, italic or normal Seltania face from Utils.
 */
package com.seltania.metalynx.kitcofont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.seltania.metalynx.utils.Utils;

/**
 * This implementation detect the specification for used typeface and apply the typeface needed 
 * */
public class SeltaniaCheckBox extends CheckBox {

	public SeltaniaCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applySeltaniaFont(context);
	}

	public SeltaniaCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySeltaniaFont(context);
	}

	public SeltaniaCheckBox(Context context) {
		super(context);
		applySeltaniaFont(context);
	};

	private void applySeltaniaFont(Context context) {
		boolean bold = false;
		boolean italic = false;
		// A null typeface counts as neither bold nor italic, so it leads to the normal face.
		if(getTypeface() != null) {
			bold = getTypeface().isBold();
			italic = getTypeface().isItalic();
		}
		
		if (!isInEditMode()) {
			// Bold takes precedence, so a bold-italic label gets the bold face. Nothing is swapped
			// in edit mode, so design previews keep the platform face.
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
