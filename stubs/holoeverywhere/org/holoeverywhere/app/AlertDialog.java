/*
 * Stand-in for the HoloEverywhere library, which no package registry serves: only the members
 * that this app calls, handing on to the framework's own classes.
 */
package org.holoeverywhere.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends android.app.AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
