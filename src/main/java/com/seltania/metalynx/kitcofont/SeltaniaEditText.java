/*
 * An EditText that, on every construction path, reads the bold and italic flags of the typeface
 * set up by super and then installs the corresponding Seltania face supplied by Utils.
 */
package com.seltania.metalynx.kitcofont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.seltania.metalynx.utils.Utils;

/**
 * This implementation detect the specification for used typeface and apply the typeface needed 
 * */
public class SeltaniaEditText extends EditText {

	public SeltaniaEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applySeltaniaFont(context);
	}

	public SeltaniaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySeltaniaFont(context);
	}

	public SeltaniaEditText(Context context) {
		super(context);
		applySeltaniaFont(context);
	};

	private void applySeltaniaFont(Context context) {
		boolean bold = false;
		boolean italic = false;
		// No typeface from super means both flags stay false and the normal face is applied.
		if(getTypeface() != null) {
			bold = getTypeface().isBold();
			italic = getTypeface().isItalic();
		}
		
		if (!isInEditMode()) {
			// Bold is checked before italic, so bold-italic input text gets the bold face. In edit
			// mode the original typeface is kept.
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
