/*
 * Stand-in for the HoloEverywhere library, which no package registry serves: only the members
 * that this app calls, handing on to the framework's own classes.
 */
package org.holoeverywhere.app;

import android.app.FragmentManager;

public class Activity extends android.app.Activity {
	public FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}
}
