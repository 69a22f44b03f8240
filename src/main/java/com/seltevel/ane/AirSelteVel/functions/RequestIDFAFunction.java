/*
 * Reads the device's Settings.Secure ANDROID_ID through the activity's content resolver and hands
 * it to EventDispatcher.reportIDFA. Nothing is returned to AIR and nothing is caught.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;

public class RequestIDFAFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		EventDispatcher.reportIDFA(Settings.Secure.getString(_context.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
		return null;
	}
}
