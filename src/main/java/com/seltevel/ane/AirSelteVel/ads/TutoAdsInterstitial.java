/*
 * An activity that reads its ad from intent extras: a local image path, tracking links
 * (event_impression, event_click, event_error) and click-through links. onCreate calls show(),
 * which the rewarded-video subclass overrides; here show displays the image and counts an
 * impression only once the image is on screen. A click, a close (by button or Back) and a failure
 * each reach the AIR side through a dispatch method, which the subclass overrides to send its own
 * event kinds.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.utils.Logger;

/**
 * Shows an interstitial's image (link_to_image) full screen with a close button; a tap on the
 * image opens its click-through link.
 */
public class TutoAdsInterstitial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show() runs on every onCreate, so an activity re-created by the system builds its view
		// and sends tracking hits again.
		show();
	}

	protected void show() {
		// No impression is sent when the image fails, because showImage has already reported the
		// error and finished.
		if (showImage()) {
			TrackEvent.dispatchEvent(getIntent().getStringExtra("event_impression"));
		}
	}

	/** Shows the image, or reports it and finishes when it can't be shown. */
	protected boolean showImage() {
		// decodeFile gives null when the file can't be read or decoded, and that leads to the
		// error path.
		Bitmap _image = BitmapFactory.decodeFile(getIntent().getStringExtra("link_to_image"));
		if (_image == null) {
			reportError("Image can not be shown");
			return false;
		}
		FrameLayout _layout = new FrameLayout(this);
		_layout.setBackgroundColor(Color.BLACK);

		ImageView _image_view = new ImageView(this);
		_image_view.setImageBitmap(_image);
		_image_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _view) {
				click();
			}
		});
		_layout.addView(_image_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		Button _close = new Button(this);
		_close.setText("Close");
		_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _view) {
				close();
			}
		});
		// Close is added after the image, so the FrameLayout draws it on top and it takes taps in
		// the top end corner.
		_layout.addView(_close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(_layout);
		return true;
	}

	protected void reportError(String _error) {
		Logger.d(TutoAds.TUTO_ADS_TAG, getClass().getSimpleName() + ":" + _error);
		// This posts a JSON report whose info field is the image path, and sends it to the
		// event_error link when that link is given.
		TrackEvent.dispatchEventError(getIntent().getStringExtra("event_error"),
				TrackEvent.buildErrorMessage(TutoAds.TUTO_ADS_TAG, getClass().getSimpleName(), _error, null, getIntent().getStringExtra("link_to_image"), null));
		dispatchError(_error);
		// The activity finishes after every error, so nothing should touch its views after
		// reportError.
		finish();
	}

	/** Opens click_through, or click_through_alternative when nothing can open the first. */
	private void click() {
		// The click is tracked and reported before the link is opened, so it counts even when no
		// app can open it.
		TrackEvent.dispatchEvent(getIntent().getStringExtra("event_click"));
		dispatchClicked();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("click_through"))));
		} catch (ActivityNotFoundException e) {
			String _alternative = getIntent().getStringExtra("click_through_alternative");
			try {
				// With no alternative, nothing opens and the ad stays on screen.
				if (_alternative != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_alternative)));
				}
			} catch (ActivityNotFoundException e2) {
				Logger.d(TutoAds.TUTO_ADS_TAG, getClass().getSimpleName() + ":No activity for " + _alternative);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back counts as a close, so AIR gets the closed event either way.
		close();
	}

	protected void close() {
		dispatchClosed();
		finish();
	}

	protected void dispatchClicked() {
		EventDispatcher.interstitialClicked();
	}

	protected void dispatchClosed() {
		EventDispatcher.interstitialClosed();
	}

	protected void dispatchError(String _error) {
		EventDispatcher.interstitialError(_error);
	}
}
