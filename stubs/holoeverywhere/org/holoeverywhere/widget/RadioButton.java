/*
 * Stand-in for the HoloEverywhere library, which no package registry serves: only the members
 * that this app calls, handing on to the framework's own classes.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RadioButton extends android.widget.RadioButton {
	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
