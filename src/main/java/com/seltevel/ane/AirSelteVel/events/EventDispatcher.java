/*
 * Forwards native ad and identifier events to the AIR runtime as status events. Each public static
 * method picks one event code constant and a level string, and hands both to dispatchEvent, which
 * sends them through the extension context. Fixed outcomes such as loaded, opened or no fill use a
 * fixed readable level. Errors and loaded playable or panel data are passed through as the level,
 * and reportIDFA passes the identifier itself. While the extension context is null nothing is
 * sent, so such calls are dropped rather than queued.
 */
package com.seltevel.ane.AirSelteVel.events;

import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;

public class EventDispatcher {

    /**
     * Each constant's value equals its name and becomes the code of a status event, so changing a
     * value changes what every listener receives for that event.
     */
    public static final String INTERSTITIAL_LOADED = "INTERSTITIAL_LOADED";
    public static final String INTERSTITIAL_OPENED = "INTERSTITIAL_OPENED";
    public static final String INTERSTITIAL_CLICKED = "INTERSTITIAL_CLICKED";
    public static final String INTERSTITIAL_CLOSED = "INTERSTITIAL_CLOSED";
    public static final String INTERSTITIAL_NOFILL = "INTERSTITIAL_NOFILL";
    public static final String INTERSTITIAL_ERROR = "INTERSTITIAL_ERROR";

    public static final String REWARDED_VIDEO_LOADED = "REWARDED_VIDEO_LOADED";
    public static final String REWARDED_VIDEO_OPENED = "REWARDED_VIDEO_OPENED";
    public static final String REWARDED_VIDEO_CLOSED = "REWARDED_VIDEO_CLOSED";
    public static final String REWARDED_VIDEO_COMPLETED = "REWARDED_VIDEO_COMPLETED";
    public static final String REWARDED_VIDEO_CLICKED = "REWARDED_VIDEO_CLICKED";
    public static final String REWARDED_VIDEO_NOFILL = "REWARDED_VIDEO_NOFILL";
    public static final String REWARDED_VIDEO_ERROR = "REWARDED_VIDEO_ERROR";

    public static final String PLAYABLE_LOADED = "PLAYABLE_LOADED";
    public static final String PLAYABLE_NOFILL = "PLAYABLE_NOFILL";
    public static final String PLAYABLE_ERROR = "PLAYABLE_ERROR";

    public static final String PANEL_LOADED = "PANEL_LOADED";
    public static final String PANEL_NOFILL = "PANEL_NOFILL";
    public static final String PANEL_ERROR = "PANEL_ERROR";

    /**
     * Unlike the ad events, this code carries a value rather than a message: the identifier string
     * is the level.
     */
    public static final String IDFA_VALUE = "IDFA_VALUE";

    public static void interstitialLoaded() {
        dispatchEvent(INTERSTITIAL_LOADED, "Interstitial Loaded");
    }

    public static void interstitialOpened() {
        dispatchEvent(INTERSTITIAL_OPENED, "Interstitial Opened");
    }

    public static void interstitialClicked() {
        dispatchEvent(INTERSTITIAL_CLICKED, "Interstitial Clicked");
    }

    public static void interstitialClosed() {
        dispatchEvent(INTERSTITIAL_CLOSED, "Interstitial Closed");
    }

    public static void interstitialNoFill() {
        dispatchEvent(INTERSTITIAL_NOFILL, "Interstitial No Fill");
    }

    /**
     * The caller's error text becomes the level unchanged, including a null or empty string.
     */
    public static void interstitialError(String _error) {
        dispatchEvent(INTERSTITIAL_ERROR, _error);
    }

    public static void rewardedVideoLoaded() {
        dispatchEvent(REWARDED_VIDEO_LOADED, "Rewarded Video Loaded");
    }

    public static void rewardedVideoOpened() {
        dispatchEvent(REWARDED_VIDEO_OPENED, "Rewarded Video Opened");
    }

    public static void rewardedVideoClosed() {
        dispatchEvent(REWARDED_VIDEO_CLOSED, "Rewarded Video Closed");
    }

    public static void rewardedVideoCompleted() {
        dispatchEvent(REWARDED_VIDEO_COMPLETED, "Rewarded Video Completed");
    }

    public static void rewardedVideoClicked() {
        dispatchEvent(REWARDED_VIDEO_CLICKED, "Rewarded Video Clicked");
    }

    public static void rewardedVideoNoFill() {
        dispatchEvent(REWARDED_VIDEO_NOFILL, "Rewarded Video No Fill");
    }

    public static void rewardedVideoError(String _error) {
        dispatchEvent(REWARDED_VIDEO_ERROR, _error);
    }

    /**
     * The level carries the loaded payload string instead of a fixed message, so a listener has to
     * read the data from the level field of the event.
     */
    public static void playableLoaded(String _data) {
        dispatchEvent(PLAYABLE_LOADED, _data);
    }

    public static void playableNofill() {
        dispatchEvent(PLAYABLE_NOFILL, "Playable No Fill");
    }

    public static void playableError(String _error) {
        dispatchEvent(PLAYABLE_ERROR, _error);
    }

    /**
     * Same pattern as playableLoaded: the panel payload is sent as the level.
     */
    public static void panelLoaded(String _data) {
        dispatchEvent(PANEL_LOADED, _data);
    }

    public static void panelNofill() {
        dispatchEvent(PANEL_NOFILL, "Playable No Fill");
    }

    public static void panelError(String _error) {
        dispatchEvent(PANEL_ERROR, _error);
    }

    /**
     * The identifier is sent as the level of an IDFA_VALUE event, with no formatting or checks
     * applied.
     */
    public static void reportIDFA(String _idfa) {
        dispatchEvent(IDFA_VALUE, _idfa);
    }

    /**
     * dispatchStatusEventAsync queues the event and returns, so the calling thread does not wait
     * for listeners. The null check turns every dispatch into a silent no-op whenever
     * AirSelteVelExtension.context is null.
     */
    private static void dispatchEvent(String _code, String _level) {
        if (AirSelteVelExtension.context != null) {
            AirSelteVelExtension.context.dispatchStatusEventAsync(_code, _level);
        }
    }
}
