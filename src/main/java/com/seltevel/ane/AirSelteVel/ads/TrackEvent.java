package com.seltevel.ane.AirSelteVel.ads;

import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hits tracking links and posts error reports, each on a thread of its own.
 */
public class TrackEvent {

	public static void dispatchEvent(String _link) {
		send(_link, null);
	}

	public static void dispatchEventError(String _link, String _message) {
		send(_link, _message == null ? "" : _message);
	}

	public static String buildErrorMessage(String _tag, String _method, String _error, String _vast, String _info, String _stack_trace) {
		try {
			return new JSONObject().put("tag", _tag).put("method", _method).put("error", _error).put("vast", _vast)
					.put("info", _info).put("stack_trace", _stack_trace).toString();
		} catch (JSONException e) {
			return _tag + ":" + _method + ":" + _error;
		}
	}

	/** A GET of _link, or a POST of _body to it when there is a body; nothing without a link. */
	private static void send(final String _link, final String _body) {
		if (_link == null || _link.equals("")) {
			return;
		}
		Thread _thread = new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection _connection = (HttpURLConnection) new URL(_link).openConnection();
					if (_body != null) {
						_connection.setRequestMethod("POST");
						_connection.setDoOutput(true);
						OutputStream _out = _connection.getOutputStream();
						_out.write(_body.getBytes("UTF-8"));
						_out.close();
					}
					_connection.getResponseCode();
					_connection.disconnect();
				} catch (Exception e) {
					Logger.d(TutoAds.TUTO_ADS_TAG, "TrackEvent:send:" + e + " " + _link);
				}
			}
		});
		_thread.start();
	}
}
