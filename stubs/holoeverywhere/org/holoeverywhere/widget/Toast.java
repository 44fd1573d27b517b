/*
 * Stand-in for the HoloEverywhere library, which no package registry serves: only the members
 * that this app calls, handing on to the framework's own classes.
 */
package org.holoeverywhere.widget;

import android.content.Context;

/** makeText is the framework's own, reached through this class. */
public class Toast extends android.widget.Toast {
	public Toast(Context context) {
		super(context);
	}
}
