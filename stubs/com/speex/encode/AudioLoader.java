/*
 * Stand-in for com.speex.encode.AudioLoader of the app's speex voice player (an app-private JNI
 * library that is not to be had). It plays a voice file or URL through android.media.MediaPlayer,
 * one at a time. display() reports onDisplayPreparing, then onDisplayingStart once playing, and
 * onDisplayingEnd when the voice has played out (or could not be played). display() with the voice
 * that is playing for the same view stops it, as does stopCurrentPlaying() or a new display();
 * a stopped voice reports onDisplayingPause.
 */
package com.speex.encode;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

public class AudioLoader {

	private static AudioLoader sInstance;

	private MediaPlayer mPlayer;
	private String mPath;
	private View mView;
	private AudioPlayListener mListener;
	private boolean mStarted;

	public static void init(Context context, Object config) {
		if (sInstance == null) {
			sInstance = new AudioLoader();
		}
	}

	public static AudioLoader getInstance() {
		return sInstance;
	}

	public void display(String pathOrUrl, View view, AudioPlayListener listener) {
		boolean same = mPlayer != null && pathOrUrl != null && pathOrUrl.equals(mPath) && view == mView;
		stopCurrentPlaying();
		if (same) {
			return;
		}
		mPath = pathOrUrl;
		mView = view;
		mListener = listener;
		listener.onDisplayPreparing(view);
		final MediaPlayer player = new MediaPlayer();
		mPlayer = player;
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp != mPlayer) {
					return;
				}
				mp.start();
				mStarted = true;
				mListener.onDisplayingStart(mp.getCurrentPosition(), mp.getDuration(), mView);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == mPlayer) {
					long duration = mp.getDuration();
					finish(duration, duration);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp == mPlayer) {
					finish(0, 0);
				}
				return true;
			}
		});
		try {
			player.setDataSource(pathOrUrl);
			player.prepareAsync();
		} catch (Exception e) {
			finish(0, 0);
		}
	}

	public void stopCurrentPlaying() {
		if (mPlayer == null) {
			return;
		}
		long pos = mStarted ? mPlayer.getCurrentPosition() : 0;
		long duration = mStarted ? mPlayer.getDuration() : 0;
		AudioPlayListener listener = mListener;
		View view = mView;
		release();
		listener.onDisplayingPause(pos, duration, view);
	}

	private void finish(long pos, long duration) {
		AudioPlayListener listener = mListener;
		View view = mView;
		release();
		listener.onDisplayingEnd(pos, duration, view);
	}

	private void release() {
		mPlayer.release();
		mPlayer = null;
		mPath = null;
		mView = null;
		mListener = null;
		mStarted = false;
	}
}
