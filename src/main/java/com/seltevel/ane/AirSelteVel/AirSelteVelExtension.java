package com.seltevel.ane.AirSelteVel;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.seltevel.ane.AirSelteVel.utils.Logger;

/**
 * The class that AIR loads: it creates the extension context, which the native functions and the
 * status events go through.
 */
public class AirSelteVelExtension implements FREExtension {

	public static FREContext context;

	@Override
	public void initialize() {
		Logger.d("AirSelteVel", "AirSelteVelExtension:initialize");
	}

	@Override
	public FREContext createContext(String _context_type) {
		context = new AirSelteVelExtensionContext();
		return context;
	}

	@Override
	public void dispose() {
		context = null;
	}
}
