/*
 * Downloads the VAST StaticResource on the calling thread while it is constructed and keeps the
 * local file path. getImageLink gives null when the tag is missing or the download failed.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

/** An image ad: the StaticResource, shown full screen. */
public class InterstitialModel extends AdBaseModel {

	private final String image_link;

	public InterstitialModel(Context _context, VASTModel _vast_model, int _connection_speed_limit) {
		super(_context, _vast_model, _connection_speed_limit);
		image_link = download(_vast_model.getValue("StaticResource"));
	}

	public String getImageLink() {
		return image_link;
	}
}
