package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.seltevel.ane.AirSelteVel.receivers.InstallReceiver;

import org.junit.Test;

public class InstallReferrerTest extends AirSide {

	private static final String TRACKED = "GET /install-tracker.example/v1/install?id=com.seltevel.ane.AirSelteVel"
			+ "&platform=android&version=1.0&app_version=1.0.0&production_app_id=100&ref=";

	/**
	 * Target of the forwarding. The framework creates this receiver, not the test, so what it got
	 * is kept in a static field for the assertion.
	 */
	public static class OtherReceiver extends BroadcastReceiver {
		static Intent received;

		@Override
		public void onReceive(Context _context, Intent _intent) {
			received = _intent;
		}
	}

	@Test
	public void referrerIsStoredTrackedAndForwarded() throws Exception {
		ComponentName _receiver = new ComponentName(activity, InstallReceiver.class);
		// The forward entry is added to Robolectric's record of InstallReceiver before
		// sendReferrer; set any later, the forwarding assertion below could not hold.
		ActivityInfo _info = activity.getPackageManager().getReceiverInfo(_receiver, PackageManager.GET_META_DATA);
		_info.metaData = new Bundle();
		_info.metaData.putString("forward", OtherReceiver.class.getName());
		shadowOf(activity.getPackageManager()).addOrUpdateReceiver(_info);

		sendReferrer("utm_source=ads&utm_medium=cpc");

		assertEquals("utm_source=ads&utm_medium=cpc", call("GetInstallReferrer").getAsString());
		assertNotNull(web.waitFor(TRACKED + "utm_source%3Dads%26utm_medium%3Dcpc", 5000));
		assertEquals("utm_source=ads&utm_medium=cpc", OtherReceiver.received.getStringExtra("referrer"));
	}

	@Test
	public void missingReferrerIsTrackedAsNull() throws Exception {
		sendReferrer(null);
		assertNotNull(web.waitFor(TRACKED + "null", 5000));
	}

	/**
	 * Addresses the broadcast to InstallReceiver by component, so no intent filter has to match. A
	 * null referrer still puts the extra key in the intent.
	 */
	private void sendReferrer(String _referrer) {
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setComponent(new ComponentName(activity, InstallReceiver.class)).putExtra("referrer", _referrer));
		idle();
	}
}
