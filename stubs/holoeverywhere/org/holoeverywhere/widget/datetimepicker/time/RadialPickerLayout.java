/*
 * Stand-in for the HoloEverywhere library, which no package registry serves: only the members
 * that this app calls, handing on to the framework's own classes.
 */
package org.holoeverywhere.widget.datetimepicker.time;

import android.content.Context;
import android.widget.TimePicker;

/** The picker view that TimePickerDialog shows. */
public class RadialPickerLayout extends TimePicker {
	public RadialPickerLayout(Context context) {
		super(context);
	}
}
