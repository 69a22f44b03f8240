/*
 * Checks the extension's context and device functions through AirSide's call helper. IsSupported
 * and the advertising-id status event come first. IsInstalled and the publisher app list read
 * packages registered in Robolectric's package manager by install(), so those packages must be
 * added before the calls that look them up. ShareImage is checked through the chooser intent that
 * the activity is asked to start.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.junit.Test;

/** The start and the device calls. */
public class ExtensionTest extends AirSide {

	@Test
	public void contextAnswersByKeyAndEventsReachAir() throws Exception {
		assertTrue(call("IsSupported").getAsBool());

		// RequestIDFA is expected to answer later with a status event rather than a return value:
		// code IDFA_VALUE and the secure ANDROID_ID set here as its level, giving "IDFA_VALUE
		// a1b2c3".
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		call("RequestIDFA");
		assertEquals("IDFA_VALUE a1b2c3", awaitEvent("IDFA_VALUE"));
	}

	@Test
	public void isInstalledAndPublisherApps() throws Exception {
		install("com.seltevel.puzzle", "2.1");
		install("com.other.game", "3.0");

		assertTrue(call("IsInstalled", "com.other.game").getAsBool());
		assertFalse(call("IsInstalled", "com.missing.game").getAsBool());

		// GetAllTutoApps returns a JSON array of objects with packageName and version. Putting
		// them in a TreeMap sorts them by package, so the comparison below does not depend on the
		// order of the list.
		JSONArray _apps = new JSONArray(call("GetAllTutoApps").getAsString());
		Map<String, String> _versions = new TreeMap<>();
		for (int i = 0; i < _apps.length(); i++) {
			_versions.put(_apps.getJSONObject(i).getString("packageName"), _apps.getJSONObject(i).getString("version"));
		}
		// The expected map holds the test's own package at 1.0.0 and com.seltevel.puzzle, but not
		// com.other.game, so the list must leave out that installed package.
		assertEquals("{com.seltevel.ane.AirSelteVel=1.0.0, com.seltevel.puzzle=2.1}", _versions.toString());
	}

	@Test
	public void shareImageStartsChooserWithReadableImage() throws Exception {
		File _image = new File(activity.getFilesDir(), "shot.png");
		Files.write(_image.toPath(), new byte[] { 1, 2, 3 });

		call("ShareImage", _image.getPath(), "My score");

		Intent _chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, _chooser.getAction());
		Intent _send = _chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, _send.getAction());
		assertEquals("My score", _send.getStringExtra(Intent.EXTRA_TEXT));
		// The image has to arrive as a content: URI whose stream yields the same three bytes
		// written above, not as a plain file path.
		Uri _uri = _send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", _uri.getScheme());
		try (InputStream _in = activity.getContentResolver().openInputStream(_uri)) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, _in.readAllBytes());
		}
	}

	/**
	 * Registers a package with version name in Robolectric's shadow package manager, which is
	 * where IsInstalled and GetAllTutoApps are expected to find it.
	 */
	private void install(String _package, String _version) {
		PackageInfo _info = new PackageInfo();
		_info.packageName = _package;
		_info.versionName = _version;
		_info.applicationInfo = new ApplicationInfo();
		_info.applicationInfo.packageName = _package;
		shadowOf(activity.getPackageManager()).installPackage(_info);
	}
}
