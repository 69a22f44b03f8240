/*
 * Keeps per-type caches of ads (interstitial, rewarded video, playable, panel) in static lists,
 * filled by background loads and drained by show or release calls. Each Load method builds a
 * request URL from device data, installed-app lists and capping ids, then fetches and parses a
 * VAST document on a worker thread. It wraps the result in a type-specific model, validates it,
 * appends it to its cache and reports the outcome through EventDispatcher and tracking links. One
 * Handler runs auto-preload loops that top caches up to their limits, plus a 10-second foreground
 * monitor that pauses or resumes those loops. Init must run first: it builds the error link, the
 * per-type capping lists and the initialized flag that every canLoad check requires.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.GoogleAnalytics;
import com.seltevel.ane.AirSelteVel.NativeCalls;
import com.seltevel.ane.AirSelteVel.ads.models.AdBaseModel;
import com.seltevel.ane.AirSelteVel.ads.models.InterstitialModel;
import com.seltevel.ane.AirSelteVel.ads.models.PanelModel;
import com.seltevel.ane.AirSelteVel.ads.models.PlayableModel;
import com.seltevel.ane.AirSelteVel.ads.models.RewardedVideoModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * All members shown are static, so every caller shares one set of caches, flags and settings.
 */
public class TutoAds extends Activity {

	public static final String TUTO_ADS_TAG = "TutoAds";

	/**
	 * The AD_TYPE_* values 0 to 3 index the outer capping lists built in Init, so TOTAL_AD_TYPES
	 * must equal the number of types.
	 */
	public static final int TOTAL_AD_TYPES = 4;
	public static final int AD_TYPE_INTERSTITIAL = 0;
	public static final int AD_TYPE_VIDEO = 1;
	public static final int AD_TYPE_PLAYABLE = 2;
	public static final int AD_TYPE_PANEL = 3;

	/**
	 * Sent as sdk_major_v and sdk_minor_v on both ad load requests and error reports.
	 */
	public static final int ADOLF_MAJOR_VERSION = 1;
	public static final int ADOLF_MINOR_VERSION = 5;

	public static final String BASE_ERROR_EVENT = "https://events.example/v1/error";

	/**
	 * Each outer list holds one inner list per ad type, indexed by AD_TYPE_*. The loaded lists
	 * record every creative or campaign id loaded, repeats included; the capping lists hold each
	 * id once its repeat count reaches the global threshold, and they are appended to later
	 * requests for that type.
	 */
	private static ArrayList<ArrayList<Integer>> creative_loaded_list = new ArrayList<ArrayList<Integer>>();
	private static ArrayList<ArrayList<Integer>> campaign_loaded_list = new ArrayList<ArrayList<Integer>>();
	private static ArrayList<ArrayList<Integer>> creative_capping_list = new ArrayList<ArrayList<Integer>>();
	private static ArrayList<ArrayList<Integer>> campaign_capping_list = new ArrayList<ArrayList<Integer>>();
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * so that thread needs one; every preload loop and the foreground monitor run on it.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * FIFO caches: loads append at the end, shows and cached-ad announcements use index 0, and the
	 * cache limits below bound their size.
	 */
	private static ArrayList<InterstitialModel> Interstitial_Models = new ArrayList<InterstitialModel>();
	private static ArrayList<RewardedVideoModel> RewardedVideo_Models = new ArrayList<RewardedVideoModel>();
	private static ArrayList<PlayableModel> Playable_Models = new ArrayList<PlayableModel>();
	private static ArrayList<PanelModel> Panel_Models = new ArrayList<PanelModel>();

	/**
	 * Set at the end of Init; each canLoad check requires it.
	 */
	private static boolean initialized = false;
	/**
	 * Set before a worker thread starts and cleared by that worker on every outcome, so at most
	 * one load per type is in flight.
	 */
	private static boolean is_loading_interstitial = false;
	private static boolean is_loading_rewarded_video = false;
	private static boolean is_loading_playable = false;
	private static boolean is_loading_panel = false;

	/**
	 * Whether the auto-preload loop for a type should keep going; the loop checks it on each tick
	 * and stops reposting once it is false.
	 */
	private static boolean auto_pre_cache_interstitial = false;
	private static boolean auto_pre_cache_rewarded_video = false;
	private static boolean auto_pre_cache_playable = false;
	private static boolean auto_pre_cache_panel = false;

	/**
	 * True while a loop is posted on mHandler, so resumeAdPreCache restarts only loops that
	 * pauseAdPreCache stopped.
	 */
	private static boolean interstitial_pre_cache_running = false;
	private static boolean rewarded_video_pre_cache_running = false;
	private static boolean playable_pre_cache_running = false;
	private static boolean panel_pre_cache_running = false;

	/**
	 * Outcome of the last finished load per type; the preload loops read it to choose the next
	 * delay.
	 */
	private static boolean failed_to_load_interstitial = false;
	private static boolean failed_to_load_rewarded_video = false;
	private static boolean failed_to_load_playable = false;
	private static boolean failed_to_load_panel = false;

	/**
	 * Maximum cached ads per type; canLoad refuses new loads once the cache holds this many.
	 */
	private static int cache_interstitial_limit = 2;
	private static int cache_rewarded_video_limit = 2;
	private static int cache_playable_limit = 2;
	private static int cache_panel_limit = 2;

	/**
	 * Passed unchanged to each model constructor; changed through setConnectionLimit.
	 */
	private static int connection_speed_limit = 200;

	/**
	 * Delays in milliseconds between preload ticks: after loading when the last load succeeded,
	 * when the cache is full, and whenever the last load failed.
	 */
	private static int auto_cache_delay_success = 5000;
	private static int auto_cache_delay_idle = 20000;
	private static int auto_cache_delay_failed = 60000;
	
	/**
	 * Built by generateErrorLink during Init and null until then.
	 */
	private static String error_event_link;

	/**
	 * ';'-joined package names and versions of installed apps from NativeCalls.GetTutoApps, built
	 * in Init and appended to every load URL.
	 */
	private static String game_list = "";
	private static String game_version_list = "";

	/**
	 * Repeat count at which a loaded creative or campaign id is put on the capping list; while it
	 * is 0 no capping ids are added to requests.
	 */
	public static int global_creative_capping = 0;
	public static int global_campaign_capping = 0;

	/**
	 * Must be called before any load. Data.init runs first because generateErrorLink and later URL
	 * building read from Data.
	 */
	public static void Init(Context _context) {

		Data.init(_context);
		generateErrorLink(_context);
		
		// Removes the Adolf folder under the external cache directory together with anything left
		// in it by earlier runs.
		File adolfdir = new File(_context.getExternalCacheDir(), "Adolf");
		DeleteFileRecursive(adolfdir);

		// Starts the 10-second foreground monitor that resumes or pauses the preload loops.
		appInForegroundRunnable(_context);

		// One inner list per ad type, so addCreativeToCap and the capping parameter builders can
		// index by AD_TYPE_*.
		for (int i = 0; i < TOTAL_AD_TYPES; i++) {
			creative_capping_list.add(new ArrayList<Integer>());
			campaign_capping_list.add(new ArrayList<Integer>());
			creative_loaded_list.add(new ArrayList<Integer>());
			campaign_loaded_list.add(new ArrayList<Integer>());
		}

		// build ';'-separated lists of the installed apps' bundles and versions,
		// sent along with every ad request
		JSONArray app_list = NativeCalls.GetTutoApps(_context);

		// For apps a.b at 1.0 and c.d at 2.1 this yields game_list a.b;c.d and game_version_list
		// 1.0;2.1, with no separator after the last entry. A JSONException on one entry is
		// reported and the loop continues with the next.
		for (int i = 0; i < app_list.length(); i++) {
			try {
				game_list += app_list.getJSONObject(i).getString("packageName");
				game_version_list += app_list.getJSONObject(i).getString("version");
				if (i + 1 < app_list.length()) {
					game_list += ";";
					game_version_list += ";";
				}
			} catch (JSONException e) {
				String stack_trace = Log.getStackTraceString(e);
				String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "getURLParameters", "JSONException", null, null, stack_trace);
				TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
			}
		}
		// Set last, so canLoad checks fail until the capping lists and app lists exist.
		initialized = true;
	}

	/**
	 * Starts a background load when canLoadInterstitial allows it; otherwise, if no load is
	 * running and an ad is cached, it announces interstitialLoaded again for the cached one.
	 */
	public static void LoadInterstitial(final Context _context) {

		if (canLoadInterstitial()) {

			// Set on the calling thread before the worker starts, so a second call made meanwhile
			// fails canLoadInterstitial instead of sending a duplicate request.
			is_loading_interstitial = true;

			// Built on the calling thread, so the request carries the capping lists as they are at
			// this moment.
			final String _interstitial_url = getAdLoadURL(_context, AD_TYPE_INTERSTITIAL);

			Thread worker_thread = new Thread(new Runnable() {
				public void run() {
					VASTModel vast_model = null;
					try {

						// Fetches the VAST XML from the load URL and parses it into a DOM;
						// normalize merges adjacent text nodes before VASTModel reads the
						// document.
						final URLConnection connection = new URL(_interstitial_url).openConnection();
						final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						final DocumentBuilder dBuilder = factory.newDocumentBuilder();
						final Document doc = dBuilder.parse(connection.getInputStream());
						doc.getDocumentElement().normalize();

						vast_model = new VASTModel(doc);

						// A no-fill response ends the load with interstitialNoFill and marks it
						// failed, which switches the preload loop to the failure delay.
						if (!vast_model.failedToFill()) {

							// Model construction is timed, and trackPreLoadTime sends a sample of
							// those durations.
							long start_time = System.currentTimeMillis();
							final InterstitialModel _model = new InterstitialModel(_context, vast_model, connection_speed_limit);
							trackPreLoadTime("Interstitial", String.valueOf(System.currentTimeMillis() - start_time));
							
							_model.load_link = _interstitial_url;
							
							// Validation dispatches its own error events, so the else branch only
							// sets the failure flag.
							if (isInterstitialModelValid(_model)) {

								Interstitial_Models.add(_model);

								// Only ads that pass validation are counted toward capping.
								addCreativeToCap(AD_TYPE_INTERSTITIAL, _model.VAST_Model.getCreativeId());
								addCampaignToCap(AD_TYPE_INTERSTITIAL, _model.VAST_Model.getCampaignId());

								Logger.d(TUTO_ADS_TAG, "Type: " + AD_TYPE_INTERSTITIAL + " cr: " + _model.VAST_Model.getCreativeId() + " ca: "
										+ _model.VAST_Model.getCampaignId());

								TrackEvent.dispatchEvent(_model.tracker.getEventLink("ad_loaded"));
								EventDispatcher.interstitialLoaded();
								failed_to_load_interstitial = false;

							} else {
								failed_to_load_interstitial = true;
							}

						} else {

							EventDispatcher.interstitialNoFill();
							failed_to_load_interstitial = true;
						}
						// Reached on every path without an exception, clearing the in-flight flag.
						is_loading_interstitial = false;

					} catch (IOException e) {

						// I/O errors from the connection, the parse or model construction land
						// here and are reported as a VAST parse failure; the raw VAST is attached
						// only if a VASTModel had already been built.
						String vast = null;

						if (vast_model != null) {
							vast = vast_model.getVastString();
						}

						String stack_trace = Log.getStackTraceString(e);
						String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitial", "Interstitial Failed to parse VAST", vast, null, stack_trace);
						TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
						EventDispatcher.interstitialError("Interstitial Failed to parse VAST");
						is_loading_interstitial = false;
						failed_to_load_interstitial = true;

					} catch (Exception e) {

						// Any other failure, such as an XML syntax or parser configuration error,
						// is reported the same way with a different message.
						String vast = null;

						if (vast_model != null) {
							vast = vast_model.getVastString();
						}

						String stack_trace = Log.getStackTraceString(e);
						String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitial", "Interstitial Error while loading", vast, null, stack_trace);
						TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
						EventDispatcher.interstitialError("Interstitial Error while loading");
						is_loading_interstitial = false;
						failed_to_load_interstitial = true;
					}
				}
			});
			worker_thread.setPriority(Thread.MAX_PRIORITY);
			worker_thread.start();
		}
		// This also runs right after a worker is started, but then the in-flight flag is normally
		// set and nothing is sent. It fires for callers stopped by the cache limit: with limit 2
		// and 2 cached ads, the call dispatches interstitialLoaded at once.
		if (!is_loading_interstitial) {
			if (Interstitial_Models.size() > 0) {
				EventDispatcher.interstitialLoaded();
			}
		}
	}

	/**
	 * Same flow as LoadInterstitial with RewardedVideoModel; stack traces are also logged locally
	 * before being reported.
	 */
	public static void LoadRewardedVideo(final Context _context) {

		if (canLoadRewardedVideo()) {

			is_loading_rewarded_video = true;

			final String _rewarded_video_url = getAdLoadURL(_context, AD_TYPE_VIDEO);

			Thread worker_thread = new Thread(new Runnable() {
				public void run() {

					VASTModel vast_model = null;
					try {

						final URLConnection connection = new URL(_rewarded_video_url).openConnection();
						final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						final DocumentBuilder dBuilder = factory.newDocumentBuilder();
						final Document doc = dBuilder.parse(connection.getInputStream());
						doc.getDocumentElement().normalize();

						vast_model = new VASTModel(doc);

						if (!vast_model.failedToFill()) {

							long start_time = System.currentTimeMillis();
							final RewardedVideoModel _model = new RewardedVideoModel(_context, vast_model, connection_speed_limit);
							trackPreLoadTime("Video", String.valueOf(System.currentTimeMillis() - start_time));
							
							_model.load_link = _rewarded_video_url;
							
							// Validation checks the video file, the image file and the click link,
							// dispatching its own errors.
							if (isRewardedVideoModelValid(_model)) {

								RewardedVideo_Models.add(_model);

								addCreativeToCap(AD_TYPE_VIDEO, _model.VAST_Model.getCreativeId());
								addCampaignToCap(AD_TYPE_VIDEO, _model.VAST_Model.getCampaignId());

								Logger.d(TUTO_ADS_TAG, "Type: " + AD_TYPE_VIDEO + " cr: " + _model.VAST_Model.getCreativeId() + " ca: " + _model.VAST_Model.getCampaignId());

								TrackEvent.dispatchEvent(_model.tracker.getEventLink("ad_loaded"));
								EventDispatcher.rewardedVideoLoaded();
								failed_to_load_rewarded_video = false;
								
							} else {
								
								failed_to_load_rewarded_video = true;
							}

						} else {

							EventDispatcher.rewardedVideoNoFill();
							failed_to_load_rewarded_video = true;
						}
						is_loading_rewarded_video = false;

					} catch (IOException e) {

						String vast = null;

						if (vast_model != null) {
							vast = vast_model.getVastString();
						}
						String stack_trace = Log.getStackTraceString(e);
						Logger.d(TUTO_ADS_TAG, stack_trace);
						String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadRewardedVideo", "Rewarded Video Failed to parse VAST", vast, null, stack_trace);
						TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
						EventDispatcher.rewardedVideoError("Rewarded Video Failed to parse VAST");
						is_loading_rewarded_video = false;
						failed_to_load_rewarded_video = true;

					} catch (Exception e) {

						String vast = null;

						if (vast_model != null) {
							vast = vast_model.getVastString();
						}
						String stack_trace = Log.getStackTraceString(e);
						Logger.d(TUTO_ADS_TAG, stack_trace);
						String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadRewardedVideo", "Rewarded Video Error while loading", vast, null, stack_trace);
						TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
						EventDispatcher.rewardedVideoError("Rewarded Video Error while loading");
						is_loading_rewarded_video = false;
						failed_to_load_rewarded_video = true;
					}
				}
			});
			worker_thread.setPriority(Thread.MAX_PRIORITY);
			worker_thread.start();
		}
		// Announces an already cached video when no load was started, as in LoadInterstitial.
		if (!is_loading_rewarded_video) {
			if (RewardedVideo_Models.size() > 0) {
				EventDispatcher.rewardedVideoLoaded();
			}
		}
	}

	/**
	 * Same flow as LoadInterstitial, except that a valid model must also serialize through
	 * generateModelJSON, and playableLoaded carries the resulting JSON.
	 */
	public static void LoadPlayable(final Context _context) {

		if (canLoadPlayable()) {

			is_loading_playable = true;
			
			final String _playable_url = getAdLoadURL(_context, AD_TYPE_PLAYABLE);

			Thread worker_thread = new Thread(new Runnable() {
				public void run() {

					VASTModel vast_model = null;
					try {

						final URLConnection connection = new URL(_playable_url).openConnection();
						final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						final DocumentBuilder dBuilder = factory.newDocumentBuilder();
						final Document doc = dBuilder.parse(connection.getInputStream());
						doc.getDocumentElement().normalize();

						vast_model = new VASTModel(doc);

						if (!vast_model.failedToFill()) {

							long start_time = System.currentTimeMillis();
							final PlayableModel _model = new PlayableModel(_context, vast_model, connection_speed_limit);
							trackPreLoadTime("Playable", String.valueOf(System.currentTimeMillis() - start_time));
							
							_model.load_link = _playable_url;
							
							if (isPlayableModelValid(_model)) {

								// A null JSON means the model could not be serialized; the ad is
								// then neither cached nor counted for capping, and the error goes
								// to the model's own base_ad_error link instead of the generic
								// error link.
								String model_json = _model.generateModelJSON();

								if (model_json != null) {

									Playable_Models.add(_model);

									addCreativeToCap(AD_TYPE_PLAYABLE, _model.VAST_Model.getCreativeId());
									addCampaignToCap(AD_TYPE_PLAYABLE, _model.VAST_Model.getCampaignId());

									Logger.d(TUTO_ADS_TAG, "Type: " + AD_TYPE_PLAYABLE + " cr: " + _model.VAST_Model.getCreativeId() + " ca: " + _model.VAST_Model.getCampaignId());

									TrackEvent.dispatchEvent(_model.tracker.getEventLink("ad_loaded"));

									EventDispatcher.playableLoaded(model_json);
									failed_to_load_playable = false;

								} else {

									String vast = null;

									if (vast_model != null) {
										vast = vast_model.getVastString();
									}
									String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable model JSONException", vast, null, null);
									TrackEvent.dispatchEventError(_model.tracker.getEventLink("base_ad_error"), err_msg);
									EventDispatcher.playableError("Playable model JSONException");
									failed_to_load_playable = true;
								}

							} else {
								
								failed_to_load_playable = true;
							}

						} else {

							EventDispatcher.playableNofill();
							failed_to_load_playable = true;
						}
						is_loading_playable = false;

					} catch (IOException e) {

						String vast = null;

						if (vast_model != null) {
							vast = vast_model.getVastString();
						}
						String stack_trace = Log.getStackTraceString(e);
						String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable Failed to parse VAST", vast, null, stack_trace);
						TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
						EventDispatcher.playableError("Playable Failed to parse VAST");
						is_loading_playable = false;
						failed_to_load_playable = true;

					} catch (Exception e) {
						
						String vast = null;

						if (vast_model != null) {
							vast = vast_model.getVastString();
						}
						String stack_trace = Log.getStackTraceString(e);
						String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable Error while loading", vast, null, stack_trace);
						TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
						EventDispatcher.playableError("Playable Error while loading");
						is_loading_playable = false;
						failed_to_load_playable = true;
					}
				}
			});
			worker_thread.setPriority(Thread.MAX_PRIORITY);
			worker_thread.start();
		}
		if (!is_loading_playable) {
			if (Playable_Models.size() > 0) {
				
				// The cached-ad announcement regenerates the JSON of the oldest model, which is
				// the one the caller would use next.
				String model_json = Playable_Models.get(0).generateModelJSON();
				EventDispatcher.playableLoaded(model_json);
			}
		}
	}
	
	/**
	 * Same flow as LoadPlayable, using PanelModel and getPanelJSON.
	 */
	public static void LoadPanel(final Context _context) {

		if (canLoadPanel()) {

			is_loading_panel = true;
			
			final String _panel_url = getAdLoadURL(_context, AD_TYPE_PANEL);

			Thread worker_thread = new Thread(new Runnable() {
				public void run() {

					VASTModel vast_model = null;
					try {

						final URLConnection connection = new URL(_panel_url).openConnection();
						final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						final DocumentBuilder dBuilder = factory.newDocumentBuilder();
						final Document doc = dBuilder.parse(connection.getInputStream());
						doc.getDocumentElement().normalize();

						vast_model = new VASTModel(doc);

						if (!vast_model.failedToFill()) {

							long start_time = System.currentTimeMillis();
							final PanelModel _model = new PanelModel(_context, vast_model, connection_speed_limit);
							trackPreLoadTime("Panel", String.valueOf(System.currentTimeMillis() - start_time));
							
							_model.load_link = _panel_url;
							
							// Unlike the other types, creative and campaign ids are recorded for
							// capping before validation and serialization, so a panel that then
							// fails still counts.
							addCreativeToCap(AD_TYPE_PANEL, _model.VAST_Model.getCreativeId());
							addCampaignToCap(AD_TYPE_PANEL, _model.VAST_Model.getCampaignId());
							
							if (isPanelModelValid(_model)) {

								String model_json = _model.getPanelJSON();

								if (model_json != null) {

									Panel_Models.add(_model);
									
									Logger.d(TUTO_ADS_TAG, "Type: " + AD_TYPE_PANEL + " cr: " + _model.VAST_Model.getCreativeId() + " ca: " + _model.VAST_Model.getCampaignId());

									TrackEvent.dispatchEvent(_model.tracker.getEventLink("ad_loaded"));

									EventDispatcher.panelLoaded(model_json);
									failed_to_load_panel = false;

								} else {

									String vast = null;

									if (vast_model != null) {
										vast = vast_model.getVastString();
									}
									String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPanel", "Playable model JSONException", vast, null, null);
									TrackEvent.dispatchEventError(_model.tracker.getEventLink("base_ad_error"), err_msg);
									EventDispatcher.panelError("Panel model JSONException");
									failed_to_load_panel = true;
								}

							} else {
								
								failed_to_load_panel = true;
							}

						} else {

							EventDispatcher.panelNofill();
							failed_to_load_panel = true;
						}
						is_loading_panel = false;

					} catch (IOException e) {

						String vast = null;

						if (vast_model != null) {
							vast = vast_model.getVastString();
						}
						String stack_trace = Log.getStackTraceString(e);
						String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPanel", "Panel Failed to parse VAST", vast, null, stack_trace);
						TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
						EventDispatcher.panelError("Panel Failed to parse VAST");
						is_loading_panel = false;
						failed_to_load_panel = true;

					} catch (Exception e) {
						
						String vast = null;

						if (vast_model != null) {
							vast = vast_model.getVastString();
						}
						String stack_trace = Log.getStackTraceString(e);
						String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPanel", "Panel Error while loading", vast, null, stack_trace);
						TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
						EventDispatcher.panelError("Panel Error while loading");
						is_loading_panel = false;
						failed_to_load_panel = true;
					}
				}
			});
			worker_thread.setPriority(Thread.MAX_PRIORITY);
			worker_thread.start();
		}
		if (!is_loading_panel) {
			if (Panel_Models.size() > 0) {
				
				// Sends the JSON of the oldest cached panel when no new load was started.
				String model_json = Panel_Models.get(0).getPanelJSON();
				EventDispatcher.panelLoaded(model_json);
			}
		}
	}

	/**
	 * Opens TutoAdsInterstitial for the oldest cached ad, passing its image path, click links and
	 * tracking links as extras. canShowInterstitial may drop an invalid head model and return
	 * false, and then nothing is shown.
	 */
	public static void ShowInterstitial(Context _context) {
		if (canShowInterstitial()) {
			Intent myIntent = new Intent(_context, TutoAdsInterstitial.class);

			// FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start the activity.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.putExtra("link_to_image", Interstitial_Models.get(0).getImageLink());
			myIntent.putExtra("click_through", Interstitial_Models.get(0).getClickThroughLink());
			myIntent.putExtra("click_through_alternative", Interstitial_Models.get(0).getClickThroughAlternativeLink());

			myIntent.putExtra("event_impression", Interstitial_Models.get(0).tracker.getEventLink("base_ad_impression"));
			myIntent.putExtra("event_click", Interstitial_Models.get(0).tracker.getEventLink("base_ad_click"));
			myIntent.putExtra("event_error", Interstitial_Models.get(0).tracker.getEventLink("base_ad_error"));

			// Removed before the activity starts so the same ad is not shown twice; the extras
			// already hold everything the activity needs.
			Interstitial_Models.remove(0);
			_context.startActivity(myIntent);
			EventDispatcher.interstitialOpened();
			
			// Refills the cache at once when auto-preload is on instead of waiting for the next
			// loop tick.
			if (auto_pre_cache_interstitial) {
				preLoadInterstitial(_context);
			}
			
		}
	}

	/**
	 * Opens TutoAdsRewardedVideo for the oldest cached video with its media paths, duration, click
	 * links and the VAST tracking links for start, quartiles, completion, pause, mute and
	 * fullscreen.
	 */
	public static void ShowRewardedVideo(Context _context) {

		if (canShowRewardedVideo()) {

			Intent myIntent = new Intent(_context, TutoAdsRewardedVideo.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			myIntent.putExtra("link_to_video", RewardedVideo_Models.get(0).getVideoLink());
			myIntent.putExtra("link_to_image", RewardedVideo_Models.get(0).getImageLink());
			myIntent.putExtra("video_duration", RewardedVideo_Models.get(0).getVideoDuration());
			myIntent.putExtra("click_through", RewardedVideo_Models.get(0).getClickThroughLink());
			myIntent.putExtra("click_through_alternative", RewardedVideo_Models.get(0).getClickThroughAlternativeLink());

			myIntent.putExtra("event_impression", RewardedVideo_Models.get(0).tracker.getEventLink("base_ad_impression"));
			myIntent.putExtra("event_click", RewardedVideo_Models.get(0).tracker.getEventLink("base_ad_click"));
			myIntent.putExtra("event_error", RewardedVideo_Models.get(0).tracker.getEventLink("base_ad_error"));

			myIntent.putExtra("event_video_start", RewardedVideo_Models.get(0).tracker.getEventLink("start"));
			myIntent.putExtra("event_video_first_quartile", RewardedVideo_Models.get(0).tracker.getEventLink("firstQuartile"));
			myIntent.putExtra("event_video_midpoint", RewardedVideo_Models.get(0).tracker.getEventLink("midpoint"));
			myIntent.putExtra("event_video_third_quartile", RewardedVideo_Models.get(0).tracker.getEventLink("thirdQuartile"));
			myIntent.putExtra("event_video_completed", RewardedVideo_Models.get(0).tracker.getEventLink("complete"));
			myIntent.putExtra("event_video_pause", RewardedVideo_Models.get(0).tracker.getEventLink("pause"));
			myIntent.putExtra("event_video_mute", RewardedVideo_Models.get(0).tracker.getEventLink("mute"));
			myIntent.putExtra("event_video_fullscreen", RewardedVideo_Models.get(0).tracker.getEventLink("fullscreen"));

			EventDispatcher.rewardedVideoOpened();
			_context.startActivity(myIntent);
			preLoadRewardedVideo(_context);
			// The shown model leaves the cache only after the activity has been started.
			RewardedVideo_Models.remove(0);
			
			if (auto_pre_cache_rewarded_video) {
				preLoadRewardedVideo(_context);   
			}		
		}
	}

	/**
	 * Turns the interstitial preload loop on or off. Turning it off only clears the flag; the
	 * posted runnable sees it on its next tick and stops reposting.
	 */
	public static void autoPreLoadInterstitials(final Context _context, boolean state) {
		auto_pre_cache_interstitial = state;
		if (auto_pre_cache_interstitial) {
			
			interstitial_pre_cache_running = true;
			
			Runnable interstitial_pre_loader = new Runnable() {
				@Override
				public void run() {
					// Each tick loads when below the cache limit and then reposts itself. With
					// defaults, 1 of 2 cached and a successful last load give a 5000 ms wait, a
					// full cache gives 20000 ms, and a failed last load gives 60000 ms in either
					// case.
					if (auto_pre_cache_interstitial) {
						if (Interstitial_Models.size() < cache_interstitial_limit) {
							preLoadInterstitial(_context);    
							// The load just requested runs on a worker thread, so the flag read
							// here normally reflects the previous finished load.
							if(!failed_to_load_interstitial) {
								mHandler.postDelayed(this, auto_cache_delay_success);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}
						} else {
							if(!failed_to_load_interstitial) {
								mHandler.postDelayed(this, auto_cache_delay_idle);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}
						}
					}
				}
			};
			// The first tick runs as soon as mHandler processes the message.
			mHandler.post(interstitial_pre_loader);
		}
	}

	/**
	 * Same loop as autoPreLoadInterstitials, for rewarded videos and their cache limit.
	 */
	public static void autoPreLoadRewardedVideo(final Context _context, boolean state) {
		auto_pre_cache_rewarded_video = state;
		if (auto_pre_cache_rewarded_video) {
			
			rewarded_video_pre_cache_running = true;
			
			Runnable rewarded_video_pre_loader = new Runnable() {
				@Override
				public void run() {
					if (auto_pre_cache_rewarded_video) {
						if (RewardedVideo_Models.size() < cache_rewarded_video_limit) {
							preLoadRewardedVideo(_context);   
							if(!failed_to_load_rewarded_video) {
								mHandler.postDelayed(this, auto_cache_delay_success);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}
						} else {
							if(!failed_to_load_rewarded_video) {
								mHandler.postDelayed(this, auto_cache_delay_idle);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}	
						}
					}
				}
			};
			mHandler.post(rewarded_video_pre_loader);
		}
	}

	/**
	 * Same loop as autoPreLoadInterstitials, for playables and their cache limit.
	 */
	public static void autoPreLoadPlayable(final Context _context, boolean state) {
		auto_pre_cache_playable = state;
		if (auto_pre_cache_playable) {
			
			playable_pre_cache_running = true;
			
			Runnable playable_pre_loader = new Runnable() {
				@Override
				public void run() {
					if (auto_pre_cache_playable) {
						if (Playable_Models.size() < cache_playable_limit) {
							preLoadPlayable(_context);   
							if(!failed_to_load_playable) {
								mHandler.postDelayed(this, auto_cache_delay_success);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}
						} else {
							if(!failed_to_load_playable) {
								mHandler.postDelayed(this, auto_cache_delay_idle);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}	
						}
					}
				}
			};
			mHandler.post(playable_pre_loader);
		}
	}
	
	/**
	 * Same loop for panels; the tick calls LoadPanel directly because the auto flag has just been
	 * checked.
	 */
	public static void autoPreLoadPanel(final Context _context, boolean state) {
		auto_pre_cache_panel = state;
		if (auto_pre_cache_panel) {
			
			panel_pre_cache_running = true;
			
			Runnable panel_pre_loader = new Runnable() {
				@Override
				public void run() {
					if (auto_pre_cache_panel) {
						if (Panel_Models.size() < cache_panel_limit) {
							LoadPanel(_context);   
							if(!failed_to_load_panel) {
								mHandler.postDelayed(this, auto_cache_delay_success);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}
						} else {
							if(!failed_to_load_panel) {
								mHandler.postDelayed(this, auto_cache_delay_idle);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}	
						}
					}
				}
			};
			mHandler.post(panel_pre_loader);
		}
	}

	/**
	 * Runs every 10000 ms on mHandler, resuming the preload loops while Data.inForeground reports
	 * the app in front and pausing them otherwise.
	 */
	public static void appInForegroundRunnable(final Context _context) {

		Runnable appInForeground = new Runnable() {
			@Override
			public void run() {
				if (Data.inForeground(_context)) {
					resumeAdPreCache(_context);
				} else {
					pauseAdPreCache();
				}
				// Reposted after the check because pauseAdPreCache clears every callback on
				// mHandler, this one included; posting afterwards keeps the monitor alive.
				mHandler.postDelayed(this, 10000);
			}
		};
		mHandler.post(appInForeground);
	}

	/**
	 * Removes every pending runnable on mHandler, stopping all preload loops at once, and clears
	 * the running flags so resumeAdPreCache can start them again. The auto flags are kept, so the
	 * loops resume with the same settings.
	 */
	public static void pauseAdPreCache() {
		mHandler.removeCallbacksAndMessages(null);
		interstitial_pre_cache_running = false;
		rewarded_video_pre_cache_running = false;
		playable_pre_cache_running = false;
		panel_pre_cache_running = false;
	}

	/**
	 * Restarts only loops that are enabled but not running, so the monitor's call every 10 seconds
	 * does not stack duplicate loops.
	 */
	public static void resumeAdPreCache(Context _context) {
		if (auto_pre_cache_interstitial && !interstitial_pre_cache_running) {
			autoPreLoadInterstitials(_context, auto_pre_cache_interstitial);
		}
		if (auto_pre_cache_rewarded_video && !rewarded_video_pre_cache_running) {
			autoPreLoadRewardedVideo(_context, auto_pre_cache_rewarded_video);
		}
		if (auto_pre_cache_playable && !playable_pre_cache_running) {
			autoPreLoadPlayable(_context, auto_pre_cache_playable);
		}
		if (auto_pre_cache_panel && !panel_pre_cache_running) {
			autoPreLoadPanel(_context, auto_pre_cache_panel);
		}
	}

	/**
	 * Applies to models built by later loads.
	 */
	public static void setConnectionLimit(int limit) {
		connection_speed_limit = limit;
	}

	/**
	 * Loads only while auto-preload for the type is on, so a show-triggered refill does nothing
	 * once it is switched off.
	 */
	private static void preLoadInterstitial(Context _context) {
		if (auto_pre_cache_interstitial) {
			LoadInterstitial(_context);    
		}
	}
	
	private static void preLoadRewardedVideo(Context _context) {
		if (auto_pre_cache_rewarded_video) {
			LoadRewardedVideo(_context);
		}
	}

	private static void preLoadPlayable(Context _context) {
		if (auto_pre_cache_playable) {
			LoadPlayable(_context);
		}
	}

	/**
	 * The loops read these values when they next repost, so a change applies from the following
	 * tick.
	 */
	public static void setAutoCacheDelaySuccess(int delay) {
		auto_cache_delay_success = delay;
	}
	
	public static void setAutoCacheDelayIdle(int delay) {
		auto_cache_delay_idle = delay;
	}
	
	public static void setAutoCacheDelayFailed(int delay) {
		auto_cache_delay_failed = delay;
	}
	
	/**
	 * Read by canLoadInterstitial and the preload loop; lowering it below the current cache size
	 * stops new loads but keeps the cached ads.
	 */
	public static void setInterstitialCacheLimit(int _limit) {
		cache_interstitial_limit = _limit;
	}

	public static void setRewardedVideoCacheLimit(int _limit) {
		cache_rewarded_video_limit = _limit;
	}

	public static void setPlayableCacheLimit(int _limit) {
		cache_playable_limit = _limit;
	}

	public static void setPanelCacheLimit(int _limit) {
		cache_panel_limit = _limit;
	}
	
	/**
	 * True only when Init has run, no load of this type is in flight and the cache is below its
	 * limit.
	 */
	private static boolean canLoadInterstitial() {
		return (initialized && !is_loading_interstitial && cache_interstitial_limit > Interstitial_Models.size());
	}

	private static boolean canLoadRewardedVideo() {
		return (initialized && !is_loading_rewarded_video && cache_rewarded_video_limit > RewardedVideo_Models.size());
	}

	private static boolean canLoadPlayable() {
		return (initialized && !is_loading_playable && cache_playable_limit > Playable_Models.size());
	}
	
	private static boolean canLoadPanel() {
		return (initialized && !is_loading_panel && cache_panel_limit > Panel_Models.size());
	}

	/**
	 * Validates the oldest cached interstitial. An invalid head is removed without another event
	 * because isInterstitialModelValid already reported it; an empty cache dispatches an error
	 * instead. Only the head is checked, so reaching a valid ad behind it takes another call.
	 */
	private static boolean canShowInterstitial() {
		
		boolean result = false;

		if (Interstitial_Models.size() > 0) {
			if (isInterstitialModelValid(Interstitial_Models.get(0))) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		if (!result) {
			if (Interstitial_Models.size() > 0) {
				Interstitial_Models.remove(0);

			} else {
				EventDispatcher.interstitialError("Interstitial not loaded");
			}
		}
		return result;
	}

	/**
	 * Like canShowInterstitial, except that the error event is dispatched both when the cache is
	 * empty and when an invalid head is dropped.
	 */
	private static boolean canShowRewardedVideo() {
		boolean result = false;
		if (RewardedVideo_Models.size() > 0) {
			if (isRewardedVideoModelValid(RewardedVideo_Models.get(0))) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		if (!result) {
			if (RewardedVideo_Models.size() > 0) {
				RewardedVideo_Models.remove(0);
			}
			EventDispatcher.rewardedVideoError("Rewarded video not loaded");
		}
		return result;
	}

	/**
	 * Builds the full load URL: the type path, then the device and app parameters, then any
	 * capping id lists.
	 */
	private static String getAdLoadURL(Context _context, int type) {
		String base_url = "https://ads.example/v1/load/";
		switch (type) {
		case AD_TYPE_INTERSTITIAL:
			base_url += "interstitial?";
			break;
		case AD_TYPE_VIDEO:
			base_url += "video?";
			break;
		case AD_TYPE_PLAYABLE:
			base_url += "playable?";
			break;
		case AD_TYPE_PANEL:
			base_url += "panel?";
			break;
		default:
			break;
		}
		base_url += getURLParameters(_context);
		base_url += getCreativeCappingParams(type);
		base_url += getCampaignCappingParams(type);
		
		// Keeps only the first 2000 characters. The capping lists come last, so they are cut
		// first: a 2150-character URL loses its final 150 characters of campaign or creative ids,
		// possibly in the middle of an id.
		if(base_url.length() > 2000) {
			base_url = base_url.substring(0, 2000);
		}
		
		Logger.d(TUTO_ADS_TAG, base_url);
		return base_url;
	}

	/**
	 * Appends device, app and SDK parameters in a fixed order, ending with the installed-app lists
	 * built in Init.
	 */
	private static String getURLParameters(Context _context) {

		String parameters = "";

		parameters += "bundle_id=" + Data.getBundleID(_context);
		parameters += "&platform=" + Data.getPlatformName();
		parameters += "&app_id=" + Data.getProductionID(_context);
		parameters += "&app_version=" + Data.getAppVersion(_context);
		parameters += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
		parameters += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;
		parameters += "&screen_h=" + Data.getScreenHeight(_context);
		parameters += "&screen_w=" + Data.getScreenWidth(_context);
		parameters += "&screen_dpi=" + Data.getScreenDPI(_context);
		parameters += "&bundle_ids=" + game_list;
		parameters += "&bundle_ids_versions=" + game_version_list;

		return parameters;
	}

	/**
	 * Checks in order that the image path is non-null and names an existing file that is not a
	 * directory, then that the click link is non-empty. The first failing check reports to the
	 * model's error link and dispatches interstitialError, and later checks are skipped.
	 */
	private static boolean isInterstitialModelValid(InterstitialModel model) {
		boolean result = false;
		if (model.getImageLink() != null) {
			File f = new File(model.getImageLink());
			if (!f.exists() || f.isDirectory()) {
				invalidVastModelError(model, "isInterstitialModelValid", "Interstitial Image does not exist");
				EventDispatcher.interstitialError("Interstitial Image does not exist");
			} else {
				if (model.getClickThroughLink() == null || model.getClickThroughLink().equals("")) {
					invalidVastModelError(model, "isInterstitialModelValid", "Interstitial click link is null or empty");
					EventDispatcher.interstitialError("Interstitial click link is null or empty");
				} else {
					result = true;
				}
			}
		} else {
			invalidVastModelError(model, "isInterstitialModelValid", "Interstitial Image link is null");
			EventDispatcher.interstitialError("Interstitial Image link is null");
		}
		return result;
	}

	/**
	 * Checks the video path, then the image path, then the click link, stopping at the first
	 * failure with one error report and one rewardedVideoError.
	 */
	private static boolean isRewardedVideoModelValid(RewardedVideoModel model) {

		boolean result = false;

		if (model.getVideoLink() != null) {
			File f = new File(model.getVideoLink());
			if (!f.exists() || f.isDirectory()) {
				invalidVastModelError(model, "isRewardedVideoModelValid", "Rewarded Video file does not exist");
				EventDispatcher.rewardedVideoError("Rewarded Video file does not exist");
			} else {
				if (model.getImageLink() != null) {
					File i = new File(model.getImageLink());
					if (!i.exists() || i.isDirectory()) {
						invalidVastModelError(model, "isRewardedVideoModelValid", "Rewarded Video image file does not exist");
						EventDispatcher.rewardedVideoError("Rewarded Video image file does not exist");
					} else {
						if (model.getClickThroughLink() == null || model.getClickThroughLink().equals("")) {
							invalidVastModelError(model, "isRewardedVideoModelValid", "Rewarded Video click link is null or empty");
							EventDispatcher.rewardedVideoError("Rewarded Video click link is null or empty");
						} else {
							result = true;
						}
					}
				} else {
					invalidVastModelError(model, "isRewardedVideoModelValid", "Rewarded Video image link is null");
					EventDispatcher.rewardedVideoError("Rewarded Video image link is null");
				}
			}
		} else {
			invalidVastModelError(model, "isRewardedVideoModelValid", "Rewarded Video link is null");
			EventDispatcher.rewardedVideoError("Rewarded Video link is null");
		}
		return result;
	}

	/**
	 * Checks the playable file, then the click link, then the alternative click link; unlike the
	 * interstitial and video checks, both links are required here.
	 */
	private static boolean isPlayableModelValid(PlayableModel model) {

		boolean result = false;

		if (model.getPlayableLink() != null) {
			File f = new File(model.getPlayableLink());
			if (!f.exists() || f.isDirectory()) {
				invalidVastModelError(model, "isPlayableModelValid", "Playable file does not exist");
				EventDispatcher.playableError("Playable file does not exist");
			} else {
				if (model.getClickThroughLink() == null || model.getClickThroughLink().equals("")) {
					invalidVastModelError(model, "isPlayableModelValid", "Click Link is null or empty");
					EventDispatcher.playableError("Click Link is null or empty");
				} else {
					if (model.getClickThroughAlternativeLink() == null || model.getClickThroughAlternativeLink().equals("")) {
						invalidVastModelError(model, "isPlayableModelValid", "Click Alternative Link is null or empty");
						EventDispatcher.playableError("Click Alternative Link is null or empty");
					} else {
						result = true;
					}
				}
			}
		} else {
			invalidVastModelError(model, "isPlayableModelValid", "Playable File link is null");
			EventDispatcher.playableError("Playable File link is null");
		}
		return result;
	}

	private static boolean isPanelModelValid(PanelModel model) {
		
		// TODO: add checks for panel
	
		boolean result = true;
		
		
		return result;
	}
	/**
	 * Depth-first: children are deleted before their directory, since File.delete does not remove
	 * a directory that still has entries. Failed deletions are ignored.
	 */
	private static void DeleteFileRecursive(File fileOrDirectory) {

		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteFileRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Fires the impression link of every cached playable whose ID matches the message's id. With
	 * an empty cache the id is never read, so a message without one raises nothing; otherwise a
	 * missing id is reported as a JSONException.
	 */
	public static void PlayableCompleted(JSONObject message) {
		try {
			for (int i = 0; i < Playable_Models.size(); i++) {
				String id = message.getString("id");
				if (Playable_Models.get(i).getID().equals(id)) {
					TrackEvent.dispatchEvent(Playable_Models.get(i).tracker.getEventLink("base_ad_impression"));
				}
			}
		} catch (JSONException e) {
			String stack_trace = Log.getStackTraceString(e);
			String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableCompleted", "JSONException", null, null, stack_trace);
			TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
		}
	}

	/**
	 * Deletes the matching playable's file on a low-priority thread and drops the model from the
	 * cache, freeing a slot for the next load.
	 */
	public static void PlayableRelease(JSONObject message) {
		try {
			for (int i = 0; i < Playable_Models.size(); i++) {
				String id = message.getString("id");
				if (Playable_Models.get(i).getID().equals(id)) {

					final String file_link = Playable_Models.get(i).getPlayableLink();
					Thread worker_thread = new Thread(new Runnable() {
						public void run() {
							File f = new File(file_link);
							f.delete();
						}
					});
					worker_thread.setPriority(Thread.MIN_PRIORITY);
					worker_thread.start();
					Playable_Models.remove(i);
				}
			}
		} catch (JSONException e) {
			String stack_trace = Log.getStackTraceString(e);
			String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableRelease", "JSONException", null, null, stack_trace);
			TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
		}
	}

	/**
	 * Forwards the message's msg text to the matching playable's error link; a missing msg is
	 * reported as a JSONException.
	 */
	public static void PlayableReportError(JSONObject message) {
		try {
			for (int i = 0; i < Playable_Models.size(); i++) {
				String id = message.getString("id");
				if (Playable_Models.get(i).getID().equals(id)) {

					TrackEvent.dispatchEventError(Playable_Models.get(i).tracker.getEventLink("base_ad_error"), message.getString("msg"));
				}
			}
		} catch (JSONException e) {
			String stack_trace = Log.getStackTraceString(e);
			String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableReportError", "JSONException", null, null, stack_trace);
			TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
		}
	}

	/**
	 * Fires the click link of each cached playable whose ID matches the message's id.
	 */
	public static void PlayableClicked(JSONObject message) {
		try {
			for (int i = 0; i < Playable_Models.size(); i++) {
				String id = message.getString("id");
				if (Playable_Models.get(i).getID().equals(id)) {

					TrackEvent.dispatchEvent(Playable_Models.get(i).tracker.getEventLink("base_ad_click"));
				}
			}
		} catch (JSONException e) {
			String stack_trace = Log.getStackTraceString(e);
			String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableClicked", "JSONException", null, null, stack_trace);
			TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
		}
	}
	
	/**
	 * Panel counterpart of PlayableCompleted, matching on the same id field.
	 */
	public static void PanelCompleted(JSONObject message) {
		try {
			for (int i = 0; i < Panel_Models.size(); i++) {
				String id = message.getString("id");
				if (Panel_Models.get(i).getID().equals(id)) {
					TrackEvent.dispatchEvent(Panel_Models.get(i).tracker.getEventLink("base_ad_impression"));
				}
			}
		} catch (JSONException e) {
			String stack_trace = Log.getStackTraceString(e);
			String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PanelCompleted", "JSONException", null, null, stack_trace);
			TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
		}
	}

	/**
	 * Deletes the file named by the matching panel model's getPlayableLink on a separate thread
	 * and removes the model from the cache.
	 */
	public static void PanelRelease(JSONObject message) {
		try {
			for (int i = 0; i < Panel_Models.size(); i++) {
				String id = message.getString("id");
				if (Panel_Models.get(i).getID().equals(id)) {

					final String file_link = Panel_Models.get(i).getPlayableLink();
					Thread worker_thread = new Thread(new Runnable() {
						public void run() {
							File f = new File(file_link);
							f.delete();
						}
					});
					worker_thread.setPriority(Thread.NORM_PRIORITY);
					worker_thread.start();
					Panel_Models.remove(i);
				}
			}
		} catch (JSONException e) {
			String stack_trace = Log.getStackTraceString(e);
			String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PanelRelease", "JSONException", null, null, stack_trace);
			TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
		}
	}

	/**
	 * Forwards the message's msg text to the matching panel's error link.
	 */
	public static void PanelReportError(JSONObject message) {
		try {
			for (int i = 0; i < Panel_Models.size(); i++) {
				String id = message.getString("id");
				if (Panel_Models.get(i).getID().equals(id)) {

					TrackEvent.dispatchEventError(Panel_Models.get(i).tracker.getEventLink("base_ad_error"), message.getString("msg"));
				}
			}
		} catch (JSONException e) {
			String stack_trace = Log.getStackTraceString(e);
			String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PanelReportError", "JSONException", null, null, stack_trace);
			TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
		}
	}

	/**
	 * Fires the click link of each cached panel whose ID matches the message's id.
	 */
	public static void PanelClicked(JSONObject message) {
		try {
			for (int i = 0; i < Panel_Models.size(); i++) {
				String id = message.getString("id");
				if (Panel_Models.get(i).getID().equals(id)) {

					TrackEvent.dispatchEvent(Panel_Models.get(i).tracker.getEventLink("base_ad_click"));
				}
			}
		} catch (JSONException e) {
			String stack_trace = Log.getStackTraceString(e);
			String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PanelClicked", "JSONException", null, null, stack_trace);
			TrackEvent.dispatchEventError(getErrorEventLink(), err_msg);
		}
	}
	
	/**
	 * Before Init this returns BASE_ERROR_EVENT without query parameters, so early errors are
	 * still sent.
	 */
	public static String getErrorEventLink() {

		// just in case the error event link is requested prior to initialization

		if (error_event_link == null) {
			return BASE_ERROR_EVENT;
		}

		return error_event_link;
	}
	
	/**
	 * Appends app, platform and SDK version parameters to BASE_ERROR_EVENT; called from Init after
	 * Data.init.
	 */
	private static void generateErrorLink(Context _context) {

		error_event_link = BASE_ERROR_EVENT;
		error_event_link += "?production_app_id=" + Data.getProductionID(_context);
		error_event_link += "&app_version=" + Data.getAppVersion(_context);
		error_event_link += "&platform=" + Data.getPlatformName();
		error_event_link += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
		error_event_link += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;
	}

	/**
	 * Reports a validation failure to the model's own base_ad_error tracking link, attaching the
	 * raw VAST text when the model has one.
	 */
	private static void invalidVastModelError(AdBaseModel model, String method, String error) {

		String vast = null;

		if (model != null && model.VAST_Model != null) {
			vast = model.VAST_Model.getVastString();
		}
		String err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, method, error, vast, null, null);
		TrackEvent.dispatchEventError(model.tracker.getEventLink("base_ad_error"), err_msg);
	}
	
	/**
	 * Sends the model construction time in milliseconds as an Ads event through
	 * GoogleAnalytics.TrackEvent, with ad_type as the label.
	 */
	private static void trackPreLoadTime(String ad_type, String time) {

		// only a random 10% sample of preloads is reported
		double track_percent = 0.1;
		if (Math.random() >= track_percent) {
			return;
		}

		String v = "1";
		String t = "event";
		String ec = "Ads";
		String ea = "Ad%20Preloaded";

		GoogleAnalytics.TrackEvent(v, Data.google_analytics_id, Data.client_id, t, ec, ea, ad_type, time);
	}
	
	/**
	 * Appends the id to the type's loaded list, then counts its occurrences; once the count
	 * reaches global_creative_capping the id joins the capping list, only once. With capping 2,
	 * the first load of creative 7 counts 1 and caps nothing; the second counts 2, so 7 is capped
	 * and later requests carry ad_creative_ids=7;. With capping 0 every id is capped on its first
	 * load, but none are sent while capping stays 0.
	 */
	private static void addCreativeToCap(int ad_type, int id) {
		creative_loaded_list.get(ad_type).add(id);
		int amount = 0;
		for (int i = 0; i < creative_loaded_list.get(ad_type).size(); i++) {
			if (creative_loaded_list.get(ad_type).get(i) == id) {
				amount++;
				if (amount >= global_creative_capping) {
					if (!creative_capping_list.get(ad_type).contains(id)) {
						creative_capping_list.get(ad_type).add(id);
					}
				}
			}
		}
	}

	/**
	 * Same counting as addCreativeToCap, for campaign ids against global_campaign_capping.
	 */
	private static void addCampaignToCap(int ad_type, int id) {
		campaign_loaded_list.get(ad_type).add(id);
		int amount = 0;
		for (int i = 0; i < campaign_loaded_list.get(ad_type).size(); i++) {
			if (campaign_loaded_list.get(ad_type).get(i) == id) {
				amount++;
				if (amount >= global_campaign_capping) {
					if (!campaign_capping_list.get(ad_type).contains(id)) {
						campaign_capping_list.get(ad_type).add(id);
					}
				}
			}
		}
	}

	/**
	 * Empty unless capping is on and the type has capped ids; otherwise each id is followed by
	 * ';', so ids 7 and 12 give &ad_creative_ids=7;12;.
	 */
	private static String getCreativeCappingParams(int ad_type) {
		String param = "";
		if (global_creative_capping > 0 && creative_capping_list.get(ad_type).size() != 0) {
			param += "&ad_creative_ids=";
			for (int i = 0; i < creative_capping_list.get(ad_type).size(); i++) {
				param += String.valueOf(creative_capping_list.get(ad_type).get(i)) + ";";
			}
		}
		return param;
	}

	/**
	 * Same format as the creative parameter, so campaigns 3 and 5 give &ad_campaign_ids=3;5;.
	 */
	private static String getCampaignCappingParams(int ad_type) {
		String param = "";
		if (global_campaign_capping > 0 && campaign_capping_list.get(ad_type).size() != 0) {
			param += "&ad_campaign_ids=";
			for (int i = 0; i < campaign_capping_list.get(ad_type).size(); i++) {
				param += String.valueOf(campaign_capping_list.get(ad_type).get(i)) + ";";
			}
		}
		return param;
	}
}
