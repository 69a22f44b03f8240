/*
 * Base class of the Robolectric tests. Before each test it resets the statics of TutoAds and Data,
 * starts web over a fresh temp folder, builds AppEntry, and creates the extension context whose
 * functions call looks up by key. Tests place files with serve and serveAd, call functions, and
 * wait with await or awaitEvent, both of which keep draining the main looper so that posted work
 * runs. Status events are read from the static FREContext.events, which is cleared at setup, and
 * web is stopped after each test.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.utils.Data;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebStandIn;

/** Does AIR's part: runs the app's AppEntry, creates the extension's context and calls its functions by key. */
@RunWith(RobolectricTestRunner.class)
public abstract class AirSide {

	/**
	 * Each static field's value as first seen. The map is kept across tests, so later resets
	 * restore that first value rather than whatever a previous test left behind.
	 */
	private static final Map<Field, Object> FIRST_VALUES = new HashMap<>();

	protected File www;
	protected WebStandIn web;
	protected Activity activity;
	protected FREContext context;

	@Before
	public void startAir() throws Exception {
		// The reset runs first, so that AppEntry and the extension start from the first values as
		// in a new process.
		resetStatics(TutoAds.class, Data.class);
		startWeb();
		// setup() takes the activity through create, start and resume.
		activity = Robolectric.buildActivity(AppEntry.class).setup().get();
		FREExtension _extension = new AirSelteVelExtension();
		_extension.initialize();
		context = _extension.createContext("");
		// Events dispatched during startup are discarded, so each test sees only its own.
		FREContext.events.clear();
	}

	protected void startWeb() throws Exception {
		www = Files.createTempDirectory("www").toFile();
		web = WebStandIn.start(www);
	}

	@After
	public void stopWeb() {
		if (web != null) {
			web.stop();
		}
	}

	/** The statics as a new process has them: each test is a new start of the app. */
	private static void resetStatics(Class<?>... _classes) throws Exception {
		for (Class<?> _class : _classes) {
			for (Field _field : _class.getDeclaredFields()) {
				// Skips instance fields and any field whose type lies in an android package.
				if (!Modifier.isStatic(_field.getModifiers()) || _field.getType().getName().startsWith("android")) {
					continue;
				}
				_field.setAccessible(true);
				// ArrayList statics, final ones included, are cleared in place and keep the same
				// list object. Other non-final statics are set back to their first value, and
				// other final statics are left as they are.
				if (_field.get(null) instanceof ArrayList) {
					((ArrayList<?>) _field.get(null)).clear();
				} else if (!Modifier.isFinal(_field.getModifiers())) {
					// The first value is recorded only once, at the first reset that meets the
					// field, and is then reused for every later test.
					if (!FIRST_VALUES.containsKey(_field)) {
						FIRST_VALUES.put(_field, _field.get(null));
					}
					_field.set(null, FIRST_VALUES.get(_field));
				}
			}
		}
	}

	/**
	 * Integers and Booleans are wrapped as such, and anything else is cast to String, so another
	 * type throws ClassCastException. The function is looked up by key, and an unknown key throws
	 * NullPointerException. After the call, the main looper is idled so that work the function
	 * posted has run before the method returns.
	 */
	protected FREObject call(String _key, Object... _args) throws Exception {
		FREObject[] _objects = new FREObject[_args.length];
		for (int i = 0; i < _args.length; i++) {
			_objects[i] = _args[i] instanceof Integer ? FREObject.newObject((Integer) _args[i])
					: _args[i] instanceof Boolean ? FREObject.newObject((Boolean) _args[i]) : FREObject.newObject((String) _args[i]);
		}
		FREObject _result = context.getFunctions().get(_key).call(context, _objects);
		idle();
		return _result;
	}

	protected File serve(String _path, byte[] _content) throws Exception {
		File _file = new File(www, _path);
		// mkdirs lets nested paths such as ads.example/v1/load/panel be served.
		_file.getParentFile().mkdirs();
		Files.write(_file.toPath(), _content);
		return _file;
	}

	/** A VAST document of the ad server for that ad type, with a tracking link for each event. */
	protected static String vast(String _type) {
		// One Tracking element per event, each pointing at events.example/<type>/<event>. This is
		// why tests can wait for those GET paths.
		String _tracking = "";
		for (String _event : new String[] { "ad_loaded", "base_ad_impression", "base_ad_click", "base_ad_error", "start",
				"firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "mute", "fullscreen" }) {
			_tracking += "<Tracking event=\"" + _event + "\">https://events.example/" + _type + "/" + _event + "</Tracking>";
		}
		// Ad id 12 and Creative id 34 are the values the capping test expects. The media file
		// <type>.bin and the image <type>.png match what serveAd writes.
		return "<VAST version=\"3.0\"><Ad id=\"12\"><InLine><Creatives><Creative id=\"34\"><Linear>"
				+ "<Duration>00:00:20</Duration><TrackingEvents>" + _tracking + "</TrackingEvents><VideoClicks>"
				+ "<ClickThrough>market://details?id=com.seltevel.puzzle</ClickThrough>"
				+ "<ClickThroughAlternative>https://store.example/puzzle</ClickThroughAlternative></VideoClicks>"
				+ "<MediaFiles><MediaFile>https://cdn.example/" + _type + ".bin</MediaFile></MediaFiles></Linear></Creative>"
				+ "<Creative><CompanionAds><Companion><StaticResource>https://cdn.example/" + _type + ".png</StaticResource>"
				+ "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
	}

	/** Serves that VAST for the ad type, with its image and its media file. */
	protected void serveAd(String _type, String _vast) throws Exception {
		serve("ads.example/v1/load/" + _type, _vast.getBytes("UTF-8"));
		// A real PNG from the app's resources serves as the image, and the media file is a short
		// HTML string.
		serve("cdn.example/" + _type + ".png", Files.readAllBytes(new File("src/main/res/drawable/default_small_icon.png").toPath()));
		serve("cdn.example/" + _type + ".bin", "<html>ad</html>".getBytes("UTF-8"));
	}

	/** Installs an app that opens that intent. */
	protected void resolvable(Intent _intent) {
		// Makes the package manager resolve that intent to an activity in the package com.viewer.
		ResolveInfo _app = new ResolveInfo();
		_app.activityInfo = new ActivityInfo();
		_app.activityInfo.packageName = "com.viewer";
		_app.activityInfo.name = "Viewer";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(_intent, _app);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until _condition holds, for five seconds at most. */
	protected static void await(String _what, BooleanSupplier _condition) throws InterruptedException {
		// Checks the condition first, and fails once five seconds of wall time have passed.
		// Between checks it idles the main looper and sleeps 20 ms, so that other threads can
		// progress.
		for (long _end = System.currentTimeMillis() + 5000; !_condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > _end) {
				fail("waited in vain for " + _what);
			}
			idle();
		}
	}

	/** Waits for the status event of that code and gives it as "code level". */
	protected static String awaitEvent(String _code) throws InterruptedException {
		// A one-element array lets the lambda hand the match out. The events list is locked while
		// it is scanned.
		String[] _found = new String[1];
		await(_code, () -> {
			synchronized (FREContext.events) {
				for (String _event : FREContext.events) {
					// The trailing space requires the whole code, so a longer code with the same
					// start does not match. The first matching event in list order is the one
					// returned.
					if (_event.startsWith(_code + " ")) {
						_found[0] = _event;
						return true;
					}
				}
			}
			return false;
		});
		return _found[0];
	}
}
