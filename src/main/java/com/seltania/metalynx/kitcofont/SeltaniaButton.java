/*
 * A Button that replaces its typeface right after construction with one of the Seltania faces from
 * Utils, keeping only the bold or italic flag of the face the super constructor set up from XML or
 * style.
 */
package com.seltania.metalynx.kitcofont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.seltania.metalynx.utils.Utils;

/**
 * This implementation detect the specification for used typeface and apply the typeface needed 
 * */
public class SeltaniaButton extends Button {

	public SeltaniaButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applySeltaniaFont(context);
	}

	public SeltaniaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySeltaniaFont(context);
	}

	public SeltaniaButton(Context context) {
		super(context);
		applySeltaniaFont(context);
	};

	private void applySeltaniaFont(Context context) {
		boolean bold = false;
		boolean italic = false;
		// The super constructor may leave no typeface, and then the normal Seltania face is used.
		if(getTypeface() != null) {
			bold = getTypeface().isBold();
			italic = getTypeface().isItalic();
		}
		
		if (!isInEditMode()) {
			// Bold is checked first, so a bold-italic style gets the bold face only. In the layout
			// editor (edit mode) the existing face is left unchanged.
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
