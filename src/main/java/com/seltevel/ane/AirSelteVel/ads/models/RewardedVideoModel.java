/*
 * Construction downloads the end-card StaticResource first (in the superclass) and then the
 * MediaFile; either path may be null if its download fails. The duration is the VAST Duration in
 * whole seconds.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

/** A video ad: the MediaFile, then the StaticResource as its end card. */
public class RewardedVideoModel extends InterstitialModel {

	private final String video_link;

	public RewardedVideoModel(Context _context, VASTModel _vast_model, int _connection_speed_limit) {
		super(_context, _vast_model, _connection_speed_limit);
		video_link = download(_vast_model.getValue("MediaFile"));
	}

	public String getVideoLink() {
		return video_link;
	}

	public int getVideoDuration() {
		return VAST_Model.getDuration();
	}
}
