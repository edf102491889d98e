/*
 * A RadioButton that, after super has applied its attributes, keeps only whether its typeface was
 * bold or italic and replaces the typeface with the matching Seltania face from Utils.
 */
package com.seltania.metalynx.kitcofont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.seltania.metalynx.utils.Utils;

/**
 * This implementation detect the specification for used typeface and apply the typeface needed 
 * */
public class SeltaniaRadioButton extends RadioButton {

	public SeltaniaRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applySeltaniaFont(context);
	}

	public SeltaniaRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySeltaniaFont(context);
	}

	public SeltaniaRadioButton(Context context) {
		super(context);
		applySeltaniaFont(context);
	};

	private void applySeltaniaFont(Context context) {
		boolean bold = false;
		boolean italic = false;
		// If super leaves the typeface null, both flags remain false and the normal face is used.
		if(getTypeface() != null) {
			bold = getTypeface().isBold();
			italic = getTypeface().isItalic();
		}
		
		if (!isInEditMode()) {
			// A bold-italic style resolves to the bold face because bold is tested first. The swap
			// does not run in edit mode, so previews keep the platform face.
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
