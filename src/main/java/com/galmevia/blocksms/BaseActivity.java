/*
 * Common base activity; onCreate only defers to the holoeverywhere Activity.
 */
package com.galmevia.blocksms;

import android.os.Bundle;

import org.holoeverywhere.app.Activity;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
