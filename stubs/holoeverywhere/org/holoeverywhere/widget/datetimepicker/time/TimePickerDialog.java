/*
 * Stand-in for the HoloEverywhere library, which no package registry serves: only the members
 * that this app calls, handing on to the framework's own classes.
 */
package org.holoeverywhere.widget.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a time picker, built from the activity that shows this fragment, preset to the start
 * time; OK hands the chosen hour and minute to the listener.
 */
public class TimePickerDialog extends DialogFragment {
	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener listener;
	private int hour, minute;
	private final boolean is24HourMode;

	public TimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hour, int minute,
			boolean is24HourMode) {
		this.listener = listener;
		this.is24HourMode = is24HourMode;
		setStartTime(hour, minute);
	}

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		this.listener = listener;
	}

	public void setStartTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	public void show(FragmentManager manager) {
		show(manager, "timePicker");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
		picker.setIs24HourView(is24HourMode);
		picker.setHour(hour);
		picker.setMinute(minute);
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onTimeSet(picker, picker.getHour(), picker.getMinute());
					}
				}).create();
	}
}
