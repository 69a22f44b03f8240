/*
 * Hands the calling context's activity to TutoAds.Init and returns null to AIR; nothing is caught
 * here.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;

public class InitAdolfFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		TutoAds.Init(_context.getActivity());
		return null;
	}
}
