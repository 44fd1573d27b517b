/*
 * Stand-in for the HoloEverywhere library, which no package registry serves: only the members
 * that this app calls, handing on to the framework's own classes.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {
	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
