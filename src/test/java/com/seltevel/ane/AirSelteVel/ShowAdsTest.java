package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitial;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsRewardedVideo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ShowAdsTest extends AirSide {

	@Before
	public void initAds() throws Exception {
		call("InitAdolf");
	}

	@Test
	public void interstitialShowsImageOpensStoreOnTapAndCloses() throws Exception {
		Activity _ad = show("interstitial", "LoadInterstitial", "INTERSTITIAL_LOADED", "ShowInterstitial", TutoAdsInterstitial.class);
		assertNotNull(web.waitFor("GET /events.example/interstitial/base_ad_impression", 5000));

		// Child 0 of the card is the ad that opens the store; child 1 closes the ad.
		card(_ad).getChildAt(0).performClick();
		assertEquals("market://details?id=com.seltevel.puzzle", shadowOf(_ad).getNextStartedActivity().getDataString());
		assertNotNull(web.waitFor("GET /events.example/interstitial/base_ad_click", 5000));
		awaitEvent("INTERSTITIAL_CLICKED");

		card(_ad).getChildAt(1).performClick();
		assertTrue(_ad.isFinishing());
		awaitEvent("INTERSTITIAL_CLOSED");
	}

	@Test
	public void rewardedVideoTracksPlaybackThenShowsEndCard() throws Exception {
		Activity _ad = show("video", "LoadRewardedVideo", "REWARDED_VIDEO_LOADED", "ShowRewardedVideo", TutoAdsRewardedVideo.class);
		for (String _event : new String[] { "base_ad_impression", "start", "fullscreen" }) {
			assertNotNull(web.waitFor("GET /events.example/video/" + _event, 5000));
		}
		VideoView _video = (VideoView) card(_ad).getChildAt(0);
		String[] _quartiles = { "firstQuartile", "midpoint", "thirdQuartile" };
		// Each seek of 5000, 10000 and 15000 ms, the quarter points of 20000 ms, must send the
		// next quartile after a 250 ms idle. The 0 ms check before it proves the event was not
		// sent early.
		for (int i = 0; i < 3; i++) {
			assertNull(web.waitFor("/video/" + _quartiles[i], 0));
			_video.seekTo(5000 * (i + 1));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			assertNotNull(web.waitFor("GET /events.example/video/" + _quartiles[i], 5000));
		}
		assertNull(web.waitFor("/video/complete", 0));
		// Completion is set off by calling the shadow's listener directly, since Robolectric does
		// not play the video.
		shadowOf(_video).getOnCompletionListener().onCompletion(null);
		assertNotNull(web.waitFor("GET /events.example/video/complete", 5000));
		awaitEvent("REWARDED_VIDEO_COMPLETED");

		// the store app is missing: the tap opens the web link
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent _web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/puzzle"));
		// With activity checking on, only intents that have been made resolvable are started, so
		// this web intent resolves and the market link does not.
		resolvable(_web);
		card(_ad).getChildAt(0).performClick();
		assertEquals(_web.getData(), shadowOf(_ad).getNextStartedActivity().getData());
		awaitEvent("REWARDED_VIDEO_CLICKED");

		card(_ad).getChildAt(1).performClick();
		awaitEvent("REWARDED_VIDEO_CLOSED");
	}

	@Test
	public void nothingLoadedOrUnplayableIsAnError() throws Exception {
		// Showing before any load must report an error event instead of starting an activity.
		call("ShowInterstitial");
		assertEquals("INTERSTITIAL_ERROR Interstitial not loaded", awaitEvent("INTERSTITIAL_ERROR"));
		call("ShowRewardedVideo");
		assertEquals("REWARDED_VIDEO_ERROR Rewarded video not loaded", awaitEvent("REWARDED_VIDEO_ERROR"));

		// Cleared so that awaitEvent below cannot match the earlier REWARDED_VIDEO_ERROR.
		FREContext.events.clear();
		Activity _ad = show("video", "LoadRewardedVideo", "REWARDED_VIDEO_LOADED", "ShowRewardedVideo", TutoAdsRewardedVideo.class);
		// The what and extra values 1 and 0 must appear in the event text as "1 0", and the ad
		// must close.
		shadowOf((VideoView) card(_ad).getChildAt(0)).getOnErrorListener().onError(null, 1, 0);
		assertEquals("REWARDED_VIDEO_ERROR Video can not be played: 1 0", awaitEvent("REWARDED_VIDEO_ERROR"));
		assertTrue(_ad.isFinishing());
		assertNotNull(web.waitFor("POST /events.example/video/base_ad_error {", 5000));
	}

	/** Loads an ad of that type, shows it and runs the activity that AIR's app is asked to start. */
	private Activity show(String _type, String _load, String _loaded, String _show, Class<? extends Activity> _activity) throws Exception {
		serveAd(_type, vast(_type));
		call(_load);
		awaitEvent(_loaded);
		call(_show);
		Intent _intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(_activity.getName(), _intent.getComponent().getClassName());
		return Robolectric.buildActivity(_activity, _intent).setup().get();
	}

	/**
	 * The ad's layout root is taken as the first child of the content frame.
	 */
	private static ViewGroup card(Activity _ad) {
		return (ViewGroup) ((ViewGroup) _ad.findViewById(android.R.id.content)).getChildAt(0);
	}
}
