/*
 * Replaces the interstitial's show with full-screen playback of link_to_video. A handler loop
 * samples the position every 250 ms and sends each quartile link once. On completion the loop
 * stops, any unsent quartiles go out, and the same activity switches to the end-card image through
 * showImage. The lifecycle callbacks pause and restart the video only until completion. Click,
 * close and error events go to AIR as rewarded-video events instead of interstitial ones.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.seltevel.ane.AirSelteVel.events.EventDispatcher;

/**
 * Plays a rewarded video (link_to_video) full screen, tracking its start, quartiles (of
 * video_duration seconds), pause, mute and completion; then shows its end card as an
 * interstitial does.
 */
public class TutoAdsRewardedVideo extends TutoAdsInterstitial {

	/**
	 * Entry i is sent when playback reaches (i+1)/4 of the duration; completion has its own link.
	 */
	private static final String[] QUARTILE_EVENTS = { "event_video_first_quartile", "event_video_midpoint", "event_video_third_quartile" };

	private final Handler handler = new Handler();
	private VideoView video_view;
	/**
	 * Counts the quartile links already sent. It only goes up, so each link is sent at most once.
	 */
	private int quartiles_passed = 0;
	/**
	 * Set on completion so that onPause and onResume leave the finished video alone while the end
	 * card is showing.
	 */
	private boolean completed = false;

	private final Runnable progress = new Runnable() {
		public void run() {
			trackQuartiles(video_view.getCurrentPosition());
			// The runnable reschedules itself; only removeCallbacks (on error, on completion or in
			// onDestroy) stops it.
			handler.postDelayed(this, 250);
		}
	};

	@Override
	protected void show() {
		FrameLayout _layout = new FrameLayout(this);
		_layout.setBackgroundColor(Color.BLACK);
		video_view = new VideoView(this);
		_layout.addView(video_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(_layout);

		video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer _player) {
				complete();
			}
		});
		video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer _player, int _what, int _extra) {
				// Sampling stops before reportError finishes the activity.
				handler.removeCallbacks(progress);
				reportError("Video can not be played: " + _what + " " + _extra);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		video_view.setVideoPath(getIntent().getStringExtra("link_to_video"));
		video_view.start();

		// These hits go out as soon as start is requested, not when the first frame appears.
		TrackEvent.dispatchEvent(getIntent().getStringExtra("event_impression"));
		TrackEvent.dispatchEvent(getIntent().getStringExtra("event_video_start"));
		TrackEvent.dispatchEvent(getIntent().getStringExtra("event_video_fullscreen"));
		// A music-stream volume of zero counts as muted.
		if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			TrackEvent.dispatchEvent(getIntent().getStringExtra("event_video_mute"));
		}
		handler.post(progress);
	}

	/** Hits the link of each quartile that playback has passed at _position_ms. */
	private void trackQuartiles(int _position_ms) {
		// video_duration is in seconds. A missing value gives 0, and with 0 no quartile link is
		// ever sent.
		int _duration_ms = getIntent().getIntExtra("video_duration", 0) * 1000;
		// For 20 s, the duration is 20000 ms and the thresholds are 5000, 10000 and 15000. At
		// 10200 ms with none sent yet, the loop sends the first quartile and then the midpoint.
		while (quartiles_passed < QUARTILE_EVENTS.length && _duration_ms > 0 && _position_ms >= _duration_ms * (quartiles_passed + 1) / 4) {
			TrackEvent.dispatchEvent(getIntent().getStringExtra(QUARTILE_EVENTS[quartiles_passed]));
			quartiles_passed++;
		}
	}

	private void complete() {
		handler.removeCallbacks(progress);
		// Integer.MAX_VALUE passes every threshold, so quartiles that the 250 ms sampling missed
		// are still sent before the completion link.
		trackQuartiles(Integer.MAX_VALUE);
		completed = true;
		TrackEvent.dispatchEvent(getIntent().getStringExtra("event_video_completed"));
		EventDispatcher.rewardedVideoCompleted();
		// The end card reuses this activity; if the image can't be decoded, showImage reports an
		// error and finishes.
		showImage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause is tracked only when the video was actually playing.
		if (!completed && video_view != null && video_view.isPlaying()) {
			video_view.pause();
			TrackEvent.dispatchEvent(getIntent().getStringExtra("event_video_pause"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!completed && video_view != null && !video_view.isPlaying()) {
			video_view.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Without this, the handler would keep running the runnable after the activity is
		// destroyed.
		handler.removeCallbacks(progress);
		super.onDestroy();
	}

	@Override
	protected void dispatchClicked() {
		EventDispatcher.rewardedVideoClicked();
	}

	@Override
	protected void dispatchClosed() {
		EventDispatcher.rewardedVideoClosed();
	}

	@Override
	protected void dispatchError(String _error) {
		EventDispatcher.rewardedVideoError(_error);
	}
}
