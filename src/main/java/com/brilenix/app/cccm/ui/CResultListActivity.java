/*
 * A list screen that only runs the base ListActivity setup.
 */
package com.brilenix.app.cccm.ui;

import android.app.ListActivity;
import android.os.Bundle;

public class CResultListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
