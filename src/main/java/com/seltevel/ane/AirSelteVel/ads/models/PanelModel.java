package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

/** A panel: shown by the AIR side as a playable is. */
public class PanelModel extends PlayableModel {

	public PanelModel(Context _context, VASTModel _vast_model, int _connection_speed_limit) {
		super(_context, _vast_model, _connection_speed_limit);
	}

	public String getPanelJSON() {
		return generateModelJSON();
	}
}
