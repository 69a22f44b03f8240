package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** An ad that the AIR side shows itself: the MediaFile, handed over with its links as JSON. */
public class PlayableModel extends AdBaseModel {

	private final String id = UUID.randomUUID().toString();
	private final String playable_link;

	public PlayableModel(Context _context, VASTModel _vast_model, int _connection_speed_limit) {
		super(_context, _vast_model, _connection_speed_limit);
		playable_link = download(_vast_model.getValue("MediaFile"));
	}

	public String getID() {
		return id;
	}

	public String getPlayableLink() {
		return playable_link;
	}

	/** {"id", "file", "click_through", "click_through_alternative"}, or null when it can't be made. */
	public String generateModelJSON() {
		try {
			return new JSONObject().put("id", id).put("file", playable_link).put("click_through", getClickThroughLink())
					.put("click_through_alternative", getClickThroughAlternativeLink()).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
