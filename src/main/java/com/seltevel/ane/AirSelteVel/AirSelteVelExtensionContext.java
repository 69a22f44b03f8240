/*
 * Registers the native calls that the ActionScript side of an Adobe AIR native extension can
 * invoke by name. The AIR runtime asks this context for getFunctions, and each string key becomes
 * a callable name whose value is a fresh FREFunction that handles that call. The context keeps no
 * state of its own: it only builds this lookup table, and all behaviour lives in the function
 * classes. Comments group the keys into general, local notification and ad-related calls.
 */
package com.seltevel.ane.AirSelteVel;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelayFailedFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelayIdleFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelaySuccessFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCachePanelFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCachePlayableFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.CancelAllNotificationsFunction;
import com.seltevel.ane.AirSelteVel.functions.CancelNotificationByIdFunction;
import com.seltevel.ane.AirSelteVel.functions.ConnectionSpeedLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.GetActiveNotificationListFunction;
import com.seltevel.ane.AirSelteVel.functions.GetAllTutoAppsFunction;
import com.seltevel.ane.AirSelteVel.functions.GetInstallReferrer;
import com.seltevel.ane.AirSelteVel.functions.GetNotificationCountFunction;
import com.seltevel.ane.AirSelteVel.functions.GetNotificationIDFunction;
import com.seltevel.ane.AirSelteVel.functions.InitAdolfFunction;
import com.seltevel.ane.AirSelteVel.functions.InterstitialCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.IsInstalledFunction;
import com.seltevel.ane.AirSelteVel.functions.IsSupportedFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadPanelFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadPlayableFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelClickedFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelCompletedFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelReleaseFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelReportErrorFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableClickedFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableCompletedFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableReleaseFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableReportErrorFunction;
import com.seltevel.ane.AirSelteVel.functions.RequestIDFAFunction;
import com.seltevel.ane.AirSelteVel.functions.RewardedVideoCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.ScheduleNotificationFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignCappingFunction;
import com.seltevel.ane.AirSelteVel.functions.SetClientIdFunction;
import com.seltevel.ane.AirSelteVel.functions.SetConfigUrlFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeCappingFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGoogleAnalyticsIdFunction;
import com.seltevel.ane.AirSelteVel.functions.ShareImageFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowRewardedVideoFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Context object whose only role is to supply the function table below; it declares no fields.
 */
public class AirSelteVelExtensionContext extends FREContext 
{
	/**
	 * Nothing to release: the context owns no resources, and the function objects are created
	 * inside getFunctions rather than kept in fields.
	 */
	@Override
	public void dispose() {}

	/**
	 * Called by the AIR runtime to build the name-to-handler lookup; a name that is not put into
	 * this map cannot be invoked from ActionScript.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// Keys are exact, case-sensitive names. A second put with the same key would silently
		// replace the earlier handler, so each key must stay unique. Each call allocates a new map
		// and new function objects.
		Map<String,FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		//GENERAL
		functionMap.put("IsSupported", new IsSupportedFunction());
		// The key string, not the class name, is the contract with the ActionScript caller.
		// Renaming a key breaks every caller that uses the old name, even though the Java class is
		// unchanged.
		functionMap.put("RequestIDFA", new RequestIDFAFunction());
		functionMap.put("IsInstalled", new IsInstalledFunction());
		functionMap.put("GetAllTutoApps", new GetAllTutoAppsFunction());
		functionMap.put("ShareImage", new ShareImageFunction());
		
		//LOCAL NOTIFICATION
		functionMap.put("ScheduleNotification", new ScheduleNotificationFunction());
		// GetInstallReferrer is registered among the notification calls, and its class name has no
		// Function suffix. Only the key matters for dispatch.
		functionMap.put("GetInstallReferrer", new GetInstallReferrer());
		functionMap.put("GetNotificationID", new GetNotificationIDFunction());
		// Here the key and the class name differ: callers use GetActiveNotificationCount, and
		// GetNotificationCountFunction serves it.
		functionMap.put("GetActiveNotificationCount", new GetNotificationCountFunction());
		functionMap.put("GetActiveNotificationList", new GetActiveNotificationListFunction());
		functionMap.put("CancelAllNotifications", new CancelAllNotificationsFunction());
		functionMap.put("CancelNotificationById", new CancelNotificationByIdFunction());
		
		//ADOLF
		functionMap.put("SetConfigUrl", new SetConfigUrlFunction());
		functionMap.put("InitAdolf", new InitAdolfFunction());
		functionMap.put("LoadInterstitial", new LoadInterstitialFunction());
		functionMap.put("ShowInterstitial", new ShowInterstitialFunction());
		functionMap.put("LoadRewardedVideo", new LoadRewardedVideoFunction());		
		functionMap.put("ShowRewardedVideo", new ShowRewardedVideoFunction());
		functionMap.put("LoadPlayable", new LoadPlayableFunction());
		functionMap.put("AutoCacheDelayFailed", new AutoCacheDelayFailedFunction());
		functionMap.put("AutoCacheDelayIdle", new AutoCacheDelayIdleFunction());
		functionMap.put("AutoCacheDelaySuccess", new AutoCacheDelaySuccessFunction());
		functionMap.put("AutoCacheInterstitial", new AutoCacheInterstitialFunction());
		functionMap.put("AutoCacheRewardedVideo", new AutoCacheRewardedVideoFunction());
		functionMap.put("AutoCachePlayable", new AutoCachePlayableFunction());
		functionMap.put("ConnectionSpeedLimit", new ConnectionSpeedLimitFunction());
		functionMap.put("InterstitialCacheLimit", new InterstitialCacheLimitFunction());
		functionMap.put("RewardedVideoCacheLimit", new RewardedVideoCacheLimitFunction());
		functionMap.put("PlayableCacheLimit", new PlayableCacheLimitFunction());
		functionMap.put("PlayableCompleted", new PlayableCompletedFunction());
		functionMap.put("PlayableClicked", new PlayableClickedFunction());
		functionMap.put("PlayableRelease", new PlayableReleaseFunction());
		functionMap.put("PlayableReportError", new PlayableReportErrorFunction());
		functionMap.put("SetClientId", new SetClientIdFunction());
		functionMap.put("SetGoogleAnalyticsId", new SetGoogleAnalyticsIdFunction());
		// The Global prefix exists only in these two keys; the handlers are
		// SetCreativeCappingFunction and SetCampaignCappingFunction.
		functionMap.put("SetGlobalCreativeCapping", new SetCreativeCappingFunction());
		functionMap.put("SetGlobalCampaignCapping", new SetCampaignCappingFunction());
		functionMap.put("AutoCachePanel", new AutoCachePanelFunction());
		functionMap.put("PanelCacheLimit", new PanelCacheLimitFunction());
		functionMap.put("PanelCompleted", new PanelCompletedFunction());
		functionMap.put("PanelClicked", new PanelClickedFunction());
		functionMap.put("PanelRelease", new PanelReleaseFunction());
		functionMap.put("PanelReportError", new PanelReportErrorFunction());
		functionMap.put("LoadPanel", new LoadPanelFunction());
		
		// The caller receives the map itself. HashMap keeps no insertion order, so the grouping
		// above is only for reading.
		return functionMap;
	}
}
