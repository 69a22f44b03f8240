/*
 * Builds a JSON array of the ids of the app's showing notifications and returns it to AIR as a
 * string, for example "[1,3]". When an exception is thrown, it logs it and returns null.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import org.json.JSONArray;

/** The ids of the app's notifications showing now, as a JSON array. */
public class GetActiveNotificationListFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			NotificationManager _manager = (NotificationManager) _context.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			JSONArray _ids = new JSONArray();
			for (StatusBarNotification _notification : _manager.getActiveNotifications()) {
				// Only ids are kept, so two notifications that share an id but have different tags
				// appear as duplicate entries.
				_ids.put(_notification.getId());
			}
			return FREObject.newObject(_ids.toString());
		} catch (Exception e) {
			Logger.d("AirSelteVel", "GetActiveNotificationListFunction:Exception " + e);
		}
		return null;
	}
}
