package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTTracker;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * An ad read from its VAST document, whose files are downloaded into the cache folder Adolf.
 */
public abstract class AdBaseModel {

	public VASTModel VAST_Model;
	public VASTTracker tracker;
	public String load_link;

	private final Context context;
	private final int connection_speed_limit;

	public AdBaseModel(Context _context, VASTModel _vast_model, int _connection_speed_limit) {
		context = _context;
		connection_speed_limit = _connection_speed_limit;
		VAST_Model = _vast_model;
		tracker = new VASTTracker(_vast_model);
	}

	public String getClickThroughLink() {
		return VAST_Model.getValue("ClickThrough");
	}

	public String getClickThroughAlternativeLink() {
		return VAST_Model.getValue("ClickThroughAlternative");
	}

	/**
	 * Downloads _link into the cache and gives the file's path, or null when the download fails,
	 * is empty or its average speed falls below the connection speed limit (kB/s) after a second.
	 */
	protected String download(String _link) {
		if (_link == null) {
			return null;
		}
		File _file = null;
		try {
			File _folder = new File(context.getExternalCacheDir(), "Adolf");
			_folder.mkdirs();
			_file = File.createTempFile("ad_", "_" + new File(new URL(_link).getPath()).getName(), _folder);
			long _start = System.currentTimeMillis();
			long _size = 0;
			InputStream _in = new URL(_link).openConnection().getInputStream();
			OutputStream _out = new FileOutputStream(_file);
			try {
				byte[] _buffer = new byte[8192];
				for (int _read; (_read = _in.read(_buffer)) != -1;) {
					_out.write(_buffer, 0, _read);
					_size += _read;
					long _elapsed = System.currentTimeMillis() - _start;
					if (_elapsed >= 1000 && _size * 1000 / 1024 / _elapsed < connection_speed_limit) {
						throw new Exception("download slower than " + connection_speed_limit + " kB/s");
					}
				}
			} finally {
				_in.close();
				_out.close();
			}
			if (_size == 0) {
				throw new Exception("empty download");
			}
			return _file.getAbsolutePath();
		} catch (Exception e) {
			Logger.d(TutoAds.TUTO_ADS_TAG, "AdBaseModel:download:" + e + " " + _link);
			if (_file != null) {
				_file.delete();
			}
			return null;
		}
	}
}
