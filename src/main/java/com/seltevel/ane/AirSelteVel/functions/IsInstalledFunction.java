/*
 * Answers AIR with a boolean telling whether the package named by the first argument is installed.
 * If getPackageInfo succeeds the answer is true, and if it throws NameNotFoundException the answer
 * is false.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.content.pm.PackageManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class IsInstalledFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			boolean _installed = true;
			try {
				_context.getActivity().getPackageManager().getPackageInfo(_args[0].getAsString(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				_installed = false;
			}
			return FREObject.newObject(_installed);
		} catch (Exception e) {
			Logger.d("AirSelteVel", "IsInstalledFunction:Exception " + e);
		}
		return null;
	}
}
