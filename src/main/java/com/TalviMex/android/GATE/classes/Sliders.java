/*
 * Hosts SliderViewsFragment. When entered without back enabled, it records the entry time under
 * "entered_date".
 */
package com.TalviMex.android.GATE.classes;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.fragments.SliderViewsFragment;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.Date;

public class Sliders extends FragmentActivity {
	/**
	 * Static, so the value from an earlier launch carries over when the extra is missing.
	 */
	static public boolean backEnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("enable_back")) {
			backEnable = getIntent().getExtras().getBoolean("enable_back");
		}
		setContentView(R.layout.sliders_activity);
		// On recreation the FragmentManager restores the fragment, so it is added only on a fresh
		// start to avoid a duplicate.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.container, SliderViewsFragment.instance()).commit();
		}
		// Launches from Settings pass true and do not record an entry time.
		if (!backEnable) {
			SharedPrefManager.setLongPrefVal(Sliders.this, "entered_date", new Date().getTime());
		}
	}

}
