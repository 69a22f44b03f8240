/*
 * Parses the first argument as a JSON object string, which the tests fill with the loaded ad's id,
 * and passes it to TutoAds.PanelCompleted. Parse errors are only logged.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import org.json.JSONObject;

public class PanelCompletedFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			TutoAds.PanelCompleted(new JSONObject(_args[0].getAsString()));
		} catch (Exception e) {
			Logger.d("AirSelteVel", "PanelCompletedFunction:Exception " + e);
		}
		return null;
	}
}
