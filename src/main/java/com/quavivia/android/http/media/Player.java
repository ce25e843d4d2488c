/*
 * Plays one media path through a single MediaPlayer held by a lazily created singleton. Play
 * releases any earlier player, then creates, prepares and starts a new one on the calling thread;
 * completion, a playback error and a setup failure each release it and tell the shared listener.
 * Release clears the stored player only when it is the one being released, so a late callback from
 * an old player cannot clear a newer one.
 */
package com.quavivia.android.http.media;

import android.media.MediaPlayer;

import com.quavivia.android.http.listener.OnMediaPlayerListener;

/**
 * One MediaPlayer for the whole app: a new Play stops what was playing.
 */
public class Player {
	private static Player mPlayer = null;

	private MediaPlayer mMediaPlayer;
	private OnMediaPlayerListener mListener;

	public static synchronized Player getInstance() {
		if (mPlayer == null) {
			mPlayer = new Player();
		}
		return mPlayer;
	}

	public void SetOnMediaPlayerListener(OnMediaPlayerListener listener) {
		mListener = listener;
	}

	public boolean GetIsPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public void Play(String path) {
		Stop();
		final MediaPlayer player = new MediaPlayer();
		mMediaPlayer = player;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Release(mp);
				if (mListener != null) {
					mListener.onPlayComplete();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Release(mp);
				if (mListener != null) {
					mListener.onFail("play error " + what);
				}
				// Returning true marks the error as handled, so the completion listener is not
				// also called for it.
				return true;
			}
		});
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (mListener != null) {
					mListener.onSeekComplete(mp.getCurrentPosition(), mp.getDuration(), mp.getVideoWidth(),
							mp.getVideoHeight());
				}
			}
		});
		try {
			player.setDataSource(path);
			// prepare blocks the calling thread until the source is ready, so Play should not run
			// on the main thread for slow sources.
			player.prepare();
			player.start();
		} catch (Exception e) {
			Release(player);
			if (mListener != null) {
				mListener.onFail(String.valueOf(e.getMessage()));
			}
		}
	}

	public void Stop() {
		if (mMediaPlayer != null) {
			try {
				// stop throws IllegalStateException when the player is in no state to stop; it is
				// only logged so the release below still runs.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			Release(mMediaPlayer);
		}
	}

	private void Release(MediaPlayer mp) {
		mp.release();
		if (mMediaPlayer == mp) {
			mMediaPlayer = null;
		}
	}
}
