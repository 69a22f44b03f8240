/*
 * Robolectric tests that drive the ad functions the way AIR does, through AirSide.call, while web
 * serves VAST documents, images and media files from a temp folder. For each of the four ad types
 * the tests check loading, no-fill, error reporting, rejection of incomplete ads, abandoning a
 * slow download, cache limits and capping, auto-caching, and the playable and panel callbacks.
 * They do this by watching the status events recorded in FREContext.events and the requests web
 * receives. vastRules parses VAST strings directly to pin down VASTModel's fill, id, duration and
 * value rules.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.fre.FREContext;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.Test;

public class AdsTest extends AirSide {

	/**
	 * The three arrays are parallel: entry i of each belongs to the same ad type, so their order
	 * must match. Indices 2 and 3, playable and panel, are the types whose loaded event carries a
	 * JSON model with a downloaded file.
	 */
	private static final String[] TYPES = { "interstitial", "video", "playable", "panel" };
	private static final String[] LOADS = { "LoadInterstitial", "LoadRewardedVideo", "LoadPlayable", "LoadPanel" };
	private static final String[] EVENTS = { "INTERSTITIAL", "REWARDED_VIDEO", "PLAYABLE", "PANEL" };

	@Test
	public void eachLoadFetchesVastDownloadsAndDispatchesLoaded() throws Exception {
		call("InitAdolf");
		for (int i = 0; i < TYPES.length; i++) {
			// serveAd must run before the load, so that the VAST and its assets are on disk when
			// the request arrives.
			serveAd(TYPES[i], vast(TYPES[i]));
			call(LOADS[i]);
			String _loaded = awaitEvent(EVENTS[i] + "_LOADED");
			// The ad_loaded tracking link in the served VAST must be requested within five
			// seconds.
			assertNotNull(web.waitFor("GET /events.example/" + TYPES[i] + "/ad_loaded", 5000));
			if (i >= 2) {
				// The loaded event has the form "CODE json". The JSON after the first space names
				// the file, which must exist inside the Adolf folder of the external cache.
				File _file = new File(new JSONObject(_loaded.substring(_loaded.indexOf(' ') + 1)).getString("file"));
				assertEquals(new File(activity.getExternalCacheDir(), "Adolf"), _file.getParentFile());
				assertTrue(_file.exists());
			}
		}
		// This is checked with a zero wait after all four loads have completed. The expected query
		// carries the package name, the platform, the production app id and the app version.
		assertNotNull(web.waitFor("GET /ads.example/v1/load/panel?bundle_id=com.seltevel.ane.AirSelteVel&platform=android"
				+ "&app_id=100&app_version=1.0.0&sdk_major_v=1&sdk_minor_v=5", 0));
	}

	@Test
	public void noAdIsNoFill() throws Exception {
		call("InitAdolf");
		for (int i = 0; i < TYPES.length; i++) {
			// A VAST with no Ad element fails to fill, as vastRules shows, so each type must
			// report its _NOFILL event.
			serveAd(TYPES[i], "<VAST version=\"3.0\"/>");
			call(LOADS[i]);
			awaitEvent(EVENTS[i] + "_NOFILL");
		}
	}

	@Test
	public void brokenVastAndMissingFilesAreErrorsReported() throws Exception {
		call("InitAdolf");
		// Truncated XML cannot be parsed. The interstitial must report a load error and POST to
		// the error endpoint with the production app id, the app version and the platform.
		serveAd("interstitial", "<VAST><Ad");
		call("LoadInterstitial");
		assertEquals("INTERSTITIAL_ERROR Interstitial Error while loading", awaitEvent("INTERSTITIAL_ERROR"));
		assertNotNull(web.waitFor("POST /events.example/v1/error?production_app_id=100&app_version=1.0.0&platform=android", 5000));

		// Renaming the media file to one web does not serve leaves the video link null. This is
		// reported both as an event and as a POST with a JSON body to that ad's base_ad_error
		// link.
		serveAd("video", vast("video").replace("video.bin", "gone.bin"));
		call("LoadRewardedVideo");
		assertEquals("REWARDED_VIDEO_ERROR Rewarded Video link is null", awaitEvent("REWARDED_VIDEO_ERROR"));
		assertNotNull(web.waitFor("POST /events.example/video/base_ad_error {", 5000));
	}

	@Test
	public void invalidAdsAreRejected() throws Exception {
		call("InitAdolf");
		// Each VAST is broken in one field: an empty ClickThrough for the interstitial, an
		// unserved image for the video, and an empty ClickThroughAlternative for the playable. All
		// three loads start before any event is awaited, and each error message names the field
		// that failed.
		serveAd("interstitial", vast("interstitial").replaceAll("<ClickThrough>[^<]*", "<ClickThrough>"));
		serveAd("video", vast("video").replace("video.png", "gone.png"));
		serveAd("playable", vast("playable").replaceAll("<ClickThroughAlternative>[^<]*", "<ClickThroughAlternative>"));
		for (int i = 0; i < 3; i++) {
			call(LOADS[i]);
		}
		assertEquals("INTERSTITIAL_ERROR Interstitial click link is null or empty", awaitEvent("INTERSTITIAL_ERROR"));
		assertEquals("REWARDED_VIDEO_ERROR Rewarded Video image link is null", awaitEvent("REWARDED_VIDEO_ERROR"));
		assertEquals("PLAYABLE_ERROR Click Alternative Link is null or empty", awaitEvent("PLAYABLE_ERROR"));
	}

	@Test
	public void slowDownloadIsAbandoned() throws Exception {
		call("InitAdolf");
		// ConnectionSpeedLimit is set to 50, and a 100000-byte image is sent at 20000 bytes per
		// second, which would take five seconds. The download must be abandoned, leaving the image
		// link null.
		call("ConnectionSpeedLimit", 50);
		serveAd("interstitial", vast("interstitial"));
		serve("cdn.example/interstitial.png", new byte[100000]);
		web.bytes_per_second = 20000;
		call("LoadInterstitial");
		assertEquals("INTERSTITIAL_ERROR Interstitial Image link is null", awaitEvent("INTERSTITIAL_ERROR"));
		// list() returns null for a missing folder, so the Adolf folder must exist and be empty,
		// with no partial file left behind.
		assertEquals(0, new File(activity.getExternalCacheDir(), "Adolf").list().length);
	}

	@Test
	public void cacheLimitAndCappingShapeTheRequests() throws Exception {
		call("InitAdolf");
		// Cache limit 3, with creative and campaign capping both 1. Every one of the four calls
		// must end in INTERSTITIAL_LOADED, yet only three load requests may reach the ad server.
		call("InterstitialCacheLimit", 3);
		call("SetGlobalCreativeCapping", 1);
		call("SetGlobalCampaignCapping", 1);
		serveAd("interstitial", vast("interstitial"));
		for (int i = 0; i < 4; i++) {
			call("LoadInterstitial");
			awaitEvent("INTERSTITIAL_LOADED");
			// Clearing the events makes the next awaitEvent wait for a fresh LOADED event instead
			// of finding the previous one.
			FREContext.events.clear();
		}
		assertEquals(3, loads("interstitial"));
		// A request must carry the served creative id 34 and campaign id 12 in these parameters.
		assertNotNull(web.waitFor("&ad_creative_ids=34;&ad_campaign_ids=12;", 0));
	}

	@Test
	public void autoCacheLoadsUntilItsLimit() throws Exception {
		call("InitAdolf");
		// Both auto-cache delays are 100 and the panel cache limit is 2. Turning auto-cache on
		// must yield exactly two panel loads and two events, and a further second of looper time
		// must add no third load.
		call("AutoCacheDelaySuccess", 100);
		call("AutoCacheDelayIdle", 100);
		call("PanelCacheLimit", 2);
		serveAd("panel", vast("panel"));
		call("AutoCachePanel", true);
		await("two panels", () -> {
			// Each poll advances the main looper's clock by 100 ms, so that delayed work posted to
			// it gets to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return loads("panel") == 2 && FREContext.events.size() == 2;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, loads("panel"));
	}

	@Test
	public void playableAndPanelCallbacksHitTheirLinks() throws Exception {
		call("InitAdolf");
		// Only playable and panel, indices 2 and 3, have these callback functions; _name picks the
		// key prefix for each.
		for (int i = 2; i < TYPES.length; i++) {
			String _type = TYPES[i];
			String _name = i == 2 ? "Playable" : "Panel";
			serveAd(_type, vast(_type));
			call(LOADS[i]);
			String _loaded = awaitEvent(EVENTS[i] + "_LOADED");
			JSONObject _model = new JSONObject(_loaded.substring(_loaded.indexOf(' ') + 1));
			// The callbacks take a JSON object holding only the id taken from the loaded model.
			String _id = new JSONObject().put("id", _model.getString("id")).toString();

			call(_name + "Completed", _id);
			call(_name + "Clicked", _id);
			// The msg field must show up as the body of the POST to the base_ad_error link.
			call(_name + "ReportError", new JSONObject(_id).put("msg", "black screen").toString());
			// Completed must hit the impression link, and Clicked must hit the click link.
			assertNotNull(web.waitFor("GET /events.example/" + _type + "/base_ad_impression", 5000));
			assertNotNull(web.waitFor("GET /events.example/" + _type + "/base_ad_click", 5000));
			assertNotNull(web.waitFor("POST /events.example/" + _type + "/base_ad_error black screen", 5000));

			call(_name + "Release", _id);
			File _file = new File(_model.getString("file"));
			// Release must delete the downloaded file. This is polled with await rather than
			// checked once.
			await("the file deleted", () -> !_file.exists());
		}
	}

	@Test
	public void vastRules() throws Exception {
		// An Ad-less VAST fails to fill, and its ids and duration read as 0.
		VASTModel _empty = parse("<VAST version=\"3.0\"/>");
		assertTrue(_empty.failedToFill());
		assertEquals(0, _empty.getCampaignId());
		assertEquals(0, _empty.getDuration());

		// The Ad id " 7 " is trimmed to 7, and a Creative without an id gives 0. 01:02:03.500
		// gives 1*3600 + 2*60 + 3 = 3723 seconds, with the fraction dropped. A blank ClickThrough
		// reads as null, and of two start entries the first, trimmed, is kept.
		VASTModel _vast = parse("<VAST><Ad id=\" 7 \"><Creative><Duration>01:02:03.500</Duration><ClickThrough> </ClickThrough>"
				+ "<Tracking event=\"start\"> https://a </Tracking><Tracking event=\"start\">https://b</Tracking></Creative></Ad></VAST>");
		assertFalse(_vast.failedToFill());
		assertEquals(7, _vast.getCampaignId());
		assertEquals(0, _vast.getCreativeId());
		assertEquals(3723, _vast.getDuration());
		assertNull(_vast.getValue("ClickThrough"));
		assertEquals("https://a", _vast.getTrackingEvents().get("start"));
	}

	private int loads(String _type) {
		int _loads = 0;
		// Counts recorded GETs to that type's load path, holding the list's monitor while
		// iterating.
		synchronized (web.requests) {
			for (String _request : web.requests) {
				// The trailing "?" limits the match to that type's load path followed by a query.
				_loads += _request.startsWith("GET /ads.example/v1/load/" + _type + "?") ? 1 : 0;
			}
		}
		return _loads;
	}

	private static VASTModel parse(String _xml) throws Exception {
		// Builds a VASTModel straight from an XML string, bypassing the functions and web.
		return new VASTModel(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(_xml.getBytes("UTF-8"))));
	}
}
