/*
 * Reads the first argument as an int and passes it to TutoAds.setRewardedVideoCacheLimit. A
 * missing or non-int argument is caught and only logged, and the function always returns null.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class RewardedVideoCacheLimitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			TutoAds.setRewardedVideoCacheLimit(_args[0].getAsInt());
		} catch (Exception e) {
			Logger.d("AirSelteVel", "RewardedVideoCacheLimitFunction:Exception " + e);
		}
		return null;
	}
}
