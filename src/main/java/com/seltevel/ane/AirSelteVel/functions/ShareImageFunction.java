/*
 * Opens the system chooser to share the image file whose path is the first argument, with the
 * second argument as text. The file becomes a content URI through the FileProvider authority
 * "<package>.fileprovider", and the read-URI grant lets the chosen app open it.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.File;

/** Shares an image file with a text, through the FileProvider that the manifest declares. */
public class ShareImageFunction implements FREFunction {

	@Override
	public FREObject call(FREContext _context, FREObject[] _args) {
		try {
			Activity _activity = _context.getActivity();
			Intent _share = new Intent(Intent.ACTION_SEND);
			_share.setType("image/*");
			// getUriForFile throws IllegalArgumentException for a path outside the provider's
			// configured roots. The catch then only logs the error, and no chooser opens.
			_share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(_activity, _activity.getPackageName() + ".fileprovider", new File(_args[0].getAsString())));
			_share.putExtra(Intent.EXTRA_TEXT, _args[1].getAsString());
			_share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// A null title leaves the chooser's title to the system.
			_activity.startActivity(Intent.createChooser(_share, null));
		} catch (Exception e) {
			Logger.d("AirSelteVel", "ShareImageFunction:Exception " + e);
		}
		return null;
	}
}
