// Stand-in for the entry activity that Adobe AIR generates in the app's package and runs the app
// in. It keeps the running instance, which FREContext.getActivity() returns.
package com.seltevel.ane.AirSelteVel;

import android.app.Activity;
import android.os.Bundle;

public class AppEntry extends Activity {

	public static Activity current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
	}
}
