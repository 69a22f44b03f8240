// Stand-in for the Adobe AIR runtime's FREContext. getActivity() gives the activity that AIR runs
// the app in (AppEntry); dispatchStatusEventAsync prints the event and keeps it in events, where
// the AIR side (the example and the tests) reads it.
package com.adobe.fre;

import android.app.Activity;

import com.seltevel.ane.AirSelteVel.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

	/** Every status event dispatched, as "code level". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return AppEntry.current;
	}

	public void dispatchStatusEventAsync(String _code, String _level) {
		System.out.println("StatusEvent " + _code + " " + _level);
		events.add(_code + " " + _level);
	}
}
